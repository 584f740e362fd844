/*
 * Binds ad data into a layout supplied by a subclass and shows the result in a container chosen by
 * the caller. The render methods store the container and listener, require a non-zero layout id
 * from getAdContentLayoutResourceId2, and inflate that layout fresh on every call. They then find
 * the title, description, icon, cover and call-to-action views by id, fill them, and let the
 * subclass react through onBindAdContent or onBindCampaign. The AdContent and Campaign paths
 * record the views they find in mComponentViews, keyed by NativeAdViewComponent. The AdMob, Flurry
 * and MoPub paths instead wrap the layout in that network's ad view and keep the wrapper as
 * mAdView. Callers read results through getAdView, getComponentViews and getCoverContainer, and
 * release empties the container.
 */
package com.leo.advertisement.render;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.leo.advertisement.AdContent;
import com.leo.advertisement.util.ImageLoader2;
import com.leo.advertisement.util.Logger;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.business.request.engine.flurry.LeoFlurryNativeAdView;
import com.leo.platformlib.business.request.engine.mopub.LeoMoPubNativeAdView;
import com.leo.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base View Renderer,所有的View Renderer都需要继承自这里
 */
public abstract class NativeAdRenderer implements View.OnClickListener {

    /**
     * 渲染广告中的回调通知
     */
    protected RenderListener mListener;

    /**
     * 渲染的广告内容的Layout
     */
    protected View mAdView;

    /**
     * 广告内容所在的容器
     */
    protected ViewGroup mContainer;

    /**
     * 封面容器, 由 ad_cover_container_stub 展开
     */
    protected ViewGroup mCoverContainer;

    /**
     * 图层集合
     */
    private Map<NativeAdViewComponent, View> mComponentViews = new HashMap<>();

    /**
     * 子类绑定 AdContent 的回调
     */
    protected void onBindAdContent(View adContentView, AdContent adContent) {
    }

    /**
     * 子类绑定 Campaign 的回调
     */
    protected void onBindCampaign(View adContentView, Campaign campaign) {
    }

    /**
     * 获取广告内容 Wrapper Layout resource id
     */
    protected int getAdContentLayoutResourceId2() {
        // The default of 0 means no layout. Every render method checks for 0 and throws
        // IllegalStateException before inflating, so a subclass must override this with a real
        // layout resource.
        return 0;
    }

    /**
     * 渲染 AdContent 广告
     */
    public void renderAdContent(ViewGroup container, AdContent adContent, Bitmap coverImg, RenderListener listener) {
        // Container and listener are stored first, so release and bindCloseButton can reach the
        // same container later. They are overwritten even when the layout check below throws.
        mContainer = container;
        mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        String title = adContent.getTitle();
        String description = adContent.getDescription();
        String iconUrl = adContent.getIconUrl();
        String coverImageUrl = adContent.getCoverUrl();
        String cta = adContent.getCallToAction();

        // Inflating with the container as root but attachToRoot false gives the root view layout
        // params generated by the container without adding it yet. Inflating afresh on each call
        // also makes the ViewStubs below available again, since a stub can be inflated only once
        // and then leaves the hierarchy.
        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        // mAdView is the ad_layout_wrapper child, not the inflated root. The lookups below search
        // under it, while the subclass hook and the container receive the root adLayout.
        mAdView = adLayout.findViewById(R.id.ad_layout_wrapper);

        TextView titleText = (TextView) mAdView.findViewById(R.id.ad_title);
        TextView descText = (TextView) mAdView.findViewById(R.id.ad_description);
        ImageView coverImage = null;
        // A layout may supply the cover as ad_cover_stub, which is inflated here and must yield an
        // ImageView, or as a plain ad_cover ImageView. If neither exists, coverImage stays null
        // and all cover work below is skipped.
        ViewStub coverStub = (ViewStub) mAdView.findViewById(R.id.ad_cover_stub);
        if (coverStub != null) {
            // 根据情况确定inflate cover stub
            coverImage = (ImageView) coverStub.inflate();
        } else {
            coverImage = (ImageView) mAdView.findViewById(R.id.ad_cover);
        }
        ImageView iconImage = (ImageView) mAdView.findViewById(R.id.ad_icon);
        TextView ctaText = (TextView) mAdView.findViewById(R.id.ad_action_button);

        // The map is cleared and refilled on every AdContent render, so it only holds views from
        // the latest layout. Views missing from the layout get no entry.
        mComponentViews.clear();
        if (titleText != null) {
            mComponentViews.put(NativeAdViewComponent.TITLE_VIEW, titleText);
        }
        if (descText != null) {
            mComponentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descText);
        }
        if (coverImage != null) {
            mComponentViews.put(NativeAdViewComponent.COVER_VIEW, coverImage);
        }
        if (iconImage != null) {
            mComponentViews.put(NativeAdViewComponent.ICON_VIEW, iconImage);
        }
        if (ctaText != null) {
            mComponentViews.put(NativeAdViewComponent.CTA_VIEW, ctaText);
        }

        // Title and description share space. With a null or empty description such as "", the
        // title may wrap to 2 lines and the description view is hidden. Otherwise the title is
        // held to 1 line to make room for the shown description.
        if (TextUtils.isEmpty(description)) {
            titleText.setMaxLines(2);
            if (descText != null)
                descText.setVisibility(View.GONE);
        } else {
            titleText.setMaxLines(1);
            if (descText != null)
                descText.setVisibility(View.VISIBLE);
        }

        titleText.setText(title);
        if (descText != null)
            descText.setText(description);

        ctaText.setText(cta);

        // A bitmap passed by the caller takes priority over the cover URL, so no load starts when
        // coverImg is non-null. Otherwise ImageLoader2 loads coverImageUrl into the view.
        if (coverImage != null) {
            if (coverImg != null) {
                coverImage.setImageBitmap(coverImg);
            } else {
                ImageLoader2.loadCover(coverImageUrl, coverImage);
            }
        }
        // When the URL is null or empty, the icon is hidden rather than left as an empty slot.
        // Otherwise it is set VISIBLE before loading, so the layout's own default visibility does
        // not matter.
        if (iconImage != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, iconImage);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // 子类绑定回调
        onBindAdContent(adLayout, adContent);

        // 添加到视图上显示
        container.removeAllViews();
        // The root adLayout, not mAdView, is added, so views in the layout outside
        // ad_layout_wrapper are shown as well.
        container.addView(adLayout);
    }


    /**
     * 渲染原生广告, 支持 Facebook MediaView 封面
     */
    public void renderCampaign(ViewGroup container, Campaign campaign, Bitmap coverImg, RenderListener listener) {
        // Same flow as renderAdContent, but the fields come from a Campaign: the app name fills
        // the title, the image URL the cover and the ad call the button.
        mContainer = container;
        mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        String title = campaign.getAppName();
        String description = campaign.getDescription();
        String iconUrl = campaign.getIconUrl();
        String coverImageUrl = campaign.getImageUrl();
        String cta = campaign.getAdCall();

        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        mAdView = adLayout.findViewById(R.id.ad_layout_wrapper);
        // The AdChoices container is looked up from the root, so it may sit outside
        // ad_layout_wrapper. When present it is exposed through the component map as
        // AD_CHOICE_CONTAINER.
        ViewGroup adChoiceContainer = (ViewGroup) adLayout.findViewById(R.id.ad_choice_container);

        TextView titleText = (TextView) mAdView.findViewById(R.id.ad_title);
        TextView descText = (TextView) mAdView.findViewById(R.id.ad_description);
        ImageView coverImage = null;
        MediaView mediaCover = null;
        // The Facebook media stub takes priority. If the layout has it, the ImageView branch is
        // skipped and coverImage stays null, so the bitmap and URL cover loading below does
        // nothing for this layout. The MediaView is set to autoplay, including on mobile data.
        ViewStub mediaStub = (ViewStub) mAdView.findViewById(R.id.ad_cover_facebook_media_stub);
        if (mediaStub != null) {
            mediaCover = (MediaView) mediaStub.inflate();
            mediaCover.setAutoplay(true);
            mediaCover.setAutoplayOnMobile(true);
        } else {
            // The fallback cover stub and ad_cover are searched from the root adLayout, while the
            // media stub was searched under mAdView.
            ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
            if (coverStub != null) {
                // 根据情况确定inflate cover stub
                coverImage = (ImageView) coverStub.inflate();
            } else {
                coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
            }
        }

        ImageView iconImage = (ImageView) mAdView.findViewById(R.id.ad_icon);
        TextView ctaText = (TextView) mAdView.findViewById(R.id.ad_action_button);

        mComponentViews.clear();
        mComponentViews.put(NativeAdViewComponent.TITLE_VIEW, titleText);
        if (descText != null) {
            mComponentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descText);
        }
        // COVER_VIEW gets either the MediaView or the ImageView, never both, because coverImage is
        // only assigned when no media stub exists. adjustCoverHeight sets the MediaView's height
        // once it has been laid out.
        if (mediaCover != null) {
            adjustCoverHeight(mediaCover);
            mComponentViews.put(NativeAdViewComponent.COVER_VIEW, mediaCover);
        }
        if (coverImage != null) {
            mComponentViews.put(NativeAdViewComponent.COVER_VIEW, coverImage);
        }
        if (iconImage != null) {
            mComponentViews.put(NativeAdViewComponent.ICON_VIEW, iconImage);
        }
        if (adChoiceContainer != null) {
            mComponentViews.put(NativeAdViewComponent.AD_CHOICE_CONTAINER, adChoiceContainer);
        }
        mComponentViews.put(NativeAdViewComponent.CTA_VIEW, ctaText);

        if (TextUtils.isEmpty(description)) {
            titleText.setMaxLines(2);
            if (descText != null)
                descText.setVisibility(View.GONE);
        } else {
            titleText.setMaxLines(1);
            if (descText != null)
                descText.setVisibility(View.VISIBLE);
        }

        titleText.setText(title);
        if (descText != null)
            descText.setText(description);

        ctaText.setText(cta);

        if (coverImage != null) {
            if (coverImg != null) {
                coverImage.setImageBitmap(coverImg);
            } else {
                ImageLoader2.loadCover(coverImageUrl, coverImage);
            }
        }
        if (iconImage != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, iconImage);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // 子类绑定回调
        onBindCampaign(adLayout, campaign);

        // 添加到视图上显示
        container.removeAllViews();
        container.addView(adLayout);

    }

    /**
     * 渲染原生广告简化版
     */
    public void renderCampaignSimple(ViewGroup container, Campaign campaign, Bitmap coverImg, RenderListener listener) {
        // Same as renderCampaign minus the Facebook MediaView branch. The cover is only ever an
        // ImageView from ad_cover_stub or ad_cover, both searched from the root layout.
        mContainer = container;
        mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        String title = campaign.getAppName();
        String description = campaign.getDescription();
        String iconUrl = campaign.getIconUrl();
        String coverImageUrl = campaign.getImageUrl();
        String cta = campaign.getAdCall();

        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        mAdView = adLayout.findViewById(R.id.ad_layout_wrapper);
        ViewGroup adChoiceContainer = (ViewGroup) adLayout.findViewById(R.id.ad_choice_container);

        TextView titleText = (TextView) mAdView.findViewById(R.id.ad_title);
        TextView descText = (TextView) mAdView.findViewById(R.id.ad_description);
        ImageView coverImage = null;
        ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
        if (coverStub != null) {
            // 根据情况确定inflate cover stub
            coverImage = (ImageView) coverStub.inflate();
        } else {
            coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
        }
        ImageView iconImage = (ImageView) mAdView.findViewById(R.id.ad_icon);
        TextView ctaText = (TextView) mAdView.findViewById(R.id.ad_action_button);

        mComponentViews.clear();
        mComponentViews.put(NativeAdViewComponent.TITLE_VIEW, titleText);
        if (descText != null) {
            mComponentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descText);
        }
        if (coverImage != null) {
            mComponentViews.put(NativeAdViewComponent.COVER_VIEW, coverImage);
        }
        if (iconImage != null) {
            mComponentViews.put(NativeAdViewComponent.ICON_VIEW, iconImage);
        }
        if (adChoiceContainer != null) {
            mComponentViews.put(NativeAdViewComponent.AD_CHOICE_CONTAINER, adChoiceContainer);
        }
        // Besides the views found under the wrapper, this path also maps the AdChoices container
        // when the layout has one; renderAdContent has no such entry.
        mComponentViews.put(NativeAdViewComponent.CTA_VIEW, ctaText);

        if (TextUtils.isEmpty(description)) {
            titleText.setMaxLines(2);
            if (descText != null)
                descText.setVisibility(View.GONE);
        } else {
            titleText.setMaxLines(1);
            if (descText != null)
                descText.setVisibility(View.VISIBLE);
        }

        titleText.setText(title);
        if (descText != null)
            descText.setText(description);

        ctaText.setText(cta);

        if (coverImage != null) {
            if (coverImg != null) {
                coverImage.setImageBitmap(coverImg);
            } else {
                ImageLoader2.loadCover(coverImageUrl, coverImage);
            }
        }
        if (iconImage != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, iconImage);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // 子类绑定回调
        onBindCampaign(adLayout, campaign);

        // 添加到视图上显示
        container.removeAllViews();
        container.addView(adLayout);

    }

    /**
     * AdMob的广告渲染, type 为 11 时是 App Install 广告, 为 12 时是 Content 广告
     */
    public void renderByType(int type, ViewGroup container, Campaign campaign, RenderListener listener) {
        // Unlike the direct render paths, nothing here touches mComponentViews. The asset views
        // are registered on the AdMob ad view instead.
        mContainer = container;
        mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        // Inflating with the container as root gives adLayout layout params, which the create
        // helpers read with getLayoutParams to size the wrapper.
        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);

        NativeAdView adMobAdLayout = null;
        // Type 11 builds a NativeAppInstallAdView and type 12 a NativeContentAdView. For any other
        // value no wrapper is built, the container is left as it was, and mAdView becomes null.
        if (11 == type) {
            adMobAdLayout = createAdMobAppInstallView(container, adLayout, campaign);
        } else if (12 == type) {
            adMobAdLayout = createAdMobContentView(container, adLayout, campaign);
        }

        // Here the hook runs after the helper has already put adLayout, inside its wrapper, into
        // the container. The direct render methods use the reverse order.
        onBindCampaign(adLayout, campaign);

        // mAdView is the AdMob wrapper, which contains the whole inflated layout, rather than the
        // ad_layout_wrapper child.
        mAdView = adMobAdLayout;
    }

    /**
     * 渲染不含封面图的 AdContent 广告, 封面容器由 ad_cover_container_stub 提供
     */
    public void renderAdContentNoCover(ViewGroup container, AdContent adContent, RenderListener listener) {
        // Binds only the title, description, icon and call-to-action. No cover is loaded, and
        // mComponentViews is neither cleared nor filled here.
        mContainer = container;
        mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        String title = adContent.getTitle();
        String description = adContent.getDescription();
        String iconUrl = adContent.getIconUrl();
        String cta = adContent.getCallToAction();

        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        mAdView = adLayout.findViewById(R.id.ad_layout_wrapper);

        TextView titleText = (TextView) mAdView.findViewById(R.id.ad_title);
        TextView descText = (TextView) mAdView.findViewById(R.id.ad_description);
        ImageView iconImage = (ImageView) mAdView.findViewById(R.id.ad_icon);
        // If the layout has ad_cover_container_stub, its inflated ViewGroup is kept in
        // mCoverContainer for the caller to fill via getCoverContainer. Otherwise mCoverContainer
        // keeps its previous value, which starts as null.
        ViewStub coverContainerStub = (ViewStub) mAdView.findViewById(R.id.ad_cover_container_stub);
        if (coverContainerStub != null) {
            mCoverContainer = (ViewGroup) coverContainerStub.inflate();
        }
        TextView ctaText = (TextView) mAdView.findViewById(R.id.ad_action_button);

        if (TextUtils.isEmpty(description)) {
            titleText.setMaxLines(2);
            if (descText != null)
                descText.setVisibility(View.GONE);
        } else {
            titleText.setMaxLines(1);
            if (descText != null)
                descText.setVisibility(View.VISIBLE);
        }

        titleText.setText(title);
        if (descText != null)
            descText.setText(description);

        ctaText.setText(cta);

        if (iconImage != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, iconImage);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // 子类绑定回调
        onBindAdContent(adLayout, adContent);

        // 添加到视图上显示
        container.removeAllViews();
        container.addView(adLayout);
    }


    /**
     * Flurry
     */
    public void renderFlurryCampaign(ViewGroup container, Campaign campaign, RenderListener listener) {
        // As in renderByType, a helper builds the LeoFlurryNativeAdView and also adds it to the
        // container. The subclass hook runs after that.
        this.mContainer = container;
        this.mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        LeoFlurryNativeAdView flurryAdLayout = createFlurryView(container, adLayout, campaign);

        onBindCampaign(adLayout, campaign);

        mAdView = flurryAdLayout;
    }

    /**
     * Mopub
     */
    public void renderMoPubCampaign(ViewGroup container, Campaign campaign, Bitmap coverImg, RenderListener listener) {
        // Same wrapper flow as the Flurry path, but the caller's coverImg is passed on so the
        // cover can be set without a load.
        this.mContainer = container;
        this.mListener = listener;

        int layoutRes = getAdContentLayoutResourceId2();
        if (layoutRes == 0) {
            throw new IllegalStateException("Must supply ad content layout resource id, " +
                    "remember override getAdContentLayoutResourceId() method.");
        }

        View adLayout = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        LeoMoPubNativeAdView moPubAdLayout = createMoPubView(container, adLayout, campaign, coverImg);

        onBindCampaign(adLayout, campaign);

        mAdView = moPubAdLayout;
    }

    /**
     * 获取渲染好的 view
     */
    public View getAdView() {
        // Null before any render and after release. Otherwise it is the ad_layout_wrapper view or
        // a network wrapper, depending on which render method ran last.
        return mAdView;
    }

    /**
     * 获取渲染好的 componentViews
     */
    public Map<NativeAdViewComponent, View> getComponentViews() {
        // Returns the field itself, not a copy, so its contents change when a later render clears
        // and refills it or when release clears it.
        return mComponentViews;
    }

    /**
     * 获取 coverContainer
     */
    public ViewGroup getCoverContainer() {
        // Set only by renderAdContentNoCover; release does not reset it.
        return mCoverContainer;
    }

    /**
     * 释放广告view
     */
    public void release() {
        // The null check turns a second call into a no-op. Only the container's children are
        // removed; the container itself stays where it is.
        if (null != mContainer) {
            mComponentViews.clear();
            mContainer.clearAnimation();
            mContainer.removeAllViews();
            mContainer = null;
            mAdView = null;
        }
    }

    /**
     * 返回需要自己绑定的 component List
     */
    public List<NativeAdViewComponent> getClickableComponents() {
        // A new list is built on each call, in the order CTA, title, icon, cover; description and
        // AdChoices are left out. Subclasses may override this to change the set.
        List<NativeAdViewComponent> list = new ArrayList<>();
        list.add(NativeAdViewComponent.CTA_VIEW);
        list.add(NativeAdViewComponent.TITLE_VIEW);
        list.add(NativeAdViewComponent.ICON_VIEW);
        list.add(NativeAdViewComponent.COVER_VIEW);
        return list;
    }

    /**
     * Adjust the height of the ads cover media dynamically (width / height = 1.9)
     */
    private void adjustCoverHeight(final View view) {
        // The real width is only known after layout, so the height is set from a global layout
        // listener rather than right away.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // The listener removes itself before resizing; otherwise the layout caused by
                // setLayoutParams would fire it again. removeOnGlobalLayoutListener exists from
                // API 16 (Jelly Bean), and older versions use the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int width = view.getWidth();
                int height = view.getHeight();
                Logger.log("native ad", "cover width=" + width + ", height=" + height);

                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The height follows a 1.9 width-to-height ratio, truncated to int. A width of
                // 1080 gives 1080 / 1.9 = 568.42, so the height becomes 568. The measured height
                // is only logged.
                params.height = (int) (width / 1.9);
                view.setLayoutParams(params);
            }
        });

    }

    /**
     * 创建 AdMob
     */
    private NativeAdView createAdMobAppInstallView(ViewGroup container, View adLayout, Campaign campaign) {
        // These are the params generated against the container during inflate. They size both the
        // inner FrameLayout params and the wrapper's own params in the container.
        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();

        TextView titleText = (TextView) adLayout.findViewById(R.id.ad_title);
        TextView descText = (TextView) adLayout.findViewById(R.id.ad_description);
        ImageView iconImage = (ImageView) adLayout.findViewById(R.id.ad_icon);

        ImageView coverImage = null;
        com.google.android.gms.ads.formats.MediaView admobCover = null;
        // An AdMob media stub replaces the ImageView cover. When it is present, coverImage stays
        // null, setImageView receives null, and the cover comes only through setMediaView.
        ViewStub admobStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_admob_media_stub);
        if (admobStub != null) {
            admobCover = (com.google.android.gms.ads.formats.MediaView) admobStub.inflate();
        } else {
            ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
            if (coverStub != null) {
                coverImage = (ImageView) coverStub.inflate();
            } else {
                coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
            }
        }
        TextView ctaText = (TextView) adLayout.findViewById(R.id.ad_action_button);

        NativeAppInstallAdView nativeAdViewAppInstall = new NativeAppInstallAdView(container.getContext());
        // The layout keeps its own width and height, centered inside the wrapper. Clipping is
        // turned off so children may draw outside the wrapper's bounds.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(lp.width, lp.height);
        fl.gravity = Gravity.CENTER;
        nativeAdViewAppInstall.setClipChildren(false);
        nativeAdViewAppInstall.addView(adLayout, fl);

        // These setters tell the AdMob NativeAppInstallAdView which child views show the headline,
        // body, call-to-action, image and icon assets.
        nativeAdViewAppInstall.setHeadlineView(titleText);
        nativeAdViewAppInstall.setBodyView(descText);
        nativeAdViewAppInstall.setCallToActionView(ctaText);

        nativeAdViewAppInstall.setImageView(coverImage);
        nativeAdViewAppInstall.setIconView(iconImage);

        titleText.setText(campaign.getAppName());
        if (descText != null) {
            descText.setText(campaign.getDescription());
        }
        if (ctaText != null) {
            ctaText.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");
        }

        // Images here come as Drawables already held by the Campaign, not as URLs. Without an
        // image drawable the cover keeps whatever the layout gives it, and without an icon
        // drawable the icon view is hidden.
        if (admobCover != null) {
            nativeAdViewAppInstall.setMediaView(admobCover);
            adjustCoverHeight(admobCover);
        } else if (campaign.getImage() != null && coverImage != null) {
            coverImage.setImageDrawable(campaign.getImage());
        }
        if (iconImage != null) {
            if (campaign.getIcon() != null) {
                iconImage.setImageDrawable(campaign.getIcon());
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        // The wrapper, not adLayout, is added to the container, reusing adLayout's params so it
        // takes the space the layout would have taken.
        container.removeAllViews();
        container.addView(nativeAdViewAppInstall, lp);

        return nativeAdViewAppInstall;
    }

    /**
     * Mirrors createAdMobAppInstallView but builds a NativeContentAdView, and registers the icon
     * view as the logo view.
     */
    private NativeAdView createAdMobContentView(ViewGroup container, View adLayout, Campaign campaign) {
        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();

        TextView titleText = (TextView) adLayout.findViewById(R.id.ad_title);
        TextView descText = (TextView) adLayout.findViewById(R.id.ad_description);
        ImageView iconImage = (ImageView) adLayout.findViewById(R.id.ad_icon);
        ImageView coverImage = null;
        com.google.android.gms.ads.formats.MediaView admobCover = null;
        ViewStub admobStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_admob_media_stub);
        if (admobStub != null) {
            admobCover = (com.google.android.gms.ads.formats.MediaView) admobStub.inflate();
        } else {
            ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
            if (coverStub != null) {
                coverImage = (ImageView) coverStub.inflate();
            } else {
                coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
            }
        }
        TextView ctaText = (TextView) adLayout.findViewById(R.id.ad_action_button);

        NativeContentAdView nativeAdViewContent = new NativeContentAdView(container.getContext());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(lp.width, lp.height);
        fl.gravity = Gravity.CENTER;
        nativeAdViewContent.setClipChildren(false);
        nativeAdViewContent.addView(adLayout, fl);

        nativeAdViewContent.setHeadlineView(titleText);
        nativeAdViewContent.setBodyView(descText);
        nativeAdViewContent.setCallToActionView(ctaText);

        nativeAdViewContent.setImageView(coverImage);
        nativeAdViewContent.setLogoView(iconImage);

        titleText.setText(campaign.getAppName());
        if (descText != null) {
            descText.setText(campaign.getDescription());
        }
        if (ctaText != null) {
            ctaText.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");
        }

        if (admobCover != null) {
            nativeAdViewContent.setMediaView(admobCover);
            adjustCoverHeight(admobCover);
        } else if (campaign.getImage() != null && coverImage != null) {
            coverImage.setImageDrawable(campaign.getImage());
        }
        if (iconImage != null) {
            if (campaign.getIcon() != null) {
                iconImage.setImageDrawable(campaign.getIcon());
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        container.removeAllViews();
        container.addView(nativeAdViewContent, lp);

        return nativeAdViewContent;
    }

    /**
     * Flurry ads wrapper
     */
    private LeoFlurryNativeAdView createFlurryView(ViewGroup container, View adLayout, Campaign campaign) {
        // The cover here is only an ImageView from ad_cover_stub or ad_cover; any media stub in
        // the layout is not inflated.
        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();

        TextView titleText = (TextView) adLayout.findViewById(R.id.ad_title);
        TextView descText = (TextView) adLayout.findViewById(R.id.ad_description);
        ImageView iconImage = (ImageView) adLayout.findViewById(R.id.ad_icon);
        TextView ctaText = (TextView) adLayout.findViewById(R.id.ad_action_button);
        ImageView coverImage = null;

        ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
        if (coverStub != null) {
            coverImage = (ImageView) coverStub.inflate();
        } else {
            coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
        }

        LeoFlurryNativeAdView nativeAdViewContent = new LeoFlurryNativeAdView(container.getContext());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(lp.width, lp.height);
        fl.gravity = Gravity.CENTER;
        nativeAdViewContent.setClipChildren(false);
        nativeAdViewContent.addView(adLayout, fl);

        // LeoFlurryNativeAdView receives each asset view through its own setters, in place of the
        // component map used by the direct render paths.
        nativeAdViewContent.setTitleView(titleText);
        nativeAdViewContent.setDescriptionView(descText);
        nativeAdViewContent.setIconView(iconImage);
        nativeAdViewContent.setCoverView(coverImage);
        nativeAdViewContent.setActionView(ctaText);

        titleText.setText(campaign.getAppName());
        if (descText != null)
            descText.setText(campaign.getDescription());
        if (ctaText != null)
            ctaText.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");

        if (campaign.getImage() != null && coverImage != null)
            coverImage.setImageDrawable(campaign.getImage());

        // The icon drawable is assigned even when it is null, which clears the image, and the
        // icon's visibility is never changed here.
        if (iconImage != null)
            iconImage.setImageDrawable(campaign.getIcon());

        container.removeAllViews();
        container.addView(nativeAdViewContent, lp);

        return nativeAdViewContent;

    }

    /**
     * 创建 MoPub ads
     */
    private LeoMoPubNativeAdView createMoPubView(ViewGroup container, View adLayout, Campaign campaign, Bitmap coverImg) {
        // Unlike the AdMob and Flurry builders, images are loaded from the Campaign's URLs through
        // ImageLoader2, as in renderCampaign, with the caller's bitmap taking priority for the
        // cover.
        ViewGroup.LayoutParams lp = adLayout.getLayoutParams();

        TextView titleText = (TextView) adLayout.findViewById(R.id.ad_title);
        TextView descText = (TextView) adLayout.findViewById(R.id.ad_description);
        ImageView iconImage = (ImageView) adLayout.findViewById(R.id.ad_icon);
        TextView ctaText = (TextView) adLayout.findViewById(R.id.ad_action_button);
        ImageView coverImage = null;

        ViewStub coverStub = (ViewStub) adLayout.findViewById(R.id.ad_cover_stub);
        if (coverStub != null) {
            coverImage = (ImageView) coverStub.inflate();
        } else {
            coverImage = (ImageView) adLayout.findViewById(R.id.ad_cover);
        }

        LeoMoPubNativeAdView nativeAdViewContent = new LeoMoPubNativeAdView(container.getContext());
        nativeAdViewContent.setClipChildren(false);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(lp.width, lp.height);
        fl.gravity = Gravity.CENTER;
        nativeAdViewContent.addView(adLayout, fl);

        nativeAdViewContent.setTitleView(titleText);
        nativeAdViewContent.setDescriptionView(descText);
        nativeAdViewContent.setIconView(iconImage);
        nativeAdViewContent.setCoverView(coverImage);
        nativeAdViewContent.setActionView(ctaText);

        titleText.setText(campaign.getAppName());
        if (descText != null) {
            descText.setText(campaign.getDescription());
        }
        if (ctaText != null) {
            ctaText.setText(campaign.getAdCall() != null ? campaign.getAdCall() : "");
        }

        // With no bitmap passed, the cover is loaded from campaign.getImageUrl(). A null
        // coverImage skips both branches.
        if (coverImage != null) {
            if (coverImg != null) {
                coverImage.setImageBitmap(coverImg);
            } else {
                ImageLoader2.loadCover(campaign.getImageUrl(), coverImage);
            }
        }
        // Same icon rule as the direct paths: hidden for a null or empty URL, made visible and
        // loaded otherwise.
        if (iconImage != null) {
            String iconUrl = campaign.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                iconImage.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, iconImage);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }

        container.removeAllViews();
        container.addView(nativeAdViewContent, lp);

        return nativeAdViewContent;

    }

    /**
     * 绑定关闭按钮的点击事件
     */
    public void bindCloseButton() {
        // Does anything only after a render method has set mContainer. The search covers
        // everything now shown in the container, and a layout without ad_close is skipped.
        if (mContainer != null) {
            View target = mContainer.findViewById(R.id.ad_close);
            if (target != null) {
                target.setOnClickListener(this);
            }
        }
    }

    /**
     * Empty by default. Subclasses override it to react to the close button that bindCloseButton
     * wires to this renderer.
     */
    @Override
    public void onClick(View v) {
    }
}
