package com.leo.push.util;

/**
 * Result of a URL check (UrlChecker), called on the checking thread.
 */
public interface UrlCheckCallback {
    void onUrlAvailable();

    void onUrlUnavailable();
}
