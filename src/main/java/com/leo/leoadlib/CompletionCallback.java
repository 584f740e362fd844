package com.leo.leoadlib;

interface CompletionCallback {
    void onComplete();
}
