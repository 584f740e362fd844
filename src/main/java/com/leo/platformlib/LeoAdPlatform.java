/*
 * Holds the process-wide ad platform state and starts its SDKs. start stores the context, reads
 * the app id and channel from AdConfigStore, initializes preferences, loads the cached ad config,
 * triggers an update and then initializes MaxSdk. setAdConfig installs a config and initializes
 * the AdMob, Yeahmobi (CTService), Flurry and InMobi SDKs from its key map. Static fields carry
 * shared state such as the context, debug flag, preload list and per-SDK init flags. start must
 * run before setAdConfig, because every SDK init reads appContext.
 */
package com.leo.platformlib;

import android.content.Context;
import android.text.TextUtils;

import com.cloudtech.ads.core.CTService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.inmobi.sdk.InMobiSdk;
import com.leo.leoadlib.MaxSdk;
import com.leo.platformlib.business.NetworkChangeListener;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.manager.AdSourceUpdater;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.business.request.cache.LeoCacheAdProcessListener;
import com.leo.platformlib.config.Constants;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.preference.SPHelper;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ResourceBinder;
import com.leo.platformlib.tools.ThreadHelper;

import java.util.List;
import java.util.Map;

public class LeoAdPlatform {

    private static final String TAG = "AD_LOG_PL";
    /**
     * This list stays null until setPreloadSet receives a non-null list, and isPreloadEnabled
     * returns false while it is null or empty.
     */
    public static List<String> preloadSet;
    private static LeoAdPlatform instance;

    private static Context appContext;
    /**
     * This default of true holds only until start overwrites it with isDebug.
     */
    private static boolean debugMode = true;
    private static boolean cacheAdEnable = false; // 默认，不开启缓存功能

    public static String appId = "";
    public static String appChannel = "";

    public static boolean broadcastOnClick = false;// 默认不进行广播

    /**
     * Pending requests are retried only when the device is online and a config key already exists,
     * so nothing is retried before the first config arrives.
     */
    public static NetworkChangeListener networkListener = new NetworkChangeListener() {
        @Override
        public void onNetworkChanged(Context context, boolean isOnline) {
            // 网络恢复且已有配置时刷新数据
            if (isOnline && !TextUtils.isEmpty(AdConfigStore.getConfigKey())) {
                AdSourceUpdater.getInstance(context).retryPendingRequests();
                Debug.d(TAG, "网络状况变化了 有网络准备采集");
            }
        }
    };

    /**
     * These flags are set only after an init actually runs with a non-empty key. A missing key
     * leaves the flag false, so a later setAdConfig tries again; once set, the SDK is not
     * initialized again in this process.
     */
    private static boolean flurryInitialized = false;
    private static boolean inmobiInitialized = false;

    public AdConfig adConfig = new AdConfig();
    private String cachedKey = "";

    private LeoAdPlatform() {
    }

    /**
     * The singleton is created lazily, and the method is synchronized so that concurrent first
     * calls share one instance.
     */
    public static synchronized LeoAdPlatform getInstance() {
        if (instance == null)
            instance = new LeoAdPlatform();
        return instance;
    }

    /**
     * SDK启动
     *
     * @param isDebug 是否是测试模式
     */
    public void start(Context context, boolean isDebug) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "sContext is null");
        }

        // The context is stored as given, while SPHelper receives the application context.
        appContext = context;
        appId = AdConfigStore.getAppId();
        appChannel = AdConfigStore.getChannel();
        debugMode = isDebug;

        SPHelper.init(context.getApplicationContext());
        // The cached config is loaded before update runs. initMaxSdk comes last because it reads
        // appContext, appChannel and appId, which are assigned above.
        AdSourceUpdater.getInstance(context).loadCachedConfig();
        AdSourceUpdater.getInstance(context).update();
        initMaxSdk();
    }

    /**
     * 是否开启缓存
     */
    public void setCacheAdEnable(boolean enable) {
        cacheAdEnable = enable;
    }

    /**
     * 设置缓存监听
     */
    public void setCacheAdProcessListener(LeoCacheAdProcessListener listener) {
        AdCacheManager.getInstance().setCacheAdProcessListener(listener);
    }

    private static void initMaxSdk() {
        // init(context, key, channel, id): the channel and the app id read in start().
        MaxSdk.init(appContext, appContext.getPackageName(), appChannel, appId);
        MaxSdk.getInstance().asyncFetchAdverstingId();
        // Resource binding runs on a background thread, pairing the host package name with this
        // library's R class.
        ThreadHelper.executeInBackground(new Runnable() {
            @Override
            public void run() {
                ResourceBinder.bindResources(appContext.getPackageName(), R.class);
            }
        });
    }

    /**
     * 设置点击广告后是否发送广播
     */
    public void needBroadcastOnClick(boolean broadcast) {
        broadcastOnClick = broadcast;
    }

    /**
     * 设置需要预加载的adsource列表
     */
    public void setPreloadSet(List<String> preloadSet) {
        // A null argument is ignored and the previous list is kept.
        if (preloadSet != null) {
            LeoAdPlatform.preloadSet = preloadSet;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A null config keeps the current one, but the SDK initialization below still runs.
     */
    public void setAdConfig(AdConfig config) {
        if (config != null)
            this.adConfig = config;

        initThirdPartySdks();
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static boolean isPreloadEnabled(String id) {
        if (preloadSet != null && !preloadSet.isEmpty()) {
            return preloadSet.contains(id);
        } else {
            return false;
        }
    }

    private void initThirdPartySdks() {
        // The map is captured as final so the posted runnable can use it. AdMob initializes on the
        // main thread.
        final Map<String, String> sources = adConfig.getSdkKeyMap();
        if (sources != null && !sources.isEmpty()) {
            ThreadHelper.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (sources.containsKey("admob")) {
                        String adMobAppId = sources.get("admob");
                        // AdMob is initialized only when the key differs from the one recorded in
                        // Constants.admobAppId. Passing the same key twice initializes once, while
                        // a changed key initializes again.
                        if (!TextUtils.isEmpty(adMobAppId) && !Constants.admobAppId.equals(adMobAppId)) {
                            Constants.admobAppId = adMobAppId;
                            MobileAds.initialize(appContext.getApplicationContext(), adMobAppId);
                            Debug.d(TAG, "init admob sdk with key = " + adMobAppId);
                        }
                    }
                }
            });
        }

        initYeahmobiSdk();
        initFlurry();
        initInmobi();
    }

    /**
     * Returns "" when the map is null or empty, or when it has no entry for the type, so the
     * result is never null. For example, with no Flurry entry the result is "", and initFlurry
     * skips the init.
     */
    public String getSdkKey(Constants.AdNetworkType type) {
        Map<String, String> sourceMap = adConfig.getSdkKeyMap();
        if (sourceMap == null || sourceMap.isEmpty()){
            return "";
        }

        String sdkKey = sourceMap.get(type.sourceKey);
        if (sdkKey == null) {
            sdkKey = "";
        }

        return sdkKey;
    }

    private void initYeahmobiSdk() {
        final List<String> yeahmobiKeys = adConfig.getSdkKeys("yeahmobi");
        if (yeahmobiKeys != null && yeahmobiKeys.size() > 0) {
            ThreadHelper.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    String sdkInit = Constants.yeahmobiAppKey;
                    try {
                        // The SDK is initialized with the first key when no key is recorded yet or
                        // the recorded key is not in the list. For example, with "a" recorded and
                        // the list ["b","c"], it initializes with "b".
                        if (TextUtils.isEmpty(sdkInit) || !yeahmobiKeys.contains(sdkInit)) {
                            String yeahmobiSdkKey = yeahmobiKeys.get(0);
                            CTService.init(appContext, yeahmobiSdkKey);
                            Constants.yeahmobiAppKey = yeahmobiSdkKey;
                            Debug.d(TAG, "init initYeahmobiSdk :" + yeahmobiSdkKey);
                        } else {
                            Debug.d(TAG, "已经启动过  init initYeahmobiSdk :" + sdkInit);
                        }
                    } catch (Exception e) {
                        // If initialization fails, this falls back to the previously recorded key,
                        // if there is one.
                        if (!TextUtils.isEmpty(sdkInit)) {
                            CTService.init(appContext, sdkInit);
                            Constants.yeahmobiAppKey = sdkInit;
                        }
                        Debug.e(TAG, "error at initYeahmobiSdk :" + e.getMessage());
                    }
                }
            });
        }
    }

    private void initFlurry() {
        if (!flurryInitialized) {
            String flurrySdkKey = getSdkKey(Constants.AdNetworkType.FLURRY);
            if (!TextUtils.isEmpty(flurrySdkKey)) {
                // Flurry logging is turned on regardless of debugMode.
                FlurryAgent.setLogEnabled(true);
                FlurryAgent.init(appContext, flurrySdkKey);
                flurryInitialized = true;
            }
        } else {
            Debug.d(TAG, "flurry sdk has been initialized");
        }
    }

    private void initInmobi() {
        if (!inmobiInitialized) {
            String inmobiSdkKey = getSdkKey(Constants.AdNetworkType.INMOBI);
            if (!TextUtils.isEmpty(inmobiSdkKey)) {
                Debug.d(TAG, "inmobi sdk initialize with key=" + inmobiSdkKey);
                InMobiSdk.init(appContext, inmobiSdkKey);
                // The InMobi log level is set to DEBUG regardless of debugMode.
                InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);

                inmobiInitialized = true;
            }
        } else {
            Debug.d(TAG, "inmobi sdk has been initialized");
        }
    }
}
