/*
 * Callback that receives the outcome of DomainPicker.startCheck on the worker thread that check
 * starts.
 */
package com.leo.analytics.cache;

/**
 * 域名结果监听
 */
public interface DomainListener {
    void onNoDomainFound();

    void onDomainPicked(String domain);
}
