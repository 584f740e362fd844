/*
 * Receives the domain that a domain check settles on, once it finishes.
 */
package com.leo.analytics;

public interface CheckDomainCallback {
    public void onCheckDone(String domain);
}
