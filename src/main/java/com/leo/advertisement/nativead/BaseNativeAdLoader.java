/*
 * Loads native ads one slot at a time through an engine picked by layout type, draws them into
 * containers the caller attaches, and reports each step to a NativeAdListener. loadAdInContext
 * registers a slot and a LoadCallback and either serves a cached result or asks the engine. On
 * success the callback runs handleLoadResult, which stores the result and sends it to
 * renderCampaign. Each render path runs on the main thread: it caches the result, checks the slot
 * is still registered and marks it prepared. It then draws into the attached container and calls
 * finishLoad, or reports onAdPrepared until attachContainer redraws it. Per-slot state lives in
 * maps keyed by AdSlot, and releaseEntity clears them.
 */
package com.leo.advertisement.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.leo.advertisement.AdCacheManager2;
import com.leo.advertisement.AdContent;
import com.leo.advertisement.AdData2;
import com.leo.advertisement.AdEngine;
import com.leo.advertisement.AdEngine.AdEngineListener;
import com.leo.advertisement.AdEngineFactory;
import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.ImageLoader;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.advertisement.render.RenderListener;
import com.leo.advertisement.util.DeviceUtil;
import com.leo.platformlib.business.request.Campaign;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the renderer, the load callback, the layout type, the slot for each load and
 * the click, show and release hooks; the protected boolean methods with defaults switch caching,
 * fallback content and image download on or off.
 */
public abstract class BaseNativeAdLoader implements RenderListener {

    /**
     * Only one listener serves every slot, and destroyAd clears it, so destroying any single slot
     * stops events for all the others too.
     */
    private NativeAdListener mListener;
    /**
     * Created on the first loadAdInContext; releaseEntity and recycleAd check it for null so they
     * also work before any load.
     */
    private AdEngine mAdapter;
    /**
     * Created by the first render path that downloads an image and then reused for every later
     * download.
     */
    private ImageLoader mImageLoader;

    /**
     * Render paths check membership here after their asynchronous steps, so a slot removed in the
     * meantime is recycled or destroyed instead of drawn; List.remove drops only the first match
     * if a slot was added twice.
     */
    private List<AdSlot> mAdEntities = new ArrayList();

    /**
     * Kept after recycleAd, so refreshView can draw the same result again when a container is
     * attached later.
     */
    private Map<AdSlot, AdResult> mCampaigns = new HashMap();
    private Map<AdSlot, AdEngineListener> mCallbacks = new HashMap();
    /**
     * Containers attached by the caller; a render path draws only when the slot has one here, and
     * otherwise reports onAdPrepared and waits for attachContainer.
     */
    private Map<AdSlot, ViewGroup> mParentsMap = new HashMap();
    /**
     * Renderer currently drawn for each slot; findEntityByView searches it in reverse to map a
     * renderer back to its slot.
     */
    private Map<AdSlot, NativeAdRenderer> mViewsMap = new HashMap();
    /**
     * Set to true once a render path passes the registration check; isReady reads it and
     * releaseEntity removes it.
     */
    private Map<AdSlot, Boolean> mPrepareStatus = new HashMap();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setListener(NativeAdListener listener) {
        mListener = listener;
    }

    /**
     * The engine is chosen only once, so a later change in getLayoutType has no effect on this
     * loader.
     */
    private void ensureAdapter() {
        if (mAdapter == null)
            mAdapter = AdEngineFactory.getEngine(getLayoutType());
    }

    /**
     * False by default, which turns off the cache lookup in loadAdInContext, the cache write in
     * preloadCampaign and the cache check in isReady.
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes, passed to cacheAd by preloadCampaign.
     */
    protected long getCacheTimeout() {
        return 30 * 60 * 1000;
    }

    /**
     * Priority and persistence flag handed to cacheAd together with the timeout.
     */
    protected int getCachePriority() {
        return 0;
    }

    protected boolean isPersistent() {
        return true;
    }

    private void requestAd(Context context, AdSlot adSlot, LoadCallback callback) {
        mAdapter.loadAd(context, adSlot, callback);
    }

    /**
     * Passes a null context straight through to the engine.
     */
    public AdSlot loadAd() {
        return loadAdInContext(null);
    }

    /**
     * Returns the slot the caller must use for every later call; on a cache hit this is the cached
     * entry's slot, not the one getPendingEntity gave. A cache hit renders at once without asking
     * the engine, so the callback never gets onAdSuccess, its stored slot and result stay null,
     * and a later onAdError does nothing.
     */
    public AdSlot loadAdInContext(Context context) {
        ensureAdapter();

        AdSlot slot = getPendingEntity();
        LoadCallback callback = createCallback();
        // Must happen before the engine can call back, because both callback methods read
        // loaderRef without a null check.
        callback.setOwner(this);

        if (isCacheEnabled()) {
            AdData2 adData = takeCachedAd(slot);
            if (adData != null) {
                slot = adData.slot;
                AdResult result = adData.result;
                mCampaigns.put(slot, result);
                mCallbacks.put(slot, callback);
                mAdEntities.add(slot);

                renderCampaign(slot, result);
                return slot;
            }
        }

        // The slot is registered before the request, so a result delivered during requestAd still
        // passes the isRegistered check in the render paths.
        mAdEntities.add(slot);
        mCallbacks.put(slot, callback);

        requestAd(context, slot, callback);

        return slot;
    }

    /**
     * Keyed only by position, e.g. position 3 gives "3", so two slots at the same position share
     * one cache entry.
     */
    private String getCacheKey(AdSlot slot) {
        return String.valueOf(slot.position);
    }

    /**
     * Any exception from the cache manager is printed and treated as a miss, so the caller falls
     * back to a network request.
     */
    public AdData2 takeCachedAd(AdSlot slot) {
        try {
            if (isCacheEnabled()) {
                String adKey = getCacheKey(slot);
                return AdCacheManager2.getInstance().getCachedAd(adKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * If a result is already stored the slot is drawn again at once with a new renderer from
     * createView; otherwise the container is used when the pending load finishes.
     */
    public void attachContainer(final AdSlot slot, ViewGroup viewGroup) {
        mParentsMap.put(slot, viewGroup);
        refreshView(slot);
    }

    private void refreshView(final AdSlot slot) {
        AdResult result = mCampaigns.get(slot);
        if (result == null) {
            return;
        }

        renderCampaign(slot, result);
    }

    // Chooses the rendering path from the campaign type.
    private void renderCampaign(AdSlot slot, AdResult result) {
        // Only adType 1 looks at the campaign type; every other adType, and any campaign type not
        // listed below, goes to renderWithImage.
        if (result.adType == 1) {
            Campaign campaign = result.campaign;
            int type = campaign.getType();
            if (type == 11 || type == 12) {
                renderTemplate(slot, result, campaign);
            } else if (type == 13) {
                renderVideo(slot, result);
            } else if (type == 14) {
                renderInteractive(slot, result, campaign);
            } else if (type == 15) {
                renderPreloadedImage(slot, result);
            } else if (type == 2) {
                renderNative(slot, result);
            } else if (type == 16) {
                renderImage(slot, result);
            } else {
                renderWithImage(slot, result);
            }
        } else {
            renderWithImage(slot, result);
        }
    }

    /**
     * Clears all per-slot maps but leaves mAdEntities to the caller. The renderer is released on
     * the main thread, and a stored result goes back to the engine through onAdFailed.
     */
    private void releaseEntity(AdSlot slot) {
        mPrepareStatus.remove(slot);
        final NativeAdRenderer view = mViewsMap.remove(slot);
        if (view != null) {
            MainThreads.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    view.release();
                }
            });
        }

        mParentsMap.remove(slot);
        mCallbacks.remove(slot);
        AdResult result = mCampaigns.remove(slot);

        if (mAdapter != null && result != null) {
            mAdapter.onAdFailed(slot, result);
        }
    }

    /**
     * With a null slot only the listener is cleared.
     */
    public void destroyAd(AdSlot slot) {
        if(slot != null) {
            releaseEntity(slot);
            mAdEntities.remove(slot);
        }
        setListener(null);
    }

    /**
     * releaseEntity does not change mAdEntities, so the loop can walk it directly; unlike
     * destroyAd this keeps the listener.
     */
    public void destroyAll() {
        for (AdSlot slot : mAdEntities) {
            releaseEntity(slot);
        }
        mAdEntities.clear();
    }

    public boolean removeCachedAd(AdSlot slot) {
        return AdCacheManager2.getInstance().removeCachedAd(slot);
    }

    /**
     * Hands the stored result back through onAdReady, plus onAdFailed for type 13, then empties
     * and detaches the container. mCampaigns keeps the result so a later attachContainer can draw
     * it again.
     */
    public void recycleAd(AdSlot slot) {
        if (mAdapter != null) {
            AdResult result = mCampaigns.get(slot);
            if (result != null) {
                mAdapter.onAdReady(slot, result);
            }
            // Also false for a null result, so a slot without a stored result skips this call.
            if (isVideoCampaign(result)) {
                mAdapter.onAdFailed(slot, result);
            }
        }
        if (slot != null) {
            ViewGroup parentView = mParentsMap.remove(slot);
            if (parentView != null) {
                parentView.removeAllViews();
            }
        }
    }

    private boolean isVideoCampaign(AdResult result) {
        return result != null && result.campaign != null && result.campaign.getType() == 13;
    }

    protected boolean isRegistered(AdSlot slot) {
        return mAdEntities.contains(slot);
    }

    /**
     * Shared pattern of the campaign render paths: on the main thread cache the result, recycle if
     * unregistered, mark prepared, then draw and finishLoad or report onAdPrepared; the template
     * and interactive paths bind with bindAd.
     */
    protected void renderTemplate(final AdSlot slot, final AdResult result, final Campaign campaign) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs before the registration check, so even a slot destroyed meanwhile has its
                // result cached.
                preloadCampaign(slot, result);
                if (!isRegistered(slot)) {
                    recycleAd(slot);
                    return;
                }

                mPrepareStatus.put(slot, true);
                ViewGroup container = mParentsMap.get(slot);
                if (container != null) {
                    NativeAdRenderer render = createView(slot);
                    render.renderByType(campaign.getType(), container, result.campaign, BaseNativeAdLoader.this);
                    mAdapter.bindAd(render.getAdView(), slot, result);
                    mViewsMap.put(slot, render);

                    finishLoad(slot);
                    return;
                }
                onAdPrepared(slot,result);
            }
        });
    }

    /**
     * Draws with no bitmap and registers the renderer's component and clickable views with the
     * engine instead of binding the whole view.
     */
    protected void renderNative(final AdSlot slot, final AdResult result) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                preloadCampaign(slot, result);
                if (!isRegistered(slot)) {
                    recycleAd(slot);
                    return;
                }

                mPrepareStatus.put(slot, true);
                ViewGroup container = mParentsMap.get(slot);
                if (container != null) {
                    NativeAdRenderer render = createView(slot);
                    render.renderCampaign(container, result.campaign, null, BaseNativeAdLoader.this);
                    mAdapter.renderAdComponents(render.getAdView(), render.getComponentViews(), render.getClickableComponents(), slot, result);
                    mViewsMap.put(slot, render);

                    finishLoad(slot);
                    return;
                }
                onAdPrepared(slot,result);
            }
        });
    }

    /**
     * If downloading is not allowed the ad is drawn with a null bitmap. If the download returns
     * null nothing happens, so the slot stays unprepared and the listener hears nothing.
     */
    protected void renderImage(final AdSlot slot, final AdResult result) {
        if (!isNativeAllowed()) {
            MainThreads.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onTemplateLoaded(slot, result, null);
                }
            });
            return;
        }

        if(mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }

        AdContent ad = result.extra;
        mImageLoader.load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(String imageUrl, final Bitmap bitmap) {
                if (bitmap != null) {
                    MainThreads.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onTemplateLoaded(slot, result, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Finishes renderImage on the main thread using the simplified renderer method and
     * component-level registration with the engine.
     */
    private void onTemplateLoaded(AdSlot slot, AdResult result, Bitmap bitmap) {
        preloadCampaign(slot, result);
        if (!isRegistered(slot)) {
            recycleAd(slot);
            return;
        }

        mPrepareStatus.put(slot, true);
        ViewGroup container = mParentsMap.get(slot);
        if (container != null) {
            NativeAdRenderer render = createView(slot);
            render.renderCampaignSimple(container, result.campaign, bitmap, BaseNativeAdLoader.this);
            mAdapter.renderAdComponents(render.getAdView(), render.getComponentViews(), render.getClickableComponents(), slot, result);
            mViewsMap.put(slot, render);

            finishLoad(slot);
            return;
        }

        onAdPrepared(slot, result);
    }

    /**
     * Unlike the other paths this one never calls preloadCampaign, so these results are not cached
     * here. An unregistered slot is destroyed, which also clears the listener, instead of being
     * recycled. It draws from result.extra and gives the engine the renderer's cover container.
     */
    protected void renderVideo(final AdSlot slot, final AdResult result) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(slot)) {
                    mPrepareStatus.put(slot, true);
                    ViewGroup container = mParentsMap.get(slot);
                    if (container != null) {
                        NativeAdRenderer render = createView(slot);
                        render.renderAdContentNoCover(container, result.extra, BaseNativeAdLoader.this);
                        mAdapter.renderAd(render.getAdView(), render.getCoverContainer(), slot, result);
                        mViewsMap.put(slot, render);

                        finishLoad(slot);
                        return;
                    }
                    onAdPrepared(slot, result);
                } else {
                    destroyAd(slot);
                }
            }
        });
    }

    /**
     * Binds the close button after bindAd, so the engine binding is in place before the close
     * control is wired.
     */
    protected void renderInteractive(final AdSlot slot, final AdResult result, final Campaign campaign) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                preloadCampaign(slot, result);
                if (!isRegistered(slot)) {
                    recycleAd(slot);
                    return;
                }

                mPrepareStatus.put(slot, true);
                ViewGroup container = mParentsMap.get(slot);
                if (container != null) {
                    NativeAdRenderer render = createView(slot);
                    render.renderFlurryCampaign(container, result.campaign, BaseNativeAdLoader.this);
                    mAdapter.bindAd(render.getAdView(), slot, result);
                    render.bindCloseButton();
                    mViewsMap.put(slot, render);

                    finishLoad(slot);
                    return;
                }

                onAdPrepared(slot, result);
            }
        });
    }

    /**
     * Same download rules as renderImage; the result goes to onVideoLoaded, which draws the
     * campaign with the image and a close button.
     */
    protected void renderPreloadedImage(final AdSlot slot, final AdResult result) {
        if (!isNativeAllowed()) {
            MainThreads.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onVideoLoaded(slot, result, null);
                }
            });
            return;
        }

        if(mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }

        AdContent ad = result.extra;
        mImageLoader.load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(String imageUrl, final Bitmap bitmap) {
                if (bitmap != null) {
                    MainThreads.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onVideoLoaded(slot, result, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws default content without touching mPrepareStatus or calling finishLoad. If the
     * container is null, or the image download returns null, nothing is drawn and bindAction never
     * runs.
     */
    protected void bindClickable(final AdSlot slot, final ViewGroup container, final AdContent content, final Runnable unbindAction, final Runnable bindAction) {
        if(mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }

        mImageLoader.load(content.getImageUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(String imageUrl, final Bitmap bitmap) {
                if (bitmap != null) {
                    MainThreads.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (container != null) {
                                NativeAdRenderer render = createView(slot);
                                render.renderAdContent(container, content, bitmap, BaseNativeAdLoader.this);
                                render.getAdView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (unbindAction != null) {
                                            unbindAction.run();
                                        }
                                    }
                                });
                                mViewsMap.put(slot, render);

                                if (bindAction != null) {
                                    bindAction.run();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void showAd(AdSlot slot, ViewGroup viewGroup) {
        attachAd(slot, viewGroup);
    }

    /**
     * With the default isBindable returning false, a click on this view always ends in
     * onBindFailed, which calls the listener's onAdRendered with a null result.
     */
    protected void attachAd(final AdSlot slot, final ViewGroup viewGroup) {
        final AdContent size = getDefaultSize();

        bindClickable(slot, viewGroup, size, new Runnable() {
            @Override
            public void run() {
                if (!isBindable(slot, size)) {
                    onBindFailed(slot);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                onAdBound(slot);
            }
        });
    }

    protected boolean isBindable(AdSlot slot, AdContent size) {
        return false;
    }

    protected void onAdBound(AdSlot slot) {

    }

    protected void onBindFailed(AdSlot slot) {
        if (mListener != null) {
            mListener.onAdRendered(slot, null);
        }
    }

    /**
     * Default render path: downloads the image from result.extra unless isNativeAllowed is false,
     * then draws on the main thread through onImageLoaded.
     */
    protected void renderWithImage(final AdSlot slot, final AdResult result) {
        if (!isNativeAllowed()) {
            MainThreads.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onImageLoaded(slot, result, null);
                }
            });
            return;
        }

        if(mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }

        AdContent ad = result.extra;
        mImageLoader.load(ad.getImageUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(String imageUrl, final Bitmap bitmap) {
                if (bitmap != null) {
                    MainThreads.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onImageLoaded(slot, result, bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws result.extra with the downloaded bitmap and binds the whole ad view to the engine.
     */
    private void onImageLoaded(AdSlot slot, AdResult result, Bitmap bitmap) {
        preloadCampaign(slot, result);
        if (!isRegistered(slot)) {
            recycleAd(slot);
            return;
        }

        mPrepareStatus.put(slot, true);
        ViewGroup container = mParentsMap.get(slot);
        if (container != null) {
            NativeAdRenderer render = createView(slot);
            render.renderAdContent(container, result.extra, bitmap, BaseNativeAdLoader.this);
            mAdapter.bindAd(render.getAdView(), slot, result);
            mViewsMap.put(slot, render);

            finishLoad(slot);
            return;
        }

        onAdPrepared(slot, result);
    }

    private void onVideoLoaded(AdSlot slot, AdResult result, Bitmap image) {
        preloadCampaign(slot, result);
        if (!isRegistered(slot)) {
            recycleAd(slot);
            return;
        }

        mPrepareStatus.put(slot, true);
        ViewGroup container = mParentsMap.get(slot);
        if (container != null) {
            NativeAdRenderer render = createView(slot);
            render.renderMoPubCampaign(container, result.campaign, image, BaseNativeAdLoader.this);
            mAdapter.bindAd(render.getAdView(), slot, result);

            render.bindCloseButton();
            mViewsMap.put(slot, render);

            finishLoad(slot);
            return;
        }

        onAdPrepared(slot,result);
    }

    /**
     * Stores the result under the position key only when caching is on and no entry exists for
     * that key, so the first result for a position stays until it is removed or expires;
     * exceptions are printed and ignored.
     */
    private void preloadCampaign(AdSlot slot, AdResult result) {
        try {
            String adKey = getCacheKey(slot);
            AdData2 cachedAd = AdCacheManager2.getInstance().getCachedAd(adKey);

            boolean contains = cachedAd != null;
            if (isCacheEnabled() && !contains) {
                AdData2 adData = new AdData2(slot, result);

                AdCacheManager2.getInstance().cacheAd(adKey, getCacheTimeout(), getCachePriority(), adData, isPersistent());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first slot mapped to an equal renderer, or null if the renderer
     * was never stored or was already removed.
     */
    private AdSlot findEntityByView(NativeAdRenderer view) {
        Iterator entries = mViewsMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (view.equals(entry.getValue())) {
                return (AdSlot) entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void onRendered(NativeAdRenderer view) {
        closeView(view);
    }

    private void closeView(NativeAdRenderer view) {
        // The listener is notified before destroyAd because destroyAd sets it to null. For an
        // unknown renderer the slot is null, so the listener gets a null slot and only the
        // renderer is released.
        AdSlot slot = findEntityByView(view);
        if (mListener != null) {
            mListener.onAdReleased(slot);
        }
        destroyAd(slot);

        if (slot != null) {
            view.release();
            onAdReleased(slot);
        } else {
            view.release();
        }
    }

    /**
     * Success needs code 0 and non-null extra and returns true so the callback keeps the pair for
     * clicks. On failure with fallback, an attached container gets default content through showAd,
     * otherwise the listener hears onAdFailed. Without fallback the engine is told, the slot is
     * unregistered and onAdDismissed fires.
     */
    private boolean handleLoadResult(final AdSlot slot, final AdResult result) {
        boolean requestAgain = false;
        AdContent ad = result.extra;
        if (result.code == 0 && ad != null) {
            onAdLoaded(slot, result);
            renderCampaign(slot, result);

            mCampaigns.put(slot, result);
            requestAgain = true;
        } else {
            Logger.log("native ad", "load native ad failed");
            if (isFallbackEnabled()) {
                ViewGroup viewGroup = mParentsMap.get(slot);
                if (viewGroup != null) {
                    showAd(slot, viewGroup);
                } else {
                    onAdFailed(slot);
                }
            } else {
                mAdapter.onAdFailed(slot, result);

                mAdEntities.remove(slot);
                onAdDismissed(slot);
            }
            requestAgain = false;
        }
        return requestAgain;
    }

    /**
     * False by default, so a failed load unregisters the slot instead of showing default content.
     */
    protected boolean isFallbackEnabled() {
        return false;
    }

    /**
     * Hook run before the result is rendered or stored.
     */
    protected void onAdLoaded(AdSlot slot, AdResult result) {

    }

    protected void onAdDismissed(AdSlot slot) {
        if (mListener != null) {
            mListener.onAdDismissed(slot);
        }
    }

    /**
     * Reached from LoadCallback.onAdError. When isEntityBound is true and the campaign is not type
     * 13 the slot is destroyed, which also clears the listener. The click is still reported to the
     * cache manager afterwards.
     */
    private void handleClick(AdSlot slot, AdResult result) {
        if (slot != null && result != null) {
            onCampaignReady(slot, result);
            if (mListener != null) {
                mListener.onAdRendered(slot, result);
            }
            if (isEntityBound() && !isVideoCampaign(result)) {
                destroyAd(slot);
                onAdReleased(slot);
            }
            String adKey = getCacheKey(slot);
            AdCacheManager2.getInstance().onNativeAdClick(adKey);
        }
    }

    /**
     * Called when the shown ad is clicked.
     */
    protected abstract void onCampaignReady(AdSlot slot, AdResult result);

    /**
     * mListener is read when the posted task runs, so a listener cleared in between receives
     * nothing.
     */
    protected void onAdPrepared(final AdSlot slot, final AdResult result) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.log("native ad", "onNativeAdPrepared, callback ref=" + mListener);
                if (mListener != null) {
                    mListener.onAdPrepared(slot, result);
                }
            }
        });
    }

    protected void onAdFailed(final AdSlot entity) {
        MainThreads.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailed(entity);
                }
            }
        });
    }

    /**
     * Runs only after a renderer has drawn into an attached container; it reports the show to the
     * cache manager under the position key and passes the container to the listener.
     */
    private void finishLoad(AdSlot slot) {
        onAdClicked(slot);

        String key = getCacheKey(slot);
        AdCacheManager2.getInstance().onNativeAdShow(key);

        if (mListener != null) {
            ViewGroup container = mParentsMap.get(slot);
            mListener.onAdShown(slot, container);
        }
    }

    /**
     * Called for every draw, so each redraw gets a fresh renderer that replaces the previous one
     * in mViewsMap.
     */
    protected abstract NativeAdRenderer createView(AdSlot slot);

    protected abstract LoadCallback createCallback();

    /**
     * Chooses the engine once in ensureAdapter; 0 makes isAvailable return false.
     */
    protected abstract int getLayoutType();

    /**
     * When true, a click on a non-video ad destroys its slot.
     */
    protected abstract boolean isEntityBound();

    protected abstract AdSlot getPendingEntity();

    /**
     * Needs three things: a cache entry when caching is on (a lookup exception is ignored and the
     * check passes), a valid nativeAd if the slot has one, and a true prepare flag. E.g. caching
     * off, rendered slot, no nativeAd gives true; a slot never rendered gives false.
     */
    public boolean isReady(AdSlot slot) {
        if (isCacheEnabled()) {
            try {
                String adKey = getCacheKey(slot);
                AdData2 adData = AdCacheManager2.getInstance().getCachedAd(adKey);
                if (adData == null) {
                    return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if(slot != null && slot.nativeAd != null && !slot.nativeAd.isValid()) {
            return false;
        }

        Boolean prepared = mPrepareStatus.get(slot);
        return prepared != null && prepared;
    }

    public boolean isActive(AdSlot entity) {
        return mAdEntities.contains(entity);
    }

    /**
     * False after recycleAd, which empties and detaches the container.
     */
    public boolean hasContent(AdSlot slot) {
        ViewGroup parent = mParentsMap.get(slot);
        return parent != null && parent.getChildCount() > 0;
    }

    /**
     * When false, every image path skips the download and renders with a null bitmap.
     */
    public boolean isNativeAllowed() {
        return true;
    }

    /**
     * Called when the ad has been put into its container and shown.
     */
    protected abstract void onAdClicked(AdSlot slot);

    protected abstract void onAdReleased(AdSlot slot);

    /**
     * True only when the network is available and the layout type is not 0.
     */
    public boolean isAvailable() {
        return !(!DeviceUtil.isNetworkAvailable(AppContext.getInstance())
                || getLayoutType() == 0);
    }

    /**
     * Content drawn by the attachAd fallback.
     */
    protected AdContent getDefaultSize() {
        return AdContent.getDefault();
    }

    public void onCleanup() {
    }

    /**
     * Engine listener that holds its loader only weakly; success is passed to handleLoadResult,
     * and the onAdError callback replays the last successful pair into handleClick.
     */
    public static class LoadCallback implements AdEngineListener {
        private AdSlot slot;
        private AdResult result;
        private WeakReference<BaseNativeAdLoader> loaderRef;

        public void setOwner(BaseNativeAdLoader owner) {
            loaderRef = new WeakReference(owner);
        }

        @Override
        public void onAdSuccess(AdSlot entity, AdResult result) {
            // If the loader has been garbage collected the result is dropped.
            BaseNativeAdLoader loader = loaderRef.get();
            if (loader != null
                    && loader.handleLoadResult(entity, result)) {
                this.slot = entity;
                this.result = result;
            }
        }

        // Reports a click on the last successfully loaded ad.
        @Override
        public void onAdError(AdContent ad, String error) {
            BaseNativeAdLoader loader = loaderRef.get();
            if (loader != null) {
                Logger.log("native ad", "native ad click");
                // Before any successful load the slot and result are null, and handleClick ignores
                // them.
                loader.handleClick(slot, result);
            }
        }
    }

}
