/*
 * Fills an ad layout inside a container view with one campaign's title, description,
 * call-to-action text, icon and cover, and then registers the resulting root view with an
 * MNativeAd. renderAd picks the binding path from the campaign's integer type and stores the
 * result in adRootView. registerNativeAd reads adRootView and componentViews, so it must come
 * after renderAd, and it does nothing if no render has set a root view. Types 11 and 12 move the
 * whole container into an AdMob ad view, 14 and 15 move it into Flurry or MoPub wrapper views,
 * types 2 and 16 fill componentViews for per-component registration, and type 13 and all other
 * types bind the plain layout in place.
 */
package com.leo.wifi.ad;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.leo.advertisement.util.ImageLoader2;
import com.leo.advertisement.util.Logger;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.business.request.engine.flurry.LeoFlurryNativeAdView;
import com.leo.platformlib.business.request.engine.mopub.LeoMoPubNativeAdView;
import com.leo.wifi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdRenderer {
    /**
     * View searched for the ad ids. For types 11, 12, 14 and 15 this same view is detached from
     * its parent and placed inside a newly created wrapper view.
     */
    private ViewGroup container;
    /**
     * Set by whichever bind or create path renderAd last took: the ad_layout_wrapper view, or the
     * wrapper that now holds the container. It stays null until a render, which turns
     * registerNativeAd into a no-op.
     */
    private View adRootView;
    /**
     * Maps ad components to the views that show them. The standard, Facebook and choice paths
     * clear and refill it; registerNativeAd hands it to the ad only for types 2 and 16.
     */
    private Map<NativeAdViewComponent, View> componentViews = new HashMap<>();
    /**
     * Holds the view inflated from ad_cover_container_stub. A ViewStub leaves the hierarchy once
     * inflated, so on later renders the stub lookup returns null and this field keeps the
     * reference from the first inflate.
     */
    private ViewGroup coverContainer;
    /**
     * Cached for the same reason: the Facebook media stub inflates only once, so later Facebook
     * renders reuse this view instead of falling back to the plain ImageView cover.
     */
    private MediaView facebookMediaView;

    public NativeAdRenderer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Registers the rendered views with the ad so it can track impressions and clicks. The ad must
     * already have been bound by renderAd with a campaign of the same type.
     */
    public void registerNativeAd(Campaign cm, MNativeAd mAd) {
        if (adRootView == null) {
            return;
        }
        int type = cm.getType();
        // Types 2 and 16 are kept apart because their bind paths filled componentViews; every
        // other type registers whole view groups.
        if (type != 2 && type != 16) {
            // AdMob、Flurry、MoPub 的包装View直接注册
            if (type == 11 ||
                    type == 12 ||
                    type == 14 ||
                    type == 15
            ) {
                // For these types adRootView is the wrapper built by renderAd, with its headline,
                // body, icon and cover views already assigned, so the wrapper alone is enough.
                mAd.registerView((ViewGroup) adRootView, cm);
                return;
            }
            //常规注册
            ViewGroup adContainer = (ViewGroup) adRootView;
            // Plain path, used for type 13 and any unlisted type: adRootView is ad_layout_wrapper,
            // and the inner ad_layout must be found in it or registration is skipped.
            ViewGroup adLayout = (ViewGroup) adContainer.findViewById(R.id.ad_layout);
            if (adLayout != null && adContainer != null) {
                Logger.log("native ad", "max ad registerView");
                mAd.registerView(adContainer, adLayout, cm);
            }
        } else {
            ViewGroup adLayout = (ViewGroup) adRootView.findViewById(R.id.ad_layout);
            if (adLayout != null) {
                Logger.log("native ad", "max ad registerView");
                // Passes the component map built during rendering and the four components that
                // should react to clicks.
                mAd.registerView(adLayout, componentViews, getClickableComponents());
            }
        }
    }


    /**
     * Dispatches on the campaign type. For example, type 12 builds an AdMob content view, type 16
     * the choice layout, and a type such as 3 falls through to the standard binding. Null cover
     * bitmaps are passed, so covers load from their URLs.
     */
    public void renderAd(Campaign cm) {
        if (container == null) {
            return;
        }
        int type = cm.getType();
        if (type == 11 ||
                type == 12) {
            createAdmobView(type, cm);
        } else if (type == 13) {
            bindBannerView(cm);
        } else if (type == 14) {
            bindFlurryView(cm);
        } else if (type == 15) {
            bindMoPubView(cm, null);
        } else if (type == 2) {
            bindFacebookView(cm, null);
        } else if (type == 16) {
            bindChoiceView(cm, null);
        } else {
            bindStandardView(cm, null);
        }

    }

    /**
     * Binds the plain layout found at ad_layout_wrapper. A non-null coverBitmap is shown directly
     * and skips loading the cover from the campaign's image URL.
     */
    public void bindStandardView(Campaign cm, Bitmap coverBitmap) {
        String title = cm.getAppName();
        String desc = cm.getDescription();
        String adIcon = cm.getIconUrl();
        String adImage = cm.getImageUrl();
        String actionText = cm.getAdCall();

        adRootView = container.findViewById(R.id.ad_layout_wrapper);
        TextView titleView = (TextView) adRootView.findViewById(R.id.ad_title);
        TextView descView = (TextView) adRootView.findViewById(R.id.ad_description);
        ImageView coverView = null;
        // The cover stub exists only until its first inflate; on a later render the stub is gone
        // from the hierarchy, so the lookup falls back to R.id.ad_cover.
        ViewStub coverViewStub = (ViewStub) adRootView.findViewById(R.id.ad_cover_stub);
        if (coverViewStub != null) {
            coverView = (ImageView) coverViewStub.inflate();
        } else {
            coverView = (ImageView) adRootView.findViewById(R.id.ad_cover);
        }
        ImageView iconView = (ImageView) adRootView.findViewById(R.id.ad_icon);
        TextView okBtn = (TextView) adRootView.findViewById(R.id.ad_action_button);

        // Cleared first so entries from an earlier render, such as the AD_CHOICE_CONTAINER set by
        // the Facebook path, do not reach the next registration.
        componentViews.clear();
        if (titleView != null) {
            componentViews.put(NativeAdViewComponent.TITLE_VIEW, titleView);
        }
        if (descView != null) {
            componentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descView);
        }
        if (coverView != null) {
            componentViews.put(NativeAdViewComponent.COVER_VIEW, coverView);
        }
        if (iconView != null) {
            componentViews.put(NativeAdViewComponent.ICON_VIEW, iconView);
        }
        if (okBtn != null) {
            componentViews.put(NativeAdViewComponent.CTA_VIEW, okBtn);
        }

        // With no description the title may use two lines and the description view is hidden; with
        // one, the title is cut to one line. titleView and okBtn are used without null checks, so
        // the layout must contain ad_title and ad_action_button.
        if (TextUtils.isEmpty(desc)) {
            titleView.setMaxLines(2);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        } else {
            titleView.setMaxLines(1);
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
            }
        }

        titleView.setText(title);

        if (descView != null) {
            descView.setText(desc);
        }
        okBtn.setText(actionText);

        if (coverView != null) {
            if (coverBitmap != null) {
                coverView.setImageBitmap(coverBitmap);
            } else {
                // Only reached when no bitmap was handed in, as on every call from renderAd.
                ImageLoader2.loadImage(adImage, coverView);
            }
        }

        if (iconView != null) {
            // An empty or null icon URL hides the icon view rather than leaving a blank image
            // slot.
            if (!TextUtils.isEmpty(adIcon)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(adIcon, iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Facebook binding: prefers a Facebook MediaView for the cover, then the cached one, and only
     * then a plain ImageView. The ad choice container is looked up in container, not in
     * adRootView, so it may lie outside the wrapper.
     */
    public void bindFacebookView(Campaign cm, Bitmap coverBitmap) {
        String title = cm.getAppName();
        String desc = cm.getDescription();
        String adIcon = cm.getIconUrl();
        String adImage = cm.getImageUrl();
        String actionText = cm.getAdCall();

        adRootView = container.findViewById(R.id.ad_layout_wrapper);
        ViewGroup adChoiceContainer = (ViewGroup) container.findViewById(R.id.ad_choice_container);
        TextView titleView = (TextView) adRootView.findViewById(R.id.ad_title);
        TextView descView = (TextView) adRootView.findViewById(R.id.ad_description);
        ImageView coverView = null;
        MediaView facebookCover = null;
        ViewStub adMediaViewStub = (ViewStub) adRootView.findViewById(R.id.ad_cover_facebook_media_stub);
        // The first render inflates the media stub and caches the view; later renders find no stub
        // and reuse the cache. Only when neither exists does the ImageView cover get used.
        if (adMediaViewStub != null) {
            facebookCover = (MediaView) adMediaViewStub.inflate();
            facebookMediaView = facebookCover;
            // Autoplay is set once, at inflate time; the cached view keeps these settings on
            // reuse.
            facebookCover.setAutoplay(true);
            facebookCover.setAutoplayOnMobile(true);
        } else if (facebookMediaView != null) {
            facebookCover = facebookMediaView;
        } else {
            ViewStub coverViewStub = (ViewStub) adRootView.findViewById(R.id.ad_cover_stub);
            if (coverViewStub != null) {
                coverView = (ImageView) coverViewStub.inflate();
            } else {
                coverView = (ImageView) adRootView.findViewById(R.id.ad_cover);
            }
        }
        ImageView iconView = (ImageView) adRootView.findViewById(R.id.ad_icon);
        TextView okBtn = (TextView) adRootView.findViewById(R.id.ad_action_button);
        componentViews.clear();
        // Title and call-to-action go into the map without null checks, unlike the optional
        // description, icon and ad choice views.
        componentViews.put(NativeAdViewComponent.TITLE_VIEW, titleView);
        if (descView != null) {
            componentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descView);
        }
        if (facebookCover != null) {
            // 适配高宽比
            adjustCoverHeight(facebookCover);
            componentViews.put(NativeAdViewComponent.COVER_VIEW, facebookCover);
        }
        if (coverView != null) {
            // At most one cover view is non-null here, since coverView is only assigned when no
            // media view exists, so COVER_VIEW is never overwritten by the other.
            componentViews.put(NativeAdViewComponent.COVER_VIEW, coverView);
        }
        if (iconView != null) {
            componentViews.put(NativeAdViewComponent.ICON_VIEW, iconView);
        }
        if (adChoiceContainer != null) {
            componentViews.put(NativeAdViewComponent.AD_CHOICE_CONTAINER, adChoiceContainer);
        }
        componentViews.put(NativeAdViewComponent.CTA_VIEW, okBtn);
        if (TextUtils.isEmpty(desc)) {
            titleView.setMaxLines(2);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        } else {
            titleView.setMaxLines(1);
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
            }
        }

        titleView.setText(title);

        if (descView != null) {
            descView.setText(desc);
        }
        okBtn.setText(actionText);

        if (coverView != null) {
            // coverBitmap only affects the ImageView fallback; the Facebook media view gets no
            // image from this method.
            if (coverBitmap != null) {
                coverView.setImageBitmap(coverBitmap);
            } else {
                ImageLoader2.loadImage(adImage, coverView);
            }
        }

        if (iconView != null) {
            if (!TextUtils.isEmpty(adIcon)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(adIcon, iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same binding as the standard path, plus the ad choice container taken from container. Title
     * and call-to-action are always put into the component map for the registration of type 16.
     */
    public void bindChoiceView(Campaign cm, Bitmap coverBitmap) {
        String title = cm.getAppName();
        String desc = cm.getDescription();
        String adIcon = cm.getIconUrl();
        String adImage = cm.getImageUrl();
        String actionText = cm.getAdCall();

        adRootView = container.findViewById(R.id.ad_layout_wrapper);
        ViewGroup adChoiceContainer = (ViewGroup) container.findViewById(R.id.ad_choice_container);
        TextView titleView = (TextView) adRootView.findViewById(R.id.ad_title);
        TextView descView = (TextView) adRootView.findViewById(R.id.ad_description);
        ImageView coverView = null;
        ViewStub coverViewStub = (ViewStub) adRootView.findViewById(R.id.ad_cover_stub);
        if (coverViewStub != null) {
            coverView = (ImageView) coverViewStub.inflate();
        } else {
            coverView = (ImageView) adRootView.findViewById(R.id.ad_cover);
        }
        ImageView iconView = (ImageView) adRootView.findViewById(R.id.ad_icon);
        TextView okBtn = (TextView) adRootView.findViewById(R.id.ad_action_button);
        componentViews.clear();
        componentViews.put(NativeAdViewComponent.TITLE_VIEW, titleView);
        if (descView != null) {
            componentViews.put(NativeAdViewComponent.DESCRIPTION_VIEW, descView);
        }
        if (coverView != null) {
            componentViews.put(NativeAdViewComponent.COVER_VIEW, coverView);
        }
        if (iconView != null) {
            componentViews.put(NativeAdViewComponent.ICON_VIEW, iconView);
        }
        if (adChoiceContainer != null) {
            componentViews.put(NativeAdViewComponent.AD_CHOICE_CONTAINER, adChoiceContainer);
        }
        componentViews.put(NativeAdViewComponent.CTA_VIEW, okBtn);
        if (TextUtils.isEmpty(desc)) {
            titleView.setMaxLines(2);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        } else {
            titleView.setMaxLines(1);
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
            }
        }

        titleView.setText(title);

        if (descView != null) {
            descView.setText(desc);
        }
        okBtn.setText(actionText);

        if (coverView != null) {
            if (coverBitmap != null) {
                coverView.setImageBitmap(coverBitmap);
            } else {
                ImageLoader2.loadImage(adImage, coverView);
            }
        }

        if (iconView != null) {
            if (!TextUtils.isEmpty(adIcon)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(adIcon, iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Type 11 builds an app-install view and 12 a content view; any other value leaves adRootView
     * as it was.
     */
    public void createAdmobView(int type, Campaign cm) {
        if (11 == type) {
            adRootView = createAppInstallView(container, cm);
        } else if (12 == type) {
            adRootView = createContentView(container, cm);
        }

    }


    /**
     * Banner binding fills only the title, description, icon and action text. It loads no cover
     * image and leaves componentViews untouched, since type 13 registers through the plain
     * view-group path.
     */
    public void bindBannerView(Campaign cm) {
        String title = cm.getAppName();
        String desc = cm.getDescription();
        String adIcon = cm.getIconUrl();
        String actionText = cm.getAdCall();

        adRootView = container.findViewById(R.id.ad_layout_wrapper);
        TextView titleView = (TextView) adRootView.findViewById(R.id.ad_title);
        TextView descView = (TextView) adRootView.findViewById(R.id.ad_description);
        ImageView iconView = (ImageView) adRootView.findViewById(R.id.ad_icon);
        ViewStub coverViewStub = (ViewStub) adRootView.findViewById(R.id.ad_cover_container_stub);
        // Inflated only on the first banner render; after that the stub is gone and coverContainer
        // keeps the earlier view.
        if (coverViewStub != null) {
            coverContainer = (ViewGroup) coverViewStub.inflate();
        }
        TextView okBtn = (TextView) adRootView.findViewById(R.id.ad_action_button);

        if (TextUtils.isEmpty(desc)) {
            titleView.setMaxLines(2);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }
        } else {
            titleView.setMaxLines(1);
            if (descView != null) {
                descView.setVisibility(View.VISIBLE);
            }
        }

        titleView.setText(title);

        if (descView != null) {
            descView.setText(desc);
        }
        okBtn.setText(actionText);

        if (iconView != null) {
            if (!TextUtils.isEmpty(adIcon)) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(adIcon, iconView);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void bindFlurryView(Campaign cm) {
        // The Flurry wrapper takes the place of adRootView; the container itself now sits inside
        // it.
        adRootView = createFlurryView(container, cm);
    }

    /**
     * Builds a new list on each call with the call-to-action, title, icon and cover. Description
     * and ad choice views are left out, so they are not listed as clickable.
     */
    public List<NativeAdViewComponent> getClickableComponents() {
        List<NativeAdViewComponent> clickableComponents = new ArrayList<>();
        clickableComponents.add(NativeAdViewComponent.CTA_VIEW);
        clickableComponents.add(NativeAdViewComponent.TITLE_VIEW);
        clickableComponents.add(NativeAdViewComponent.ICON_VIEW);
        clickableComponents.add(NativeAdViewComponent.COVER_VIEW);
        return clickableComponents;
    }


    public void bindMoPubView(Campaign cm, Bitmap coverBitmap) {
        // Passes the bitmap on; renderAd always gives null, so the cover loads from the campaign's
        // image URL.
        adRootView = createMoPubView(container, cm, coverBitmap);
    }


    /**
     * 布局完成后按宽度调整封面高度，宽高比为1.9
     */
    private void adjustCoverHeight(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so the height is set once per
                // added listener. The older removal call is used below API 16, where the newer one
                // does not exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = view.getWidth();
                int height = view.getHeight();
                Logger.log("native ad", "cover width=" + width + ", height=" + height);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Height comes from the laid-out width; for example a width of 1080 gives 1080 /
                // 1.9 = 568.4, cut to 568. The measured height is read only for the log line.
                int parentHeight = (int) (width / 1.9);
                params.height = parentHeight;
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * A view can have only one parent, and addView throws if the view still has one, so each
     * wrapper path detaches the container before adding it.
     */
    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * adView, which here is the whole container, is moved into a new NativeAppInstallAdView.
     * Any wrapper from an earlier render is detached from adView first, so the container can be
     * rendered again. If the AdMob media stub exists, the image view stays null and the media view shows
     * the cover.
     */
    private NativeAdView createAppInstallView(View adView, Campaign cm) {
        // The media view and the image view are exclusive: the AdMob media stub wins, and the
        // image view is only looked up when that stub is absent.
        com.google.android.gms.ads.formats.MediaView mediaView = null;
        ImageView imageView = null;
        TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_description);
        ImageView iconView = (ImageView) adView.findViewById(R.id.ad_icon);
        ViewStub adMediaViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_admob_media_stub);
        if (adMediaViewStub != null) {
            mediaView = (com.google.android.gms.ads.formats.MediaView) adMediaViewStub.inflate();
        } else {
            ViewStub adImageViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_stub);
            if (adImageViewStub != null) {
                imageView = (ImageView) adImageViewStub.inflate();
            } else {
                imageView = (ImageView) adView.findViewById(R.id.ad_cover);
            }
        }
        TextView okView = (TextView) adView.findViewById(R.id.ad_action_button);

        // A fresh wrapper is created on each call and returned to be stored as adRootView.
        NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(adView.getContext());

        // 把原始布局放在广告容器中
        ViewGroup.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) adContainerLayoutParams).gravity = Gravity.CENTER;
        nativeAppInstallAdView.setClipChildren(false);
        detachFromParent(adView);
        // Added full width and wrapping its content height, centred in the wrapper; clipping is
        // off so children may draw outside the wrapper's bounds.
        nativeAppInstallAdView.addView(adView, adContainerLayoutParams);

        nativeAppInstallAdView.setHeadlineView(titleView);
        nativeAppInstallAdView.setBodyView(bodyView);
        nativeAppInstallAdView.setCallToActionView(okView);
        // imageView is null whenever the media view was inflated, so only one cover view is
        // assigned to the ad.
        nativeAppInstallAdView.setImageView(imageView);
        nativeAppInstallAdView.setIconView(iconView);


        titleView.setText(cm.getAppName());
        if (bodyView != null) {
            bodyView.setText(cm.getDescription());
        }
        if (okView != null) {
            // A null call-to-action text is shown as an empty string.
            okView.setText(cm.getAdCall() != null ? cm.getAdCall() : "");
        }

        if (mediaView != null) {
            nativeAppInstallAdView.setMediaView(mediaView);
            // The media view gets the same width-based height rule as the Facebook cover.
            adjustCoverHeight(mediaView);
        } else if (cm.getImage() != null && imageView != null) {
            // Images come as drawables from the campaign, not from URLs, so nothing is loaded
            // asynchronously on this path.
            imageView.setImageDrawable(cm.getImage());
        }

        if (iconView != null) {
            if (cm.getIcon() != null) {
                iconView.setImageDrawable(cm.getIcon());
            } else {
                // A missing icon drawable hides the icon view.
                iconView.setVisibility(View.GONE);
            }
        }

        return nativeAppInstallAdView;
    }

    /**
     * Builds the AdMob content ad view the same way as the app-install view, but assigns the icon
     * slot as the ad's logo view. The container is detached and moved into the new wrapper, which
     * is returned.
     */
    private NativeAdView createContentView(View adView, Campaign cm) {
        com.google.android.gms.ads.formats.MediaView mediaView = null;
        ImageView imageView = null;
        TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_description);
        ImageView logoView = (ImageView) adView.findViewById(R.id.ad_icon);
        ViewStub adMediaViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_admob_media_stub);
        if (adMediaViewStub != null) {
            mediaView = (com.google.android.gms.ads.formats.MediaView) adMediaViewStub.inflate();
        } else {
            ViewStub adImageViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_stub);
            if (adImageViewStub != null) {
                imageView = (ImageView) adImageViewStub.inflate();
            } else {
                imageView = (ImageView) adView.findViewById(R.id.ad_cover);
            }
        }
        TextView okBtn = (TextView) adView.findViewById(R.id.ad_action_button);

        NativeContentAdView nativeContentAdView = new NativeContentAdView(adView.getContext());

        //把原始布局放在广告容器中
        ViewGroup.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) adContainerLayoutParams).gravity = Gravity.CENTER;
        // Detaching first also frees the container from a wrapper built by an earlier render, so
        // the same container can be bound again.
        nativeContentAdView.setClipChildren(false);
        detachFromParent(adView);
        nativeContentAdView.addView(adView, adContainerLayoutParams);

        nativeContentAdView.setHeadlineView(titleView);
        nativeContentAdView.setBodyView(bodyView);
        nativeContentAdView.setCallToActionView(okBtn);
        nativeContentAdView.setImageView(imageView);
        nativeContentAdView.setLogoView(logoView);


        titleView.setText(cm.getAppName());
        if (bodyView != null) {
            bodyView.setText(cm.getDescription());
        }
        if (okBtn != null) {
            okBtn.setText(cm.getAdCall() != null ? cm.getAdCall() : "");
        }

        if (mediaView != null) {
            nativeContentAdView.setMediaView(mediaView);
            adjustCoverHeight(mediaView);
        } else if (cm.getImage() != null && imageView != null) {
            // Without a media view, the cover is set only when both the campaign drawable and an
            // image view exist.
            imageView.setImageDrawable(cm.getImage());
        }
        if (logoView != null) {
            if (cm.getIcon() != null) {
                logoView.setImageDrawable(cm.getIcon());
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
        return nativeContentAdView;
    }

    /**
     * Wraps the container in a Flurry native view and assigns the title, description, icon, cover
     * and action views to it. There is no media stub on this path; the cover is always a plain
     * ImageView.
     */
    private LeoFlurryNativeAdView createFlurryView(View adView, Campaign cm) {
        TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_description);
        ImageView logoView = (ImageView) adView.findViewById(R.id.ad_icon);
        TextView okBtn = (TextView) adView.findViewById(R.id.ad_action_button);
        ImageView imageView = null;
        ViewStub coverViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_stub);
        if (coverViewStub != null) {
            imageView = (ImageView) coverViewStub.inflate();
        } else {
            imageView = (ImageView) adView.findViewById(R.id.ad_cover);
        }

        LeoFlurryNativeAdView nativeAdView = new LeoFlurryNativeAdView(adView.getContext());
        //把原始布局放在广告容器中
        ViewGroup.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) adContainerLayoutParams).gravity = Gravity.CENTER;
        // The layout params are applied when the container is added to the new wrapper.
        nativeAdView.setClipChildren(false);
        detachFromParent(adView);
        nativeAdView.addView(adView, adContainerLayoutParams);

        nativeAdView.setTitleView(titleView);
        nativeAdView.setDescriptionView(bodyView);
        nativeAdView.setIconView(logoView);
        nativeAdView.setCoverView(imageView);
        nativeAdView.setActionView(okBtn);

        titleView.setText(cm.getAppName());
        if (bodyView != null) {
            bodyView.setText(cm.getDescription());
        }
        if (okBtn != null) {
            okBtn.setText(cm.getAdCall() != null ? cm.getAdCall() : "");
        }

        // The cover uses the campaign's drawable; if either it or the image view is missing, the
        // cover is left unchanged.
        if (cm.getImage() != null && imageView != null) {
            imageView.setImageDrawable(cm.getImage());
        }
        if (logoView != null) {
            // The icon is set even when the drawable is null, which clears it, and its visibility
            // is never changed.
            logoView.setImageDrawable(cm.getIcon());
        }
        return nativeAdView;
    }

    /**
     * Wraps the container in a MoPub native view like the Flurry path, but loads images like the
     * standard path: from coverBitmap when given, otherwise from the campaign's image and icon
     * URLs.
     */
    private LeoMoPubNativeAdView createMoPubView(View adView, Campaign cm, Bitmap coverBitmap) {
        TextView titleView = (TextView) adView.findViewById(R.id.ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_description);
        ImageView logoView = (ImageView) adView.findViewById(R.id.ad_icon);
        TextView okBtn = (TextView) adView.findViewById(R.id.ad_action_button);
        ImageView imageView = null;
        ViewStub coverViewStub = (ViewStub) adView.findViewById(R.id.ad_cover_stub);
        if (coverViewStub != null) {
            imageView = (ImageView) coverViewStub.inflate();
        } else {
            imageView = (ImageView) adView.findViewById(R.id.ad_cover);
        }


        LeoMoPubNativeAdView nativeAdView = new LeoMoPubNativeAdView(adView.getContext());
        nativeAdView.setClipChildren(false);
        //把原始布局放在广告容器中
        ViewGroup.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) adContainerLayoutParams).gravity = Gravity.CENTER;
        // Must come before addView so the container has no parent when it is added.
        detachFromParent(adView);
        nativeAdView.addView(adView, adContainerLayoutParams);

        nativeAdView.setTitleView(titleView);
        nativeAdView.setDescriptionView(bodyView);
        nativeAdView.setIconView(logoView);
        nativeAdView.setCoverView(imageView);
        nativeAdView.setActionView(okBtn);

        titleView.setText(cm.getAppName());
        if (bodyView != null) {
            bodyView.setText(cm.getDescription());
        }
        if (okBtn != null) {
            okBtn.setText(cm.getAdCall() != null ? cm.getAdCall() : "");
        }

        if (imageView != null) {
            if (coverBitmap != null) {
                imageView.setImageBitmap(coverBitmap);
            } else {
                // Reached whenever no bitmap is given, which includes every call made from
                // renderAd.
                ImageLoader2.loadImage(cm.getImageUrl(), imageView);
            }
        }

        if (logoView != null) {
            String iconUrl = cm.getIconUrl();
            // An empty icon URL hides the logo view, matching the standard binding.
            if (!TextUtils.isEmpty(iconUrl)) {
                logoView.setVisibility(View.VISIBLE);
                ImageLoader2.loadIcon(iconUrl, logoView);
            } else {
                logoView.setVisibility(View.GONE);
            }
        }
        return nativeAdView;
    }

}
