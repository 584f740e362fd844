/*
 * Loads one native ad for a slot by trying its configured ad sources in order. loadSequence builds
 * a queue of engines from the slot's source config, and each load starts again from the first
 * engine. load can serve a ready ad from the preload cache, or else asks the current engine to
 * load and starts a timer set to that engine's maxWait. When the current engine reports failure,
 * its ad is released and the next engine is tried; once the queue is empty, LeoListener gets
 * -9999. mBaseNativeAd, mCurrentEngine, isCompleted and the timer are shared by load, the engine
 * callbacks and destroy.
 */
package com.leo.platformlib.business.request.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdSourceUpdater;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.max.MaxNativeAd;
import com.leo.platformlib.business.request.prelaod.AdCacheManager2;
import com.leo.platformlib.business.request.report.ReportQueue;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.BidRequestBuilder;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class Ad {
    public final static int ERR_OK = 0;
    public final static int ERR_NO_CONFIG = -1;
    public final static int ERR_SLOT_EMPTY = -2;
    private String mSlot;
    private AdTypeObject mRequestType;
    /**
     * Used as a queue: pop takes the first engine, so engines are tried in config order.
     */
    private LinkedList<BaseEngine> engines = new LinkedList<>();
    private LeoListener mLeoListener;
    private BaseNativeAd mBaseNativeAd;
    private BaseEngine mCurrentEngine;

    /**
     * Set once any source config was found; it decides which failure message is sent when the
     * queue runs out.
     */
    private boolean IS_AD_SOURCE_LOADED = false;

    private ReportQueue mHelper = ReportQueue.getInstance();

    private Handler handler = ThreadHelper.getMainHandler();
    private AdCacheManager2 preloadManager;
    private boolean isCompleted = false;
    /**
     * A single listener instance is given to every engine and cached ad, so all callbacks arrive
     * at the same handlers below.
     */
    private NativeAdEngineListener engineListener = createEngineListener();
    /**
     * Posted in doLoad with the engine's maxWait delay and removed on ready, engine failure, a new
     * load and destroy.
     */
    private Runnable timeOverRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public Ad(String slot) {
        this.mSlot = slot;
        preloadManager = AdCacheManager2.getInstance();
        // Building the queue here also hands the source list to the preload manager before any
        // load is made.
        loadSequence();
    }

    public void adBeClicked() {

        // Only a MaxNativeAd reacts to an external click; other ad types ignore this call.
        if (mBaseNativeAd != null && (mBaseNativeAd instanceof MaxNativeAd)) {
            ((MaxNativeAd) mBaseNativeAd).beClicked();
        }
    }

    private void clearEngine() {
        if (!engines.isEmpty()) {
            engines.clear();
        }
    }

    /**
     * Pops the next engine and makes it current, releasing whatever ad the previous engine
     * produced. On an empty queue it returns null after reporting -9999 to the listener, so
     * callers only need a null check.
     */
    private BaseEngine getCurrentEngine() {

        BaseEngine engine = null;
        if (engines.isEmpty()) {
            if (mLeoListener != null) {
                mLeoListener.onLeoAdLoadFailed(-9999, IS_AD_SOURCE_LOADED ? "no ad" : "广告源配置请求没有成功, 或者广告源配置被过滤掉了!");
            }
        } else {
            if (mBaseNativeAd != null) {
                mBaseNativeAd.release();
            }
            engine = engines.pop();
            mCurrentEngine = engine;
        }
        return engine;
    }

    private void doLoad(BaseEngine engine) {
        if (engine != null) {
            Debug.d("AD_LOG_PL",  engine.engineKey + " load 正常请求");
            // The engine's result replaces mBaseNativeAd; the timer uses maxWait as a delay in
            // milliseconds.
            mBaseNativeAd = engine.loadAd(mSlot, mRequestType, engineListener);
            handler.postDelayed(timeOverRunnable, engine.maxWait);
        }
    }


    private NativeAdEngineListener createEngineListener() {
        return new NativeAdEngineListener() {
            @Override
            public void onAdClicked(Campaign campaign, String mSlot) {


                if (mLeoListener != null) {
                    mLeoListener.onLeoAdClick(campaign, Ad.this.mSlot);
                }

                // 广播通知
                if (LeoAdPlatform.broadcastOnClick) {
                    Context context = LeoAdPlatform.getAppContext();
                    Intent intent = new Intent();
                    intent.setAction("com.leo.platformlib.ad.onclick");
                    intent.putExtra("adPos", mSlot);
                    if (context != null) {
                        // Sent as an ordered broadcast with no receiver permission, and only when
                        // an application context exists.
                        context.sendOrderedBroadcast(intent, null);
                    }
                }
                if (mBaseNativeAd != null) {
                    String key = mBaseNativeAd.getObjectAddress();
                    if (mBaseNativeAd.getData() != null && !mBaseNativeAd.getData().isEmpty()) {
                        Debug.d("AD_LOG_PL", "广告 " + mBaseNativeAd.getData().get(0).getAppName());
                    }
                    // The preload entry is removed using the ad's object address as its key.
                    preloadManager.removeAd(mSlot, key);
                }

            }

            @Override
            public void onAdReady() {
                // A ready callback that arrives after the ad was released or replaced is ignored.
                if (mBaseNativeAd != null) {
                    if (mBaseNativeAd.getData() != null) {
                        Debug.d("AD_LOG_PL", "[" + (mBaseNativeAd.getData().size() > 0 ? mBaseNativeAd.getData().get(0).getAppName() : "") + "]被申請回來了");
                    }
                    isCompleted = true;
                    handler.removeCallbacks(timeOverRunnable);

                    if (mLeoListener != null) {
                        mLeoListener.onLeoAdLoadFinished(ERR_OK, mBaseNativeAd.getData(), "ok");
                    }

                }
            }

            @Override
            public void onEngineFailed(String engineKey, String errorMsg) {

                if (mCurrentEngine != null) {
                    // Key matching drops late failures from engines that were already abandoned.
                    // For example, with queue [a, b], a failure reported as "a" releases a's ad
                    // and loads b; a later failure from b finds the queue empty and reports -9999
                    // "no ad".
                    if (mCurrentEngine.engineKey.equals(engineKey)) {
                        handler.removeCallbacks(timeOverRunnable);
                        if (mBaseNativeAd != null) {
                            mBaseNativeAd.release();
                        }
                        mBaseNativeAd = null;
                        mCurrentEngine = null;

                        BaseEngine baseEngine = getCurrentEngine();
                        if (baseEngine != null) {
                            doLoad(baseEngine);
                        }
                    }
                }

            }
        };
    }

    public void load(AdTypeObject requestType, LeoListener listener) {

        // Cancels a timer still pending from an unfinished previous load.
        if (!isCompleted) {
            handler.removeCallbacks(timeOverRunnable);
        }
        // The queue is cleared and rebuilt on every load, so each request starts again at the
        // first source and picks up the current config.
        clearEngine();

        loadSequence();

        isCompleted = false;

        this.mLeoListener = listener;
        this.mRequestType = requestType;

        BaseEngine baseEngine = getCurrentEngine();

        // When the slot is empty, the first engine has already been popped but nothing is loaded
        // and the listener is not notified.
        if (TextUtils.isEmpty(mSlot) || baseEngine == null) {
            return;
        }


        // A cached ad is used only when a listener exists and preloading is enabled for the slot.
        // It is adopted by attaching the shared engine listener, and it is served only if it holds
        // data; otherwise the normal engine load runs.
        if (mLeoListener != null && LeoAdPlatform.isPreloadEnabled(mSlot)) {

            BaseNativeAd baseNativeAd = preloadManager.getAd(mSlot);
            if (baseNativeAd != null) {
                baseNativeAd.setEngineListener(engineListener);
                mBaseNativeAd = baseNativeAd;

                if (mBaseNativeAd.getData() != null && mBaseNativeAd.getData().size() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("type", "slot");
                    JSONObject reqJson = BidRequestBuilder.createBidRequest(LeoAdPlatform.getAppContext());
                    // The request id of a new bid request is attached to the served cached ad;
                    // this path starts no timer and does not set isCompleted.
                    mBaseNativeAd.setReqId(reqJson.optString("id"));
                    mLeoListener.onLeoAdLoadFinished(ERR_OK, mBaseNativeAd.getData(), "ok");
                    return;
                }
            }
        }
        doLoad(baseEngine);
    }


    public void registerView(ViewGroup clickAnchor, Campaign data) {
        if (clickAnchor != null) {
            // Passing null as id means only the click anchor is registered.
            registerView(null, clickAnchor, data);
        }
    }

    public void registerView(ViewGroup id, ViewGroup clickAnchor, Campaign campaign) {
        if (mBaseNativeAd != null && clickAnchor != null) {

            // The impression is recorded before the ad's own registration runs.
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.registerView(id, clickAnchor, campaign);
        }
    }

    public void destroy() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.release();
        }
        mBaseNativeAd = null;
        // The timer is removed while its reference still exists, since the handler matches
        // callbacks by that reference.
        handler.removeCallbacks(timeOverRunnable);
        timeOverRunnable = null;
        engineListener = null;
        mLeoListener = null;
    }

    private void loadSequence() {

        // When the slot has no sources, the cached config is loaded and the lookup is repeated
        // once.
        List<AdSourceConfig> adSourceConfigList = LeoAdPlatform.getInstance().adConfig.getSourceConfigs(mSlot);
        if (adSourceConfigList == null || adSourceConfigList.size() <= 0) {
            Debug.d("AD_LOG_PL", "读取之前的广告源");
            AdSourceUpdater adsourceUpdate = AdSourceUpdater.getInstance(LeoAdPlatform.getAppContext());
            adsourceUpdate.loadCachedConfig();
            adSourceConfigList = LeoAdPlatform.getInstance().adConfig.getSourceConfigs(mSlot);
        }
        if (adSourceConfigList != null && adSourceConfigList.size() > 0) {
            engines.clear();
            for (AdSourceConfig adSourceConfig : adSourceConfigList) {
                // Engine names the factory cannot build return null and are skipped, so the queue
                // can be shorter than the config list.
                BaseEngine engine = EngineFactory.createEngine(adSourceConfig.engineName);
                if (engine != null) {
                    engine.maxWait = adSourceConfig.maxWait;
                    engine.placementId = adSourceConfig.placementId;
                    engines.add(engine);
                }
            }
            // The preload manager receives the full config list, including entries whose engine
            // was skipped.
            preloadManager.setSources(mSlot, adSourceConfigList);
            IS_AD_SOURCE_LOADED = true;
        } else {
            Debug.d("AD_LOG_PL", "广告位 slot :" + mSlot + " 没有配置广告源");
        }
    }
}
