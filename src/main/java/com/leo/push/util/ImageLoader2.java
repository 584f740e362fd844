package com.leo.push.util;

/**
 * Checks a page or image URL on a worker thread and reports through the callback.
 */
public final class ImageLoader2 {

    public static void load(String url, UrlCheckCallback callback) {
        new Thread(new UrlChecker(url, callback), "push-url-check").start();
    }
}
