package com.leo.push;

/**
 * Result of a pull request, delivered on the main thread.
 */
interface DirectiveCallback {
    void onScheduleDataFinish(String result, boolean success);
}
