/*
 * Runs ad load tasks one at a time from a static FIFO queue. enqueue adds a task unless it is
 * already queued or current, and starts the next task when none is current. Each task's execute is
 * posted through MainThreads.post. If execute returns false, the task is dropped and the next one
 * starts. If it returns true, the task stays current until finishTask is called or enqueue finds
 * it older than thirty minutes. The class also fetches the server time and stores it in
 * preferences.
 */
package com.leo.commonadimpl;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.advertisement.util.Prefs;
import com.leo.advertisement.util.TimeRequester;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 广告加载队列。
 */
public class AdLoadQueue {

    /**
     * The task whose load is running, or null. While it is non-null, enqueue only queues new
     * tasks.
     */
    private static LoadTask currentTask;
    private static final Queue<LoadTask> pendingTasks = new LinkedList<LoadTask>();
    /**
     * The time the current task was picked from the queue, reset when its execute returns true.
     * The timeout in enqueue is measured from this value.
     */
    private static long lastStartMillis;

    public interface LoadTask {

        boolean execute();
    }

    private static synchronized void runNextTask() {
        Logger.debug("native ad", "execute next ad load task");
        if (!pendingTasks.isEmpty()) {
            LoadTask helper = pollNextTask();
            if (helper != null) {
                Logger.debug("native ad", "find next ad load task");
                // currentTask is set before the post, so an enqueue arriving before execute runs
                // does not start a second task.
                currentTask = helper;
                lastStartMillis = System.currentTimeMillis();
                final LoadTask task = helper;
                MainThreads.post(new Runnable() {
                    @Override
                    public void run() {
                        // 执行请求
                        boolean result = task.execute();
                        if (result) {
                            // 开始异步请求，标记请求开始时间
                            lastStartMillis = System.currentTimeMillis();
                        } else {
                            // runNextTask posts its work instead of running the task inline, so a
                            // chain of tasks that return false does not nest on the stack.
                            currentTask = null;

                            // 继续运行下一个请求
                            runNextTask();
                        }
                    }
                });
            }
        }
    }

    private static LoadTask pollNextTask() {
        LoadTask helper = null;
        try {
            // poll returns null when the queue is empty, and any exception is logged and treated
            // the same way.
            helper = pendingTasks.poll();
        } catch (Exception e) {
            Logger.error("native ad", "error when get next ad load task helper");
        }
        return helper;
    }

    public static void enqueue(LoadTask task) {
        // contains checks queued tasks with equals, while the current task is checked by identity.
        if (!pendingTasks.contains(task) && task != currentTask) {
            Logger.debug("native ad", "add ad load task to list");
            pendingTasks.offer(task);
        }

        if (currentTask != null) {
            // For example, a task started at time t is cleared by an enqueue at t + 1800001 ms,
            // and the next task then starts.
            long interval = System.currentTimeMillis() - lastStartMillis;

            // 超过 30 分钟视为当前任务超时
            if (interval > (60 * 30) * 1000L) {
                currentTask = null;
            }
        }

        if (currentTask == null) {
            runNextTask();
        }
    }

    /**
     * 广告加载任务结束的回调，随后执行下一个 {@link LoadTask}。
     *
     * @param task   广告请求任务
     * @param result 为 true 时记录本次获取广告的时间
     */
    public synchronized static void finishTask(LoadTask task, boolean result) {
        Logger.debug("native ad", "notify task finished, result=" + result);
        if (result) {
            // The time of this successful fetch is what NativeAdThrottle measures its interval
            // from.
            NativeAdThrottle.markFetched();
        }

        if (task == currentTask) {
            // Drops any queued entry equal to the finished task so that it is not run again.
            pendingTasks.remove(currentTask);
        }
        // currentTask is cleared even when a different task finished. A late finish from a task
        // that timed out therefore ends whichever task is current.
        currentTask = null;
        runNextTask();
    }

    /**
     * 获得已保存的服务器同步时间。
     */
    public static long getServerTime() {
        // Returns 0 if no time has been synced yet.
        return Prefs.getLong("network_time", 0L);
    }

    /**
     * 同步服务器时间。
     */
    public static void syncServerTime(final Runnable callback) {
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onTimeReceived(response);
            }

            public void onTimeReceived(String response) {
                try {
                    Logger.debug("native ad", "get time on server:" + response);
                    // A response that does not parse as a long is reported as zMA "0" and the
                    // callback is not run. If the callback throws, the time is already stored, but
                    // "0" is still reported after "1".
                    long time = Long.parseLong(response);
                    Prefs.putLong("network_time", time);
                    AdEventReporter.reportResult("zMA", "1");
                    callback.run();
                } catch (Exception e) {
                    AdEventReporter.reportResult("zMA", "0");
                }
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AdEventReporter.reportResult("zMA", "0");
            }
        };

        MainThreads.execute(new Runnable() {
            @Override
            public void run() {
                TimeRequester.requestServerTime(listener, errorListener);
            }
        });
    }

}
