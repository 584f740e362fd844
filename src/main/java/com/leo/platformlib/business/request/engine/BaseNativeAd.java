/*
 * Base for one native ad loaded from a single source. Subclasses implement loading, readiness and
 * release. This class holds the campaigns, the listener that receives click, ready and failure
 * events, and the data that decides whether the ad can still be reused. Validity combines the age
 * since construction, the number of recorded view registrations and whether a click was recorded.
 * An optional load timeout posts a delayed message to a handler, which calls back into this object
 * and reports failure through the listener.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.report.ReportQueue;
import com.leo.platformlib.entity.AdCachePolicy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class BaseNativeAd {

    /**
     * Message code the timeout handler reacts to; clearAdLoadTimeoutTask removes only messages
     * with this code.
     */
    private static final int TIMEOUT_MSG_ID = 0x102;

    public static final int MAX_SHOW_COUNT = 10;

    public String engineKey;

    protected NativeAdEngineListener mEngineListener;

    protected ReportQueue mHelper = ReportQueue.getInstance();

    protected String mSlot;

    protected String mReqId = "";

    protected List<Campaign> campaignList;

    private String objectAddress;

    /**
     * Starts as a reference to null, so get() returns null before loadAd(Context) supplies a
     * context, rather than the field itself being null.
     */
    protected WeakReference<Context> mContextRef = new WeakReference<Context>(null);

    /**
     * Set by recordAdClicked and never cleared here, so a clicked ad stays invalid for reuse.
     */
    private boolean mHasBeenClicked;
    /**
     * Construction time in milliseconds; the validity age is measured from here, not from the end
     * of loading.
     */
    private long mBirthTime;
    private long mCacheValidTime;
    private int mCacheValidImplTimes;
    /**
     * Incremented by recordAdImplOnce and compared against mCacheValidImplTimes in isValid.
     */
    private int mAdImplTimes = 0;

    private TimeoutHandler mAdLoadTimeoutHandler;
    private boolean mIsAdLoadOvertime = false;

    protected BaseNativeAd() {
        // Defaults used when the platform config has no cache policy: one hour, 1000 * 60 * 60 =
        // 3,600,000 ms, and three registrations.
        mCacheValidTime = 1000 * 60 * 60;
        mCacheValidImplTimes = 3;
        mBirthTime = System.currentTimeMillis();
        mAdImplTimes = 0;

        AdCachePolicy cachePolicy = LeoAdPlatform.getInstance().adConfig.getCachePolicy();
        if (cachePolicy != null) {
            // Policy minutes are converted to milliseconds; e.g. 30 minutes gives 1000 * 60 * 30 =
            // 1,800,000 ms.
            mCacheValidTime = 1000 * 60 * cachePolicy.getCacheValidMinutes();
            mCacheValidImplTimes = cachePolicy.getCacheValidImplTimes();
        }
    }

    public abstract void loadAd();

    /**
     * Stores the context weakly before delegating, so subclasses can read it from mContextRef
     * during loadAd().
     */
    public void loadAd(Context context) {
        mContextRef = new WeakReference<Context>(context);
        loadAd();
    }

    public abstract boolean isLoaded();

    public void registerView(ViewGroup nativeAdContainer, Campaign campaign) {
    }

    public void registerView(ViewGroup mediaView, ViewGroup nativeAdContainer, Campaign campaign) {
    }

    public void registerView(ViewGroup mediaView, ViewGroup iconImageContainer, ViewGroup nativeAdContainer, Campaign campaign) {
    }

    public void registerView(ViewGroup nativeAdContainer, Map<NativeAdViewComponent, View> viewMap, List<NativeAdViewComponent> clickableComponentList) {
    }

    public void unregisterView() {
    }

    public abstract void release();

    public void setEngineListener(NativeAdEngineListener listener) {
        mEngineListener = listener;
    }

    public List<Campaign> getData() {
        return campaignList;
    }

    /**
     * 将缓存中这一批广告做标记, 表示属于全局缓存
     */
    public void updateCampaignSymbolForCache() {
        if (campaignList != null) {
            for (Campaign campaign : campaignList) {
                campaign.setIsFromGlobalCache(true);
            }
        }
    }

    public void setReqId(String reqId) {
        mReqId = reqId;
    }

    public void setObjectAddress(String objectAddress) {
        this.objectAddress = objectAddress;
    }

    public String getObjectAddress() {
        return objectAddress;
    }

    public int getAdImplTimes() {
        return mAdImplTimes;
    }

    public void recordAdImplOnce() {
        mAdImplTimes++;
    }

    /**
     * The flag is set before the listener is notified, so a subclass checking isAdLoadTimeout can
     * recognise a late result. The flag is set even when no listener is attached.
     */
    protected void handleAdLoadTimeout() {
        mIsAdLoadOvertime = true;
        if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, "ad load timeout");
        }
    }

    protected boolean isAdLoadTimeout() {
        return mIsAdLoadOvertime;
    }

    /**
     * A period of zero or less starts no timer. The handler is created on first use. The
     * no-argument Handler constructor binds it to the calling thread's Looper, so the first call
     * must come from a thread that has one.
     */
    protected void startAdLoadTimeoutTask(long period) {
        if (period > 0) {
            if (mAdLoadTimeoutHandler == null) {
                mAdLoadTimeoutHandler = new TimeoutHandler(this);
            }

            // Reset so a new load attempt is not treated as already timed out.
            mIsAdLoadOvertime = false;
            mAdLoadTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG_ID, period);
        }
    }

    /**
     * Removes pending timeout messages; does nothing if no timer was ever started.
     */
    protected void clearAdLoadTimeoutTask() {
        if (mAdLoadTimeoutHandler != null) {
            mAdLoadTimeoutHandler.removeMessages(TIMEOUT_MSG_ID);
        }
    }

    /**
     * Records the click first, so the ad becomes invalid for reuse even when no listener is
     * attached.
     */
    protected void notifyAdClicked() {
        recordAdClicked();
        if (mEngineListener != null) {
            mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
        }
    }

    /**
     * 广告被点击, 这里主要还是为了缓存而使用的
     * 只要被点击过就算无效广告
     */
    public void recordAdClicked() {
        mHasBeenClicked = true;
    }

    /**
     * Looks only at the first child of the container. If that child is a NativeAdFlagLayout, all
     * of its children are removed; any other child is left untouched.
     */
    protected void removeUnlessView(ViewGroup aContainer) {
        if (0 < aContainer.getChildCount()) {
            View view = aContainer.getChildAt(0);
            if (view != null) {
                if (view instanceof NativeAdFlagLayout) {
                    ViewGroup nativeAdFlagLayout = (ViewGroup) view;
                    if (nativeAdFlagLayout.getChildCount() > 0) {
                        nativeAdFlagLayout.removeAllViews();
                    }
                }
            }
        }
    }

    /**
     * The first campaign is treated as the shown one; the result is null when the list is missing
     * or empty.
     */
    protected Campaign getCurrentCampaign() {
        Campaign campaign = null;
        if (campaignList != null && !campaignList.isEmpty()) {
            campaign = campaignList.get(0);
        }

        return campaign;
    }

    public void pause() {
    }

    public void resume() {
    }

    public String getSlotId() {
        return mSlot;
    }

    /**
     * All four conditions must hold. With the default limit of 3, after three registrations 3 < 3
     * is false, so the ad is invalid even if it is still loaded and young.
     */
    public boolean isValid() {
        boolean validTimeValid = isValidForTimeIntervalPolicy();
        boolean validTimesValid = mAdImplTimes < mCacheValidImplTimes;
        return isLoaded() && validTimeValid && validTimesValid && !mHasBeenClicked;
    }

    private boolean isValidForTimeIntervalPolicy() {
        return System.currentTimeMillis() - mBirthTime < mCacheValidTime;
    }

    public String getAdSimpleInfo() {
        Campaign showCampaign = getCurrentCampaign();
        String title = "empty campaign";
        if (showCampaign != null) {
            title = showCampaign.getAppName();
        }
        return "AdInfo:[slot name=" + mSlot + ", ad title=" + title;
    }

    /**
     * Static with a weak reference, so a pending delayed message does not keep the ad alive; if
     * the ad has been collected, the timeout is dropped.
     */
    private static class TimeoutHandler extends Handler {

        private WeakReference<BaseNativeAd> adRef;

        private TimeoutHandler(BaseNativeAd ad) {
            adRef = new WeakReference<>(ad);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            switch (msg.what) {
                case TIMEOUT_MSG_ID:
                    dispatchTimeout();
                    break;

                default:
                    break;
            }
        }

        private void dispatchTimeout() {
            BaseNativeAd ad = adRef.get();
            if (ad != null) {
                ad.handleAdLoadTimeout();
            }
        }
    }
}
