/*
 * Measures download throughput over Wi-Fi. It downloads test URLs in turn on RequestManager's
 * executor until one gives a positive speed, and reports progress and the outcome to a weakly held
 * SpeedListener. startTest rejects overlapping runs and requires Wi-Fi and a non-empty list.
 * cancel sets a flag that both the download loop and the URL loop check. measureSpeed returns
 * KB/s, or 0, -1 or -2 for a too-short, failed or Wi-Fi-lost download. Opened streams are
 * collected under lock and closed asynchronously when the run ends.
 */
package com.leo.wifi.utils;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 网速测试类SpeedTester
 */
public class SpeedTester {
    private static final String TAG = "NetSpeedTester";


    /**
     * A download stops after maxTestSeconds, and one whose stream ends before minTestSeconds
     * counts as a failure. Progress callbacks start after progressDelaySeconds, and each read uses
     * bufferSize bytes.
     */
    public static int maxTestSeconds = 10;//seconds
    public static int minTestSeconds = 5;//seconds
    public static int progressDelaySeconds = 1;//秒
    public static int bufferSize = 10240;// 10 * 1024 (B) 缓存大小

    private static SpeedTester instance;

    /**
     * Guards streams, which measureSpeed fills and the end of each run drains.
     */
    private final Object lock = new Object();

    /**
     * running is true from an accepted startTest until the worker has reported its result, which
     * makes a second start return false.
     */
    private boolean running = false;
    private boolean cancelled = false;
    /**
     * Held weakly so the tester does not keep the listener alive. If the listener has been
     * collected, results are dropped without any callback. The worker reads the reference only
     * when it needs it, so a listener replaced mid-run receives the later callbacks.
     */
    private WeakReference<SpeedListener> listenerRef;
    private List<InputStream> streams = new ArrayList<>();

    private SpeedTester() {
    }

    /**
     * Creates the single instance lazily. The method is synchronized so concurrent first calls
     * share one instance.
     */
    public static synchronized SpeedTester getInstance() {
        if (instance == null) {
            instance = new SpeedTester();
            return instance;
        }
        return instance;
    }

    public void setListener(SpeedListener l) {
        listenerRef = new WeakReference<SpeedTester.SpeedListener>(l);
    }

    /**
     * 取消此次速度测试
     */
    public synchronized void cancel() {
        DebugLog.trace();
        // The current read still finishes. The loops then exit and onCancelled is sent at the end
        // of the run. The flag is reset by the next accepted startTest.
        cancelled = true;
    }

    /**
     * 检测网速
     *
     * @param urls 待检测的url列表
     * @return 是否已开始测试
     */
    public synchronized boolean startTest(final List<String> urls) {
        DebugLog.traceBegin();
        // The checks run in order: ongoing test, Wi-Fi, URL list. Each returns false without
        // starting anything.
        if (running) {
            DebugLog.info(TAG, "test speed ongoing, return false directly");
            DebugLog.traceEnd();
            return false;
        }

        if (!ConnectionManager.getInstance().isWifiNetwork()) {
            DebugLog.info(TAG, "wifi disconnect, return false directly");
            DebugLog.traceEnd();
            return false;
        }

        if (urls == null || urls.size() == 0) {
            DebugLog.info(TAG, "invalid url list, return false directly");
            DebugLog.traceEnd();
            return false;
        }
        // Set before the task is handed to the executor, so a second call returns false even
        // before the worker starts.
        running = true;
        cancelled = false;
        
        /**
         * Async task to detect connection speed : 执行异步任务检测网速
         */
        RequestManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                DebugLog.info(TAG, "=====> Speed Test Thread START Running");

                List<String> failUrls = new ArrayList<String>();//下载失败的url列表
                String successUrl = "";
                boolean success = false;//网速测试结果
                float speed = 0;

                // The first positive speed ends the search. A -2 or lost Wi-Fi ends the whole test
                // as a failure. A result of 0 or -1 records the URL and moves on to the next one
                // unless cancelled. Example: with URLs A and B, where A returns -1 and B returns
                // 120.5, the result is onSuccess(120.5, B, [A]).
                for (String url : urls) {
                    speed = measureSpeed(url);
                    if (speed > 0) {
                        success = true;//测试成功
                        successUrl = url;
                        break;
                    } else {
                        if (speed == -2 || !ConnectionManager.getInstance().isWifiNetwork()) {
                            //网络断线,提前退出
                            DebugLog.info(TAG, "network error ");
                            success = false;//测试失败
                            successUrl = "";//测试失败
                            break;
                        } else {
                            DebugLog.info(TAG, "url fail " + url);
                            failUrls.add(url);//测试失败
                            if (cancelled) {
                                //主动取消测试
                                success = false;//测试不成功
                                successUrl = "";
                                break;
                            }
                        }
                    } //:speed<=0
                }//:for 

                SpeedListener l = null;
                if (listenerRef != null) {
                    l = listenerRef.get();
                }

                if (l != null) {
                    // cancelled is checked first, so a cancel that arrives after a successful
                    // download still reports onCancelled. Without a listener, no callback runs and
                    // no failure toast is shown.
                    if (cancelled) {
                        l.onCancelled();
                    } else if (success) {
                        // Sends 100 before onSuccess because the download loop can end without
                        // having reported 100.
                        l.onProgress(speed, 100);
                        l.onSuccess(speed, successUrl, failUrls);
                    } else {
                        DebugLog.warn(TAG, "speed = " + speed);//测试失败
                        ToastUtils.showLongToastRes(R.string.toast_speed_test_fail);//提示测试失败
                        // speedLevel is the last URL's result as an int, for example 0, -1 or -2.
                        l.onFailed(failUrls, (int) speed);//回调
                    }
                }

                // Cleared before the streams are closed, so a new test can start while the old
                // streams are still closing.
                running = false;
                synchronized (lock) {
                    // Each close is its own executor task, so a blocking close does not hold the
                    // lock or this thread. Null entries, from downloads that failed before
                    // getInputStream, are skipped.
                    for (final InputStream stream : streams) {
                        // 在线程池中异步关闭输入流
                        RequestManager.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (stream != null) {
                                        DebugLog.info(TAG, "=====> START closing stream + " + stream.toString());
                                        stream.close();
                                        DebugLog.info(TAG, "=====> END closing streams + " + stream.toString());
                                    }
                                } catch (Exception e) {
                                    DebugLog.error(TAG, e.toString());
                                }
                            }
                        });
                    }
                    streams.clear();
                }

                DebugLog.info(TAG, "<===== Speed Test Thread END Running");
            }//:run
        });
        DebugLog.traceEnd();
        return true;
    }

    /**
     * 下载url并计算网速, 通过SpeedListener.onProgress()通知进度
     * @param url
     * @return < 0 测试失败   >0 测试成功
     */
    private float measureSpeed(String url) {
        DebugLog.info(TAG, "=====> START downloading url = " + url);
        //-1表示测试失败,-2表示WIFI断开,>0表示测试成功
        float speed = 0;
        // Return codes: -1 for failure, -2 for lost Wi-Fi or a timeout, 0 for an end of stream
        // before minTestSeconds or a cancel before the first timed read, and a positive value for
        // KB/s.
        long per = 0;// 当前进度百分比
        long curBytes = 0;// 当前下载的字节数 read()的返回值
        // Sums only the time spent inside read rounds, because start is reset at the end of each
        // round. Time spent in listener callbacks is therefore excluded.
        long totalCostTime = 0;// 总耗时
        int progress = -1;// 下载进度
        long totalBytes = 0;// 已完成的字节数
        InputStream inputStream = null;

        try {
            URL u = new URL(url);
            // Checked after the URL is parsed, so a malformed URL gives -1 through the generic
            // catch.
            if (!ConnectionManager.getInstance().isWifiNetwork()) {
                return -2;//wifi断开
            }

            URLConnection connection = u.openConnection();
            connection.setConnectTimeout(5000);//连接超时(毫秒)
            connection.setReadTimeout(5000);//读取超时(毫秒)

            long totalLength = connection.getContentLength();//下载的文件总长度,不包含header
            DebugLog.info(TAG, "total length = " + totalLength);

            inputStream = connection.getInputStream();
            long start = System.currentTimeMillis();

            byte[] bytes = new byte[bufferSize];

            // 循环下载并计算网速
            while (!cancelled) {
                curBytes = inputStream.read(bytes);
                if (curBytes == -1) {
                    DebugLog.error(TAG, "read() return -1");
                    // An end of stream before minTestSeconds forces 0, so a small file does not
                    // count. Reaching the end after that keeps the last computed speed.
                    if (totalCostTime < minTestSeconds * 1000) {//测试时间过短判定为测试失败
                        DebugLog.error(TAG, "test time too short, so take it as fail");
                        speed = 0;
                    }
                    break;
                }
                totalBytes += curBytes;//字节数累加

                long curRoundTime = 0;
                long end = System.currentTimeMillis();
                curRoundTime = end - start;
                totalCostTime += curRoundTime;
                // The bytes of this final round are counted, but speed keeps the previous round's
                // value.
                if (totalCostTime >= maxTestSeconds * 1000) {//测试时间过长判定,终止测试
                    break;//毫秒 >= 10秒时跳出循环
                }
                // A round under 1 ms adds bytes but no time. The speed is computed later from the
                // larger total.
                if (curRoundTime <= 0) {
                    start = System.currentTimeMillis();
                    continue;
                }
                DebugLog.info(TAG, "currentByte = " + curBytes + ", current cost time = " + curRoundTime);
                DebugLog.info(TAG, "totalFinishBytes = " + totalBytes + ", total cost time = " + totalCostTime);

                // Bytes per millisecond times 1000 gives bytes per second, and dividing by 1024
                // gives KB/s. For example, 2,048,000 bytes in 4000 ms is 512,000 B/s, which is 500
                // KB/s.
                speed = (totalBytes / (float) totalCostTime) * 1000F / 1024F;
                DebugLog.info(TAG, "current speed = " + speed);
                // Percentage of the maximum test time: 4000 ms of 10,000 ms gives 40.
                per = (int) (100L * totalCostTime) / (maxTestSeconds * 1000);

                if (totalCostTime >= (progressDelaySeconds * 1000) && listenerRef != null) {//初始测试进度时延
                    SpeedListener l = listenerRef.get();
                    if (l != null) {
                        // per is 99 when totalCostTime is from 9900 to 9999 ms. The code then
                        // sends 100 and ends the download early. A round that jumps straight past
                        // 10,000 ms breaks at the time check instead.
                        if (per == 99) {//防止最后的进度更新只到99%,不能到达100%
                            l.onProgress(speed, 100);
                            break;
                        } else if (per != progress) {//防止进度跳动
                            progress = (int) per;//更新进度
                            DebugLog.info(TAG, "process = " + progress);
                            l.onProgress(speed, progress);//更新下载速度变化
                        }//:更新进度
                    }//:更新UI
                }//:网速测试进度的时延与更新
                start = System.currentTimeMillis();
            }//:下载文件计算网速
        } catch (SocketTimeoutException e) {// 超时
            speed = -2;//wifi断开
            DebugLog.error(TAG, e.toString());
        } catch (Exception e) {
            speed = -1;//测试失败
            DebugLog.error(TAG, e.toString());
        }
        // The stream stays open until the run ends. null is added when the download failed before
        // a stream was obtained.
        synchronized (lock) {
            streams.add(inputStream);
        }
        // This final check overrides any result, including a positive speed, with -2.
        if (!ConnectionManager.getInstance().isWifiNetwork()) {
            speed = -2;//wifi断开
        }
        DebugLog.info(TAG, "speed test result = " + speed);
        DebugLog.info(TAG, "<===== END downloading url = " + url);
        return speed;
    }

    /**
     * Callbacks run on the executor thread: onProgress during downloads and the others at the end
     * of the run.
     */
    public static interface SpeedListener {
        /**
         * 通知测试失败
         */
        public void onFailed(List<String> failUrls, int speedLevel);

        public void onCancelled();

        /**
         * 测试成功，传回带宽
         *
         * @param speed
         */
        public void onSuccess(float speed, String successUrl, List<String> failUrls);

        /**
         * 检测网速进度 callback
         *
         * @param progress
         */
        public void onProgress(float speed, int progress);
    }
}
