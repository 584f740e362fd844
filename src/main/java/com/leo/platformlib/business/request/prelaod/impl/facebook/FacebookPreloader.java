/*
 * Preloads a batch of Facebook native ads for one slot and hands them to an EngineCallback.
 * configure stores the slot, source name, callback, preload count and engine option. startLoad
 * must follow it, because it builds the NativeAdsManager from sourceName together with context and
 * maxCacheSize from BasePreloader. On success, onAdsLoaded pulls the ads out, wraps each one in
 * FBPreloadNativeAd and delivers the list. On error, onAdError passes the slot, count and engine
 * back through onEngineConfigured.
 */
package com.leo.platformlib.business.request.prelaod.impl.facebook;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.EngineCallback;
import com.leo.platformlib.business.request.engine.EngineOption;
import com.leo.platformlib.business.request.prelaod.BasePreloader;
import com.leo.platformlib.tools.Debug;

import java.util.LinkedList;

public class FacebookPreloader extends BasePreloader implements NativeAdsManager.Listener {
  private NativeAdsManager adLoader;
  /**
   * Reused across batches, so it only ever holds the latest successful batch.
   */
  private LinkedList<NativeAd> loadedAds = new LinkedList<>();
  private EngineCallback manager;

  public void configure(String slotId, String sourceName, EngineCallback manager,
      int preloadCount, EngineOption engine) {
    this.slotId = slotId;
    this.sourceName = sourceName;
    this.manager = manager;
    this.preloadCount = preloadCount;
    this.engine = engine;
  }

  /**
   * If the request throws, the exception is logged and swallowed, and neither manager callback
   * runs for that attempt.
   */
  public void startLoad() {
    initLoader();
    adLoader.a(this);
    try {
      Debug.d("AD_LOG_PL1", "start preload " + slotId + " preload request cacheSize :" + maxCacheSize);
      adLoader.a();
    } catch (Exception e) {
      Debug.e("AD_LOG_PL1", " loadAd in FacebookPreloadHelper :" + e.getMessage());
    }
  }

  /**
   * The manager is created only once. Later calls reuse it, so a sourceName or maxCacheSize
   * changed after the first load has no effect.
   */
  private void initLoader() {
    if (adLoader == null) {
      adLoader = new NativeAdsManager(context, sourceName, maxCacheSize);
    }
  }

  @Override public void onAdsLoaded() {
    if (adLoader != null) {
      // The count from b bounds the loop, and c is called once per iteration. For example, 3 from
      // b means three c calls and three list entries.
      int ads = adLoader.b();
      Debug.d("AD_LOG_PL1", slotId + " facebook preload receive " + ads + " campaigns");
      // loadedAds is cleared first, so each success wraps only the ads of this batch.
      loadedAds.clear();
      for (int i = 0; i < ads; i++) {
        NativeAd nativeAd = adLoader.c();
        loadedAds.add(nativeAd);
        Debug.d("AD_LOG_PL1", " title " + nativeAd.g());
      }
      LinkedList<BaseNativeAd> preloadedAds = buildPreloadedAds();

      // The lock is the class object, so deliveries from all FacebookPreloader instances are
      // serialized. An empty batch makes buildPreloadedAds return null, which skips the callback,
      // yet success is still logged.
      synchronized (FacebookPreloader.class) {
        if (manager != null && preloadedAds != null) {
          manager.onAdsLoaded(slotId, preloadedAds);
        }
      }
      Debug.d("AD_LOG_PL1", "广告位:" + slotId + " facebook cache拉取成功 ");
    }
  }

  @Override public void onAdError(AdError adError) {
    Debug.e("AD_LOG_PL1", "广告位:" + slotId
        + " facebook cache拉取失败  error code "
        + adError.a()
        + " error msg "
        + adError.b());
    manager.onEngineConfigured(slotId, "facebook", preloadCount, engine);
  }

  /**
   * Returns null rather than an empty list when nothing was loaded. Every wrapper receives this
   * preloader's slotId.
   */
  private LinkedList<BaseNativeAd> buildPreloadedAds() {
    LinkedList<BaseNativeAd> facebookNativeAds = null;
    if (loadedAds.size() > 0) {
      facebookNativeAds = new LinkedList<>();
      for (NativeAd nativeAd : loadedAds) {
        FBPreloadNativeAd FBPreloadNativeAd = new FBPreloadNativeAd();
        FBPreloadNativeAd.setNativeAd(nativeAd, slotId);
        facebookNativeAds.add(FBPreloadNativeAd);
      }
    }
    return facebookNativeAds;
  }
}
