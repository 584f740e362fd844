/*
 * Turns DomainListener events into CheckDomainCallback calls. A picked domain is passed on as is,
 * and "no domain found" becomes an empty string. With a null callback, both events are dropped.
 */
package com.leo.analytics;

import com.leo.analytics.cache.DomainListener;

final class DomainCheckAdapter implements DomainListener {

    private final CheckDomainCallback callback;

    DomainCheckAdapter(CheckDomainCallback cb) {
        callback = cb;
    }

    @Override
    public final void onNoDomainFound() {
        if (callback != null) {
            callback.onCheckDone("");
        }
    }

    @Override
    public final void onDomainPicked(String domain) {
        if (callback != null) {
            callback.onCheckDone(domain);
        }
    }

}
