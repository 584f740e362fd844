/*
 * Fetches the ad source configuration and a separate report configuration over HTTP in the
 * background, and reschedules both fetches on a timer. A single shared instance owns a thread pool
 * that runs the request tasks and a Handler that carries the timers as messages. Each chain keeps
 * its own retry counter. A failed fetch or a failed parse is retried up to twice, 2.5 seconds
 * apart, and then waits for the configured next interval. The source reply is parsed into an
 * AdConfig, which is pushed to the platform and the source manager and saved through
 * AdConfigStore. The report reply is kept and used to set the Max ad unit id.
 */
package com.leo.platformlib.business.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.http.HttpClient2;
import com.leo.platformlib.business.request.engine.max.MaxEngine;
import com.leo.platformlib.business.request.optimize.AdSourceGroup;
import com.leo.platformlib.business.request.optimize.AdSourceManager;
import com.leo.platformlib.business.request.report.ReportConfig;
import com.leo.platformlib.config.Constants;
import com.leo.platformlib.entity.AdCachePolicy;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.tools.AesUtil;
import com.leo.platformlib.tools.BidRequestBuilder;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.NetworkUtil;
import com.leo.platformlib.tools.RequestPayloadBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台异步更新广告源顺序信息
 */
public class AdSourceUpdater {

    /**
     * The queue is an unbounded LinkedBlockingQueue, so the pool never grows past the two core
     * threads and MAXIMUM_POOL_SIZE has no effect.
     */
    private static final int CORE_POOL_SIZE = 2;
    private static final int MAXIMUM_POOL_SIZE = 8;
    private static final long KEEP_ALIVE = 1L;
    /**
     * Passed as the timeout argument to each HttpClient2.post call.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Delay in milliseconds between a failed attempt and its quick retry.
     */
    private static final long RETRY_INTERVAL = 2500L;

    /**
     * Handler message codes. The DO_RETRY codes rerun a request without resetting its counter. The
     * UPDATE codes begin a new cycle through the start methods.
     */
    private static final int MSG_DO_RETRY_SOURCE = 1;
    private static final int MSG_UPDATE_SOURCES = 2;
    private static final int MSG_DO_RETRY_REPORT = 3;
    private static final int MSG_UPDATE_REPORT = 4;
    
    /**
     * The instance is created lazily on the first getInstance call and keeps the Context from that
     * call.
     */
    private static AdSourceUpdater instance;
    private Context context;
    private LeoAdPlatform platform;
    private AdConfig config;
    private ThreadPoolExecutor executor;
    /**
     * Each counter counts down the remaining quick retries from 2. With two retries after the
     * first try, a cycle makes at most three attempts. When a counter is at 0, the next failure
     * falls back to the long interval.
     */
    private int sourceRetryCount = 2 ;//失败后尝试3次请求
    private int reportRetryCount = 2 ;//失败后尝试3次请求
    private SourceRequestTask sourceRequestTask;
    private ReportRequestTask reportRequestTask;
    /**
     * Holds the last successfully parsed report reply; updateMaxRequestUrl reads it.
     */
    private ReportConfig response;

    private AdSourceUpdater(Context context) {
        this.context = context;
        // The same Runnable instances are reused for every execution and every retry.
        sourceRequestTask = new SourceRequestTask();
        reportRequestTask = new ReportRequestTask();
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Logs the rejected task and then rethrows, so any execute call that is rejected throws to
        // its caller.
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                Debug.e("update_sdk_sequence", "task rejected by " + executor.toString());
                throw new RejectedExecutionException("Rejected by " + executor.toString());
            }
        });
    }

    public static AdSourceUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new AdSourceUpdater(context);
        }
        return instance;
    }

    /**
     * Starts both chains at once. Each one then keeps itself going through Handler messages.
     */
    public void update() {
        startSourceRequest();
        startReportRequest();
    }

    /**
     * Resets the retry budget and drops any queued quick retry, so that only one attempt is in
     * flight when a new cycle begins.
     */
    private void startSourceRequest(){
        sourceRetryCount =2;
        handler.removeMessages(MSG_DO_RETRY_SOURCE);
        executor.execute(sourceRequestTask);
    }
    private void startReportRequest(){
        reportRetryCount = 2;
        handler.removeMessages(MSG_DO_RETRY_REPORT);
        executor.execute(reportRequestTask);
    }
    /**
     * Despite the name, this queues the next periodic refresh rather than a quick retry. With
     * next_interval 3600 the delay is 3,600,000 ms. If no config has been parsed yet, nothing is
     * queued and the periodic cycle stops until something restarts it.
     */
    private void scheduleSourceRetry() {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_SOURCES;
        handler.removeMessages(MSG_UPDATE_SOURCES);
        if (config != null) {
            handler.sendMessageDelayed(message, config.getNextInterval() * 1000L);
        }
    }

    private void scheduleReportRetry() {
        Message message = Message.obtain();
        message.what = MSG_UPDATE_REPORT;
        handler.removeMessages(MSG_UPDATE_REPORT);
        if (config != null) {
            handler.sendMessageDelayed(message, config.getNextInterval() * 1000L);
        }
    }
    /**
     * With no network, this reports the error, spends one retry and waits for the long interval
     * instead of retrying quickly. Otherwise it posts the request body and handles the reply in
     * the callback below.
     */
    private void doSourceRequest(SourceCallback callback) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            Debug.d("AD_LOG_PL",   "Network not available");
            if (callback != null) {
                callback.onError("Network not available");
            }
            sourceRetryCount--;
            scheduleSourceRetry();
        } else {
            // Builds the body a second time only to decrypt it for the log line; the post below
            // sends a separate build.
            Debug.d("AD_LOG_PL",   "start request , 请求参数： " +
                    new String(AesUtil.decrypt(RequestPayloadBuilder.buildRequestBody(context))) + " 请求连接： http://api.ad.sdkvendor.example/v2/sdkconfig");
            HttpClient2.post("post", "http://api.ad.sdkvendor.example/v2/sdkconfig",
                    TIMEOUT, null, RequestPayloadBuilder.buildRequestBody(context), new HttpClient2.ResponseCallback() {
                @Override
                public void onFailure(String error) {
                    Debug.d("update_sdk_sequence", "request ad source sequence failed: " + error);
                    // Re-applies the cached configuration on every failure, so the platform keeps
                    // working with the last saved sources.
                    parseConfig(AdConfigStore.getCachedConfig());
                    if (sourceRetryCount>0){
                        // The logged number is 2 - count + 2. With a count of 2 it prints 2,
                        // meaning the second attempt is about to run.
                        Debug.d("AD_LOG_PL",  "广告源请求失败，这是第 "+ (2-sourceRetryCount+2) +" 次数请求");
                        sourceRetryCount--;
                        handler.removeMessages(MSG_DO_RETRY_SOURCE);
                        handler.sendEmptyMessageDelayed(MSG_DO_RETRY_SOURCE,RETRY_INTERVAL);
                    }else {
                        Debug.d("AD_LOG_PL",  "广告源 onRequestError 3次请求过了，不再请求了,只能等待下次更新时间");
                        scheduleSourceRetry();
                    }
                }

                @Override
                public void onResponse(byte[] response) {

                    String rsp = new String(response);
                    Debug.d("AD_LOG_PL",  "广告源请求 成功，收到数据 ： " + rsp);
                    // A reply is saved only after it parses. Parsing fails on an empty body, an
                    // empty JSON object or a missing required field.
                    if (parseConfig(rsp)) {
                        if (callback != null) {
                            callback.onSuccess();
                            sourceRetryCount =2;
                        }
                        // Queues the next periodic refresh before saving the reply.
                        scheduleSourceRetry();
                        saveSources(rsp);//保存到本地
                        Debug.d("AD_LOG_PL", "成功保存广告源信息");
                    }else {
                        if (sourceRetryCount>0){
                            Debug.d("AD_LOG_PL",  "广告源解析失败，重新请求，这是第 "+ (2-sourceRetryCount+2) +" 次数请求");
                            sourceRetryCount--;
                            handler.removeMessages(MSG_DO_RETRY_SOURCE);
                            handler.sendEmptyMessageDelayed(MSG_DO_RETRY_SOURCE,RETRY_INTERVAL);
                        }else {
                            scheduleSourceRetry();
                            Debug.d("AD_LOG_PL", "广告源解析失败,广告源3次请求过了，不再请求了");
                        }

                    }
                }
            });

        }
    }

    /**
     * Follows the same retry scheme as doSourceRequest but takes no callback, and it has no cached
     * fallback when a request fails.
     */
    private void doReportRequest() {
        if (!NetworkUtil.isNetworkConnected(context)) {
            Debug.d("AD_LOG_PL",   "Network not available");
            reportRetryCount--;
            scheduleReportRetry();
        } else {
            // The body is the JSON bid request, sent as the bytes of its string form.
            JSONObject request = BidRequestBuilder.createBidRequest(context);
            Debug.d("update_sdk_sequence", request.toString());

            HttpClient2.post("post", "http://api.ad.sdkvendor.example/v2/source_req",
                    TIMEOUT, null, request.toString().getBytes(), new HttpClient2.ResponseCallback() {
                        @Override
                        public void onFailure(String error) {
                            Debug.d("AD_LOG_PL",  "report info request error ：" + error);
                            if (reportRetryCount>0){
                                Debug.d("AD_LOG_PL",  "report info 请求失败，这是第 "+ (2-reportRetryCount+2) +" 次数请求");
                                reportRetryCount--;
                                handler.removeMessages(MSG_DO_RETRY_REPORT);
                                handler.sendEmptyMessageDelayed(MSG_DO_RETRY_REPORT,RETRY_INTERVAL);
                            }else {
                                Debug.d("AD_LOG_PL",  "report info onRequestError 3次请求过了，不再请求了,只能等待下次更新时间");
                                scheduleReportRetry();
                            }
                        }

                        @Override
                        public void onResponse(byte[] response) {
                            Debug.d("AD_LOG_PL",  "report info 请求成功，收到数据 ： " + new String(response));
                            // The field is overwritten with the parse result even when that result
                            // is null.
                            AdSourceUpdater.this.response = ReportConfig.parse(response);

                            if (AdSourceUpdater.this.response != null) {
                                scheduleReportRetry();
                                // Runs only after a successful parse, so response is non-null when
                                // updateMaxRequestUrl reads it.
                                updateMaxRequestUrl();
                            }else {
                                if (reportRetryCount>0){
                                    Debug.d("AD_LOG_PL",  "report info解析失败，重新请求，这是第 "+ (2-reportRetryCount+2) +" 次数请求");
                                    reportRetryCount--;
                                    handler.removeMessages(MSG_DO_RETRY_REPORT);
                                    handler.sendEmptyMessageDelayed(MSG_DO_RETRY_REPORT,RETRY_INTERVAL);
                                }else {
                                    Debug.d("AD_LOG_PL",  "report info 解析失败,3次请求过了，不再请求了");
                                    scheduleReportRetry();
                                }
                            }
                        }
                    });

        }
    }

    /**
     * AdConfigStore decides whether the new JSON differs enough to be stored; otherwise the stored
     * copy is kept.
     */
    private void saveSources(String confJson) {
        if (AdConfigStore.shouldUpdate(confJson)) {
            Debug.d("AD_LOG_PL", "sdk sequence update");
            AdConfigStore.save(confJson);
        } else {
            Debug.d("AD_LOG_PL", "sdk sequence no need to update");
        }
    }

    /**
     * Returns true only when the JSON parses and its providers array is read without a
     * JSONException. Null, an empty string or "{}" return false. Inside the try, the name config
     * refers to the local JSONObject, and this.config refers to the AdConfig field.
     */
    private boolean parseConfig(String confData) {

        if (confData == null || confData.isEmpty()) {
            return false;
        }
        // The AdConfig is created once and then reused, so values not present in a later reply
        // keep their previous values.
        if (config == null) {
            config = new AdConfig();
        }

        try {
            JSONObject config = new JSONObject(confData);
            if (config.length() <= 0 && !config.keys().hasNext()) {
                return false;
            }
            // Each interval is copied only when its key is present and not null. An exception
            // thrown further down returns false, but any intervals already copied stay set.
            if (!config.isNull("next_interval")) {
                this.config.setNextInterval(config.getLong("next_interval"));
            }
            if (!config.isNull("space_interval")) {
                this.config.setSpaceInterval(config.getInt("space_interval"));
            }
            if (!config.isNull("cache_interval")) {
                this.config.setCacheInterval(config.getInt("cache_interval"));
            }

            // Maps each slot to its supported sources. A later entry with the same slot replaces
            // an earlier one.
            Map<String, List<AdSourceConfig>> allConfigs = new HashMap<>();
            JSONArray providersData = config.getJSONArray("providers");
            List<AdSourceGroup> sourceConfigs = new ArrayList<>(providersData.length());
            List<AdSourceGroup> cacheConfigs = new ArrayList<>();
            for (int i = 0; i < providersData.length(); i++) {
                JSONObject providerData = providersData.getJSONObject(i);
                if (LeoAdPlatform.getDebugMode()){
                    Debug.d("Max_cache_parse", "parse item:" + providerData.toString());
                }
                // The flags for_cache and use_cache default to false and group defaults to
                // "default". The keys slot and provider are required, and a missing one throws.
                boolean forCache = providerData.optBoolean("for_cache", false);
                String slot = providerData.getString("slot");
                String group = providerData.optString("group", "default");
                boolean useCache = providerData.optBoolean("use_cache", false);
                JSONArray adProviders = providerData.getJSONArray("provider");
                List<AdSourceConfig> sources = new ArrayList<>();
                for (int j = 0; j < adProviders.length(); j++) {
                    JSONObject source = adProviders.getJSONObject(j);
                    String adSource = source.getString("name");
                    // Sources whose names map to UNKNOWN are skipped. The keys access and max_wait
                    // are still required for every supported source.
                    if (isUnsupportedSource(adSource)) {
                        continue;
                    }
                    AdSourceConfig configItem = new AdSourceConfig();
                    configItem.name = adSource;
                    configItem.appKey = source.optString("appkey");
                    configItem.access = source.getString("access");
                    configItem.maxWait = source.getLong("max_wait");
                    configItem.rate = source.optDouble("rate");
                    // Fills the alias fields: the name goes into source, engineName and adSource,
                    // the appkey into both placement fields, and rate into proportion.
                    configItem.source = configItem.engineName = configItem.adSource = adSource;
                    configItem.placementId = configItem.adPlacementId = configItem.appKey;
                    configItem.proportion = configItem.rate;
                    sources.add(configItem);
                }
                // A slot whose sources were all dropped is left out of the map, but it still gets
                // a group with an empty list below.
                if (sources.size() > 0) {
                    allConfigs.put(slot, sources);
                }
                // Every slot goes into the optimiser list. Slots flagged for_cache also go into
                // the cache list, as a second AdSourceGroup built from the same sources list.
                sourceConfigs.add(new AdSourceGroup(slot, group, sources, useCache));
                if (forCache){
                    cacheConfigs.add(new AdSourceGroup(slot, group, sources, useCache));
                }
                this.config.setUseCache(slot, useCache);
                this.config.setGroup(slot, group);

            }
            this.config.setProviders(allConfigs);
            Debug.d("AD_LOG_PL",  "下次更新广告源相隔： " + this.config.getNextInterval() + "秒 后");
            // Marks the time of the parse, not the time of the fetch, so loading a cached config
            // also stamps the current time.
            this.config.setLastUpdateTime(System.currentTimeMillis());
            AdCachePolicy cachePolicy = new AdCachePolicy();
            cachePolicy.setCacheSources(cacheConfigs);
            // Applies the defaults when a key is absent: cache hours 18 to 24, valid for 60
            // minutes, and 3 impressions.
            cachePolicy.setStartHour(config.optInt("cache_start_hour_of_day", 18));
            cachePolicy.setEndHour(config.optInt("cache_end_hour_of_day", 24));
            cachePolicy.setValidTimeMinutes(config.optInt("cache_valid_time_minutes", 60));
            cachePolicy.setValidImplTimes(config.optInt("cache_valid_impl_times", 3));
            if (LeoAdPlatform.getDebugMode()) {
                Debug.d("AD_LOG_PL", "cache config:" + cachePolicy);
            }
            this.config.setCachePolicy(cachePolicy);

            if (platform == null) {
                platform = LeoAdPlatform.getInstance();
            }
            Debug.d("AD_LOG_PL",  "成功解析广告源信息");
            platform.setAdConfig(this.config);
            // The platform and the source manager are updated only after the whole JSON has been
            // read, so a parse error leaves both of them unchanged.
            AdSourceManager.getInstance().updateConfigs(sourceConfigs);
        } catch (JSONException e) {
            Debug.e("AD_LOG_PL", "解析广告源失败：" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true when Constants.AdNetworkType cannot map the name to a known network type.
     */
    private boolean isUnsupportedSource(String adSource) {
        boolean unsupport = false;
        Constants.AdNetworkType type = Constants.AdNetworkType.fromString(adSource);
        if (type == Constants.AdNetworkType.UNKNOWN) {
            Debug.d("AD_LOG_PL", adSource + " ad source is not supported, drop it");
            unsupport = true;
        }
        return unsupport;
    }
    /**
     * Loads the stored config, or the bundled default when no stored config exists, so that ads
     * can be served before the first fetch completes.
     */
    public void loadCachedConfig(){
        String cfg = AdConfigStore.getCachedConfig();
        if (TextUtils.isEmpty(cfg)){
            cfg = AdConfigStore.getDefaultConfig();
            Debug.d("AD_LOG_PL", "广告源采样来源于app预埋的def配置");
        }
        parseConfig(cfg);

    }

    /**
     * Restarts a chain whose counter has moved off 2, which means an attempt has failed since that
     * chain last started. The restart gives the chain a new budget of three attempts.
     */
    public void retryPendingRequests(){
        if (sourceRetryCount !=2){
            startSourceRequest();
        }
        if (reportRetryCount !=2){
            startReportRequest();
        }
    }
    /**
     * Reads the request URL of the "max" callback. Any exception, such as an absent entry, is only
     * logged, and MaxEngine.maxAdUnitId keeps its old value.
     */
    private void updateMaxRequestUrl() {
        try {
            MaxEngine.maxAdUnitId = response.getCallback("max").getRequest().url;
        } catch (Exception e) {
            Debug.e("update_sdk_sequence",   "error at updateMaxReqUrl : " + e.getMessage());
        }
    }

    private class SourceRequestTask implements Runnable {
        private SourceCallback callback;

        @Override
        public void run() {
            // Passes the callback field, which is forwarded to doSourceRequest.
            doSourceRequest(callback);
        }
    }
    private class ReportRequestTask implements Runnable {
        @Override
        public void run() {
            doReportRequest();
        }
    }
    /**
     * Created by a field initializer with no Looper argument, so it runs on the thread that first
     * calls getInstance, and that thread needs a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DO_RETRY_SOURCE:
                    executor.execute(sourceRequestTask);
                    break;
                case MSG_UPDATE_SOURCES:
                    Debug.d("AD_LOG_PL",  "通知～～到时间采集广告源信息了");
                    startSourceRequest();
                    break;
                case MSG_DO_RETRY_REPORT:
                    executor.execute(reportRequestTask);
                    break;
                case MSG_UPDATE_REPORT:
                    Debug.d("AD_LOG_PL",  "通知～～到时间采集report信息了");
                    startReportRequest();
                    break;
            }
        }
    };
    /**
     * doSourceRequest calls onError only when the network is unavailable, and calls onSuccess
     * after a reply parses.
     */
    public interface SourceCallback {

        void onSuccess();

        void onError(String error);

    }

}
