/*
 * Wraps the InMobi native SDK behind the BaseNativeAd contract, loading in two phases. loadAd
 * builds a request object that answers through onAdRequestCompleted. On success, the returned ad
 * gets this object as its ad listener and is loaded; onAdLoadSucceeded then keeps it in mNativeAd,
 * turns its texts into a campaign list and reports onAdReady. Every failure path ends in
 * onEngineFailed with the engine key. registerView hooks clicks on the caller's container and
 * places the SDK's primary view in the ad-choice container once that container is laid out;
 * destroyPrevious undoes this before a new ad is stored and on release.
 */
package com.leo.platformlib.business.request.engine.inmobi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.config.Constants;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

import java.lang.ref.WeakReference;

public class LeoInMobiNativeAd extends BaseNativeAd implements InMobiNative.NativeAdListener,
        InMobiNative.NativeAdRequestListener {
    /**
     * The ad that finished loading; isLoaded, pause, resume and click handling all test it for
     * null.
     */
    private InMobiNative mNativeAd;
    /**
     * Request-phase object created in loadAd; destroyPrevious drops it.
     */
    private InMobiNative mNativeAdLoader;
    /**
     * Weak so this ad never keeps the caller's layout alive; unregisterView uses it to remove the
     * click listener.
     */
    private WeakReference<ViewGroup> mAdViewRef = new WeakReference<>(null);//click area
    /**
     * The primary view placed in the ad-choice container; destroyPrevious uses its parent to empty
     * that container.
     */
    private WeakReference<View> mAdCoverRef = new WeakReference<>(null);//view which add to cover container
    /**
     * Taken from the platform's SDK key for InMobi; in this class it only appears in the load log
     * line.
     */
    private String mAppToken;
    /**
     * Must be decimal digits within long range, because loadAd parses it with Long.parseLong,
     * which throws otherwise.
     */
    private String mPlacementId;//long

    public LeoInMobiNativeAd(String slotName, String placementId) {
        mAppToken = LeoAdPlatform.getInstance().getSdkKey(Constants.AdNetworkType.INMOBI);
        mSlot = slotName;
        mPlacementId = placementId;
        engineKey = "inmobi";
    }

    @Override
    public void loadAd() {
        Context context = mContextRef.get();
        // Any non-Activity context fails. The failure is posted 100 ms later on the main thread,
        // so the listener receives it after loadAd has returned, not during the call.
        if (context == null || !(context instanceof Activity)) {//not activity context, report engine failed
            ThreadHelper.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Debug.e("AD_LOG_PL", "try load inmobi without activity context, slotName=" + mSlot);
                    if (mEngineListener != null) {
                        mEngineListener.onEngineFailed(engineKey, "can not load inmobi ad without activity context");
                    }
                }
            }, 100);
            return;
        }

        Activity activity = (Activity) context;

        long placementIdL = Long.parseLong(mPlacementId);

        // Passing this routes the request result back to this class, which implements both InMobi
        // listener interfaces.
        mNativeAdLoader = new InMobiNative(activity, placementIdL, LeoInMobiNativeAd.this);
        mNativeAdLoader.load(activity);
        Debug.d("AD_LOG_PL", "load inmobi ad with token=" + mAppToken + ", slotName=" + mSlot + ", placementId=" + mPlacementId);
    }

    @Override
    public void resume() {
        if (mNativeAd != null) {
            mNativeAd.resume();
        }
    }

    @Override
    public void pause() {
        if (mNativeAd != null) {
            mNativeAd.pause();
        }
    }

    @Override
    public void release() {
        destroyPrevious();
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null;
    }

    @Override
    public void registerView(ViewGroup containerClickView, ViewGroup originContainer,
                             final ViewGroup adChoiceContainer, Campaign campaign) {
        // Without a container there is nothing to bind, and no state changes.
        if (originContainer == null) {
            return;
        }

        removeUnlessView(originContainer);
        // Before an ad has loaded, only removeUnlessView runs and no view references are recorded.
        if (mNativeAd != null) {
            originContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick();//report click to api
                }
            });

            if (adChoiceContainer != null) {
                // A view's width is zero until layout, so the primary view is built on the first
                // global layout pass, when getWidth returns the real size.
                adChoiceContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself at once so the view is added only once; API
                        // 16 renamed the removal method, and the old name serves earlier versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            adChoiceContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            adChoiceContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int width = adChoiceContainer.getWidth();
                        // This measure result is only logged; the primary view is sized from the
                        // laid-out width read above.
                        adChoiceContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        Debug.d("AD_LOG_PL", "cover container width=" + width + ", measured width=" + adChoiceContainer.getMeasuredWidth());
                        // Rechecked because the ad may be released between registerView and the
                        // layout pass.
                        if (mNativeAd != null) {
                            View adView = mNativeAd.getPrimaryViewOfWidth(adChoiceContainer, adChoiceContainer, width);
                            adChoiceContainer.addView(adView);
                            mAdCoverRef = new WeakReference<>(adView);
                        }
                    }
                });
            }

            // Recorded only when an ad is loaded, so unregisterView can later find the container
            // and clear its listener.
            mAdViewRef = new WeakReference<ViewGroup>(originContainer);
        }
    }

    @Override
    public void unregisterView() {
        View view = mAdViewRef.get();
        if (view != null) {
            view.setOnClickListener(null);
            mAdViewRef.clear();
        }
    }

    /**
     * Copies the ad's title, description, icon URL and CTA text into CampaignData and builds
     * campaignList from it. Because onAdReady is called inside the try, an exception thrown by the
     * listener itself is also reported as a parse failure.
     */
    private void parseData() {
        try {
            CampaignData campaignData = new CampaignData();

            campaignData.title = mNativeAd.getAdTitle();
            campaignData.description = mNativeAd.getAdDescription();
            campaignData.imageUrl = mNativeAd.getAdIconUrl();
            // Campaign.fromInMobiNativeSdk reads the CTA text from buttonText.
            campaignData.buttonText = mNativeAd.getAdCtaText();

            campaignList = Campaign.fromInMobiNativeSdk(campaignData);

            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        } catch (Exception e) {
            if (mEngineListener != null) {
                mEngineListener.onEngineFailed(engineKey, "native ad parse failed");
            }
        }
    }

    /**
     * Releases everything tied to the current ad: the click listener, the SDK ad, the cover view
     * and the loader. Each step checks for null, so calling it with nothing loaded changes
     * nothing.
     */
    private void destroyPrevious() {
        unregisterView();
        if (mNativeAd != null) {
            Debug.d("AD_LOG_PL", "inmobi ad, destroy old one");
            mNativeAd.destroy();
            mNativeAd = null;
        }

        View adCoverView = mAdCoverRef.get();
        if (adCoverView != null) {
            ViewGroup parent = (ViewGroup) adCoverView.getParent();
            if (parent != null) {
                // This empties the whole ad-choice container, not only the cover view, so anything
                // else the caller put there is removed too.
                parent.removeAllViews();
                Debug.d("AD_LOG_PL", "clear inmobi ad cover container");
            }
            mAdCoverRef.clear();
        }

        mNativeAdLoader = null;//release loader
    }

    /**
     * Opens the landing page through the SDK and reports the click with the current campaign; with
     * no loaded ad, a tap is ignored.
     */
    private void handleAdClick() {
        if (mNativeAd != null) {
            mNativeAd.reportAdClickAndOpenLandingPage();
            if (mEngineListener != null) {
                mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
            }
        }
    }

    @Override
    public void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiNative nativeAd) {
        Context context = mContextRef.get();
        // Any of these leaves nothing to load: a lost context, a non-success status or a missing
        // ad object.
        if (context == null || status.getStatusCode() != InMobiAdRequestStatus.StatusCode.NO_ERROR || nativeAd == null) {
            reportAdRequestFailed(status);
            return;
        }

        // The returned ad gets this object as its ad listener before loading, so onAdLoadSucceeded
        // and onAdLoadFailed arrive here.
        nativeAd.setNativeAdListener(this);
        nativeAd.load(context);
    }

    private void reportAdRequestFailed(InMobiAdRequestStatus status) {
        String statusMessage = status.getMessage();
        Debug.d("AD_LOG_PL", "inmobi load failed with message: " + statusMessage);
        // Also clears any earlier ad, so after a failure isLoaded returns false.
        destroyPrevious();
        if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, statusMessage);
        }
    }

    @Override
    public void onAdLoadSucceeded(final InMobiNative nativeAd) {
        // The older ad and its views are torn down before the new one takes its place in
        // mNativeAd.
        destroyPrevious();
        mNativeAd = nativeAd;
        parseData();
    }

    @Override
    public void onAdLoadFailed(final InMobiNative nativeAd, InMobiAdRequestStatus adRequestStatus) {
        reportAdRequestFailed(adRequestStatus);
    }

    @Override
    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onAdFullScreenDismissed");
    }

    @Override
    public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onAdFullScreenWillDisplay");
    }

    @Override
    public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onAdFullScreenDisplayed");
        // A full-screen display is reported to the engine listener as a click on the current
        // campaign.
        if (mEngineListener != null) {
            mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
        }
    }

    @Override
    public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onUserWillLeaveApplication");
    }

    @Override
    public void onAdImpressed(InMobiNative nativeAd) {
        Debug.d("AD_LOG_PL", "inmobi onAdImpressed");
    }

    @Override
    public void onAdClicked(InMobiNative nativeAd) {
        Debug.d("AD_LOG_PL", "inmobi onAdClicked");
        // SDK-side clicks go through the base class's notifyAdClicked, while taps on the container
        // use the engine listener call in handleAdClick.
        notifyAdClicked();
    }

    @Override
    public void onMediaPlaybackComplete(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onMediaPlaybackComplete");
    }

    @Override
    public void onAdStatusChanged(InMobiNative inMobiNative) {
        Debug.d("AD_LOG_PL", "inmobi onAdStatusChanged");
    }
}
