/*
 * Owns one inflated ad layout for a single placement and fills it from the first campaign an
 * MNativeAd load returns or, failing that, from fallback AdDisplayData. The constructor, getView,
 * show, hasContent and loadAd each check isEnabled2 first; when it is false at construction,
 * nothing is inflated. loadAd's callback renders campaigns through NativeAdRenderer unless show
 * has already run, and show either reports the campaign view or draws the fallback.
 */
package com.leo.wifi.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.LeoAdProcessListener;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.entity.NativeAdType;
import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.widget.RoundedImageView;
import com.leo.wifi.utils.Utility;

import java.util.List;

public class NativeAdView2 {
    private String placementId;

    private MNativeAd nativeAd;
    /**
     * The latest finished load's list; only element 0 is rendered, and an empty list counts as no
     * campaign.
     */
    private List<Campaign> campaigns;
    private AdDisplayData defaultData;

    /**
     * Exists only when a layout was inflated; without it, campaigns are stored but not drawn.
     */
    private NativeAdRenderer adTracker;

    private TextView titleView;
    private RoundedImageView iconImage;
    private ImageView coverImage;
    private TextView actionButton;
    private TextView descView;
    private ImageView rotateImage;

    private ViewGroup adRoot;
    /**
     * Set by show, cleared by bindViews and loadAd; while set, a finished load still reports
     * success to analytics but is neither rendered nor passed to the listener.
     */
    private boolean loadSuppressed;
    /**
     * isEnabled2 is checked once here; if false, adRoot stays null, so even if the config later
     * enables the placement, nothing is ever drawn into this object.
     */
    public NativeAdView2(Context context, String placementId2, int layoutId) {
        placementId = placementId2;
        DebugLog.log("LeoAd", "mPlacementId = " + placementId);
        if (isEnabled2()) {
            // Inflating with a null parent means the root's layout_ attributes are not applied.
            bindViews((ViewGroup) LayoutInflater.from(context).inflate(layoutId, null));
            if (adRoot != null) {
                adTracker = new NativeAdRenderer(adRoot);
            }
        }
    }

    /**
     * Resets campaign, fallback and suppression state, then caches child views by ID; a missing ID
     * leaves its field null, and each later use null-checks it.
     */
    private View bindViews(ViewGroup inflatedView) {
        DebugLog.log("LeoAd", "createAdView");
        campaigns = null;
        defaultData = null;
        loadSuppressed = false;
        adRoot = inflatedView;
        if (adRoot != null) {
            coverImage = (ImageView) adRoot.findViewById(R.id.ad_cover);
            titleView = (TextView) adRoot.findViewById(R.id.ad_title);
            descView = (TextView) adRoot.findViewById(R.id.ad_description);
            actionButton = (TextView) adRoot.findViewById(R.id.ad_action_button);
            iconImage = (RoundedImageView) adRoot.findViewById(R.id.ad_icon);
            View rotateImg = adRoot.findViewById(R.id.ad_rotate_image);
            if (rotateImg != null) {
                rotateImage = (ImageView) rotateImg;
            }
        }
        return adRoot;
    }

    public View getView() {
        if (isEnabled2() && hasContent()) {
            return adRoot;
        }
        return null;
    }

    /**
     * When called before a load finishes, show suppresses that load's rendering; with no campaign
     * but fallback data, it draws the fallback, which sends its own show event instead of
     * onEventAdShow.
     */
    public void show() {
        if (isEnabled2()) {
            loadSuppressed = true;
            if (hasCampaign()) {
                UbcEventReporter.onEventAdShow(placementId);
            } else if (hasDefault()) {
                applyDefault();
            }
        }
    }

    public boolean hasContent() {
        return isEnabled2() && (hasCampaign() || hasDefault());
    }

    public void setDefaultData(AdDisplayData data) {
        this.defaultData = data;
    }

    /**
     * Overload picked by argument type: this one stores fallback data and inflates nothing, unlike
     * the private ViewGroup version.
     */
    public void bindViews(AdDisplayData data) {
        setDefaultData(data);
    }

    /**
     * Stores fallback data only; campaigns are rendered by the private List<Campaign> overload.
     */
    public void applyCampaigns(AdDisplayData data) {
        setDefaultData(data);
    }

    /**
     * Campaigns and fallback data stay, so hasContent and getView may still report content after
     * destroy.
     */
    public void destroy() {
        DebugLog.log("LeoAd", "destory");
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Same as loadAd with no listener; results are still rendered and reported.
     */
    public void requestAd() {
        loadAd(null);
    }

    /**
     * Destroys any previous ad object and clears loadSuppressed, so a new load can render again
     * even after show.
     */
    public void loadAd(AdViewListener listener) {
        if (isEnabled2()) {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            loadSuppressed = false;
            nativeAd = new MNativeAd(placementId);
            DebugLog.log("LeoAd", "loadAd placementId = " + placementId);
            NativeAdType type = new NativeAdType();
            nativeAd.load(type, new LeoListener() {
                @Override
                public void onLeoAdLoadFinished(int i, List<Campaign> list, String s) {
                    DebugLog.log("LeoAd", "adLoad success, code = " + i);
                    // Handled where the SDK delivers it, with no handler post; applyCampaigns
                    // updates views directly.
                    if (!loadSuppressed) {
                        applyCampaigns(list);
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }
                    UbcEventReporter.onEventAdRequestSuccess(placementId);
                }

                @Override
                public void onLeoAdLoadFailed(int i, String s) {
                    DebugLog.log("LeoAd", "errCode :" + i + " , error msg : " + s);
                    UbcEventReporter.onEventAdRequestFail(placementId);
                    // Failure leaves earlier campaigns and fallback in place, so hasContent can
                    // still be true.
                    if (listener != null) {
                        listener.onAdFailed();
                    }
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
            UbcEventReporter.onEventAdRequest(placementId);
        }
    }
    private boolean hasCampaign() {
        return campaigns != null && campaigns.size() > 0;
    }

    private boolean hasDefault() {
        return defaultData != null;
    }

    /**
     * The list is stored even when null or empty, which makes hasCampaign false so show falls back
     * to defaultData; rendering needs an inflated layout and the renderer, and uses element 0.
     */
    private void applyCampaigns(List<Campaign> list2) {
        campaigns = list2;
        if (adRoot != null && campaigns != null && !campaigns.isEmpty()) {
            DebugLog.log("LeoAd", "type =  " + campaigns.get(0).getType() + ",image=" + campaigns.get(0).getImageUrl());
            Campaign campaign = campaigns.get(0);
            if (adTracker != null) {
                adTracker.renderAd(campaign);
                adTracker.registerNativeAd(campaign, nativeAd);
                if (rotateImage != null) {
                    Utility.displayImage(R.mipmap.ad_result_bg_default, campaign.getImageUrl(), rotateImage, false);
                }
            }
        }
    }

    /**
     * Fills each view that exists; the button uses defaultData.buttonText when non-empty, else the
     * ad_default_button_text string, so AdManager's default data always gets that string.
     */
    private void applyDefault() {
        if (adRoot != null && defaultData != null) {

            UbcEventReporter.onEventNativeAdShow(placementId);
            if (titleView != null) {
                titleView.setText(defaultData.title);
            }
            if (descView != null) {
                descView.setText(defaultData.description);
            }
            String defaultText = adRoot.getResources().getString(R.string.ad_default_button_text);
            if (actionButton != null) {
                actionButton.setText(!TextUtils.isEmpty(defaultData.buttonText) ? defaultData.buttonText : defaultText);
            }
            if (coverImage != null) {
                coverImage.setImageResource(defaultData.coverRes);
            }
            if (iconImage != null) {
                iconImage.setImageResource(defaultData.iconRes);
            }
            if (rotateImage != null) {
                rotateImage.setImageResource(defaultData.coverRes);
            }

            // defaultData is read at click time, so replacing it later changes the target; the
            // market is opened for packageName when Utility reports one installed, else storeUrl
            // in a browser.
            adRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.isMarketInstalled(v.getContext())) {
                        Utility.gotoMarket(v.getContext(), defaultData.packageName);
                    } else {
                        Utility.gotoBrowser(v.getContext(), defaultData.storeUrl);
                    }
                    UbcEventReporter.onEventNativeAdClick(placementId);
                }
            });
        }
    }

    /**
     * Maps placement IDs to preference keys, with the first matching branch winning, and asks
     * AdManager; "booster-test2" is enabled with no check, and an unmatched ID is disabled.
     * Nothing is cached, so the preference is read on every call.
     */
    private boolean isEnabled2() {
        String configKey = "";
        if ("charging".equals(placementId)) {
            configKey = "ad_status_charging";
        } else if ("security_result".equals(placementId)) {
            configKey = "ad_status_result_security";
        } else if ("signal_result".equals(placementId)) {
            configKey = "ad_status_result_signal_status";
        } else if ("signal_result".equals(placementId)) {
            configKey = "ad_status_result_signal_widget";
        } else if ("speed_result".equals(placementId)) {
            configKey = "ad_status_result_spead_status";
        } else if ("624".equals(placementId)) {
            configKey = "ad_status_appwall_charging";
        } else if ("623".equals(placementId)) {
            configKey = "ad_status_appwall_home";
        } else if ("booster".equals(placementId)) {
            configKey = "ad_status_boost";
        } else if ("booster-test2".equals(placementId)) {
            return true;
        } else if ("booster".equals(placementId)) {
            configKey = "ad_status_boost_widget";
        }

        boolean result = false;
        if (configKey.isEmpty()) {
            DebugLog.log("LeoAd", placementId + " isEnabled() = false, NO match ad config key!");
        } else {
            result = AdManager.getInstance().isAdEnabled(configKey);
            DebugLog.log("LeoAd", placementId + " isEnabled() = " + result);
        }
        return result;
    }

    /**
     * onAdLoaded fires only for loads that finish while unsuppressed; onAdFailed fires on each SDK
     * failure.
     */
    public interface AdViewListener {
        void onAdLoaded();
        void onAdFailed();
    }

}
