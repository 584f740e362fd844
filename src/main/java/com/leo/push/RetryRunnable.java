/*
 * Runs one delayed retry, posting the same batch again with one fewer remaining attempt.
 */
package com.leo.push;

final class RetryRunnable implements Runnable {
    final PostTask task;

    RetryRunnable(PostTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.owner.postWithRetry(task.pushIds, task.events,
                task.retryCount - 1);
    }
}
