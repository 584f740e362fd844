/*
 * Keeps one slot per placement ID, pairing an MNativeAd request with the first campaign it
 * returned, and reports outcomes through AdLoadCallback. Callers set the wanted IDs with
 * updatePlacements, which destroys slots dropped from the list, request them with loadPlacements,
 * and later attach an ad to a view with bindAdView. SDK callbacks post their handling to
 * AppExecutor's handler, which stores the result and clears the ID from the in-flight list.
 */
package com.leo.wifi.ad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.LeoAdProcessListener;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.entity.NativeAdType;
import com.leo.wifi.R;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NativeAdLoader {
    /**
     * IDs from the latest updatePlacements call, in the caller's order; loadPlacements requests
     * each one.
     */
    private List<String> lastPlacements;
    private long lastLoadTime;
    private AdTypeObject adType;
    /**
     * IDs with a request in flight; loadAd skips these without notifying the listener, and
     * removeLoading clears them from the posted callback.
     */
    private List<String> loadingPlacements;
    private Map<String, AdSlot> slots;
    private AdLoadCallback listener;

    public NativeAdLoader(AdLoadCallback listener2) {
        listener = listener2;
        slots = new LinkedHashMap<>();
        loadingPlacements = new ArrayList<>();
        adType = new NativeAdType();
        lastPlacements = new LinkedList<>();
        lastLoadTime = 0;
    }

    public void updatePlacements(final List<String> placements) {
        // Copied before lastPlacements is overwritten. Each old ID missing from the new list has
        // its ad destroyed and its slot removed; e.g. old [a, b] and new [b, c] drops only a, and
        // c gets no slot until loadAd runs.
        List<String> oldPlacements = new ArrayList<>(lastPlacements);
        lastPlacements.clear();
        lastPlacements.addAll(placements);
        if (oldPlacements != null && oldPlacements.size() > 0) {
            for (final String placementId : oldPlacements) {
                if (!placements.contains(placementId)) {
                    AdSlot slot = slots.get(placementId);
                    if (slot != null) {
                        if (slot.nativeAd != null) {
                            slot.nativeAd.destroy();
                        }
                        slot.campaign = null;
                        slots.remove(placementId);
                    }
                }
            }
        }
    }

    public boolean canLoad() {
        return true;
    }

    public void loadPlacements() {
        if (canLoad()) {
            lastLoadTime = System.currentTimeMillis();
            if (lastPlacements != null && lastPlacements.size() > 0) {
                for (final String placementId : lastPlacements) {
                    loadAd(placementId);
                }
            }
        }
    }

    /**
     * Empties slots but not loadingPlacements; if a posted result for an in-flight ID still runs,
     * onLoadResult finds no slot yet still calls onAdReady.
     */
    public void destroyAll() {
        DebugLog.log("LeoAd", "destory");
        for (AdSlot slot : slots.values()) {
            if (slot.nativeAd != null) {
                slot.nativeAd.destroy();
                slot.campaign = null;
            }
        }
        slots.clear();
    }

    /**
     * The ad is registered on the ad_layout container and its parent with the stored campaign,
     * which is still null if the load hasn't succeeded; a missing slot, ad, container or parent
     * does nothing.
     */
    public void bindAdView(String placementId, View view) {
        AdSlot slot = slots.get(placementId);
        if (slot != null && slot.nativeAd != null) {
            ViewGroup container = (ViewGroup) view.findViewById(R.id.ad_layout);
            if (container != null) {
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    slot.nativeAd.registerView(parent, container, slot.campaign);
                }
            }
        }
    }

    /**
     * Runs on the handler. Only the first campaign is kept, and an empty or null list counts as
     * failure; if the slot was removed meanwhile, the campaign isn't stored but onAdReady still
     * fires.
     */
    private void onLoadResult(String placementId, List<Campaign> campaigns) {
        if (campaigns != null && campaigns.size() > 0) {
            Campaign campaign = campaigns.get(0);
            AdSlot slot = slots.get(placementId);
            if (slot != null) {
                slot.campaign = campaign;
            }
            if (listener != null) {
                listener.onAdReady(placementId, campaign);
            }
        } else if (listener != null) {
            listener.onAdFailed(placementId);
        }
    }

    /**
     * Each request replaces the slot's MNativeAd, destroying the old one and clearing its
     * campaign; removing then re-putting the key moves it to the end of the map's insertion order.
     */
    public void loadAd(final String placementId) {
        DebugLog.log("LeoAd", "loadAd placementId = " + placementId);
        if (!loadingPlacements.contains(placementId)) {
            loadingPlacements.add(placementId);
            AdSlot slot = this.slots.get(placementId);
            this.slots.remove(placementId);
            if (slot != null) {
                if (slot.nativeAd != null) {
                    slot.nativeAd.destroy();
                }
                slot.campaign = null;
            } else {
                slot = new AdSlot();
            }
            slot.nativeAd = new MNativeAd(placementId);
            this.slots.put(placementId, slot);
            slot.nativeAd.load(adType, new LeoListener() {
                @Override
                public void onLeoAdLoadFinished(int i, final List<Campaign> list, String s) {
                    DebugLog.log("LeoAd", "adLoad success, code = " + i);
                    UbcEventReporter.onEventAdRequestSuccess(placementId);
                    AppExecutor.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadResult(placementId, list);
                            // Cleared after onLoadResult, so a listener that calls loadAd for the
                            // same ID from onAdReady is skipped as still loading.
                            removeLoading(placementId);
                        }
                    });
                }

                @Override
                public void onLeoAdLoadFailed(int i, String s) {
                    DebugLog.log("LeoAd", "errCode :" + i + " , error msg : " + s);
                    UbcEventReporter.onEventAdRequestFail(placementId);
                    AppExecutor.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the slot keeps the new ad with a null campaign.
                            if (listener != null) {
                                listener.onAdFailed(placementId);
                            }
                            removeLoading(placementId);
                        }
                    });
                }

                @Override
                public void onLeoAdClick(Campaign campaign, String s) {
                    DebugLog.log("LeoAd", "onLeoAdClick adPos = " + s);
                    if (TextUtils.equals(placementId, s)) {
                        UbcEventReporter.onEventAdClick(s);
                    }
                }

            }, new LeoAdProcessListener() {
                @Override
                public void onLeoAdLoadProcessStart(String s) {

                }

                @Override
                public void onLeoAdLoadProcessFailed(String s, String s2) {

                }

                @Override
                public void onLeoAdLoadSkip(String s, String s2) {

                }

            });
            // Reported after load returns, so if the SDK calls back synchronously, the success or
            // fail event precedes this one.
            UbcEventReporter.onEventAdRequest(placementId);
        }
    }

    private void removeLoading(String placementId) {
        loadingPlacements.remove(placementId);
    }

    private class AdSlot {
        MNativeAd nativeAd;
        Campaign campaign;
    }

    /**
     * Both methods run on AppExecutor's handler; onAdFailed covers SDK errors and loads that
     * returned no campaigns.
     */
    public interface AdLoadCallback {
        void onAdReady(String placementId, Campaign campaign);

        void onAdFailed(String placementId);
    }
}
