/*
 * Preloads a single Yeahmobi native ad for a slot. It acts as that ad's engine listener and relays
 * the outcome to an EngineCallback. configure must run before startLoad. startLoad creates a fresh
 * list, builds one YeahmobiPreloadNativeAd with a new NativeAdType, registers itself as listener,
 * starts the load and adds the ad. onAdReady delivers that list, onEngineFailed reports the slot
 * back through onEngineConfigured with "yeahmobi", and clicks are ignored.
 */
package com.leo.platformlib.business.request.prelaod.impl.yeahmobi;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.EngineCallback;
import com.leo.platformlib.business.request.engine.EngineOption;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.business.request.prelaod.BasePreloader;
import com.leo.platformlib.entity.NativeAdType;
import com.leo.platformlib.tools.Debug;

import java.util.LinkedList;

public class YeahmobiPreloader extends BasePreloader implements NativeAdEngineListener {
    private LinkedList<BaseNativeAd> preloadedAds;
    private EngineCallback manager;

    public void configure(String slotId, String sourceName, EngineCallback manager, int preloadCount, EngineOption engine) {
        this.slotId = slotId;
        this.sourceName = sourceName;
        this.manager = manager;
        this.preloadCount = preloadCount;
        this.engine = engine;
    }

    public void startLoad() {
        // A new list on every call, so each start delivers only its own ad. The ad joins the list
        // only if loadAd returns without throwing.
        preloadedAds = new LinkedList<>();
        try {
            YeahmobiPreloadNativeAd ad = new YeahmobiPreloadNativeAd(slotId, sourceName, new NativeAdType());
            ad.setEngineListener(this);
            try {
                ad.loadAd();
                preloadedAds.add(ad);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Debug.d("AD_LOG_PL1",
                    "start preload " + slotId + " yeahmobi prelaod error:" + e.getMessage());
        }
    }

    @Override
    public void onAdClicked(Campaign campaign, String slot) {
    }

    @Override
    public void onAdReady() {
        // Locks the class object like the Facebook preloader, so deliveries from all instances are
        // serialized.
        synchronized (YeahmobiPreloader.class) {
            if (manager != null) {
                manager.onAdsLoaded(slotId, preloadedAds);
            }
        }
        Debug.d("AD_LOG_PL1", "广告位:" + slotId + " yeahmobi cache拉取成功 ");
    }

    @Override
    public void onEngineFailed(String engineKey, String errorMsg) {
        Debug.d("AD_LOG_PL1", "广告位:" + slotId + " yeahmobi cache拉取失败 ");
        manager.onEngineConfigured(slotId, "yeahmobi", preloadCount, engine);
    }

}
