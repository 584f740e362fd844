/*
 * Turns an ad returned by one of several ad networks into a single Campaign value that holds text,
 * URLs or drawables, a numeric type tag and, for MAX banners and interstitials, the view that
 * shows it. Each static factory takes one network's CampaignData, or an AdMob native ad object,
 * and returns a list with zero or one Campaign. URL-based networks go through newUrlCampaign and
 * AdMob ads go through newAdmobCampaign. The MAX banner and interstitial factories fill the fields
 * themselves and create the view, which callers later read through mAdView and the typed getters.
 */
package com.leo.platformlib.business.request;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.max.AdBannerView;
import com.leo.platformlib.business.request.engine.max.AdInterstitialView;
import com.leo.platformlib.config.Constants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Campaign {
    /**
     * Values for type, and each factory writes exactly one of them. They are not contiguous, so
     * treat them as tags and never as array indexes.
     */
    public static final int MAX_TYPE = 1;
    public static final int FB_TYPE = 2;
    public static final int YEANMOBI_TYPE = 7;
    public static final int BANNER_TYPE = 5;
    public static final int INTERSTITIAL_TYPE = 6;
    public static final int ADMOB_APP_TYPE = 11;
    public static final int ADMOB_CONTENT_TYPE = 12;
    public static final int PUBNATIVE_TYPE = 9;
    public static final int INMOBI_TYPE = 13;
    public static final int FLURRY_TYPE = 14;
    public static final int MOPUB_TYPE = 15;
    public static final int APPNEXT_TYPE = 16;
    public static final int MOBPOWER_TYPE = 17;

    /**
     * Stays null for campaigns built by fromMaxBanner and fromMaxInterstital, and getAdSource then
     * reports UNKNOWN's name.
     */
    private Constants.AdNetworkType adSource;
    private int type;
    /**
     * These three strings and the two preview URLs start as empty strings. A campaign with no
     * URLs, such as an AdMob or banner campaign, returns "" from these getters instead of null.
     * Fields declared without an initializer, such as store and price, start as null.
     */
    private String appName = "";
    private String description = "";
    private String mIconUrl = "";

    /**
     * Every factory that sets the preview URL copies the same value into mPreviewUrlOrig, so
     * getImageUrl and getImageOrigUrl agree.
     */
    private String mPreviewUrl = "";
    private String mPreviewUrlOrig = "";

    /**
     * Holds the call-to-action (button) text. It stays null for banner and interstitial campaigns.
     */
    private String adCall = null;

    /**
     * Stays 0.0 unless an AdMob app-install ad supplies a rating.
     */
    private double starRating;
    private Drawable icon;
    private Drawable image;
    private String store;
    private String price;
    private String advertiser;
    /**
     * Only fromMaxInterstital sets this, and it takes the value from the data's rating field.
     */
    private int closeInterval;

    private String installs;
    private String size;
    private String campaignId;
    /**
     * Width and height stay 0 except in the MAX banner and interstitial factories.
     */
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * fromMaxSDK, fromMaxBanner and fromMaxInterstital fill this from the data's icon URL getter.
     */
    private String maxToken;


    /**
     * In this class it is only written by the setter and read by toString.
     */
    private boolean fromGlobalCache = false;
    public void setIsFromGlobalCache(boolean b) {
        fromGlobalCache = b;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImageUrl() {
        return mPreviewUrl;
    }

    public String getAdCall() {
        return adCall;
    }

    public int getType() {
        return type;
    }

    public Drawable getIcon(){
		return icon;
	}

	public Drawable getImage(){
		return image;
	}

    public int getCloseInterval() {
        return closeInterval;
    }

    /**
     * Returns the same value as getStarRating, boxed as a Double.
     */
    public Double getStart(){
		return starRating;
	}

	public String getStore(){
		return store;
	}

	public String getPrice(){
		return price;
	}

	public String getAdvertiser() {
		return advertiser;
	}

    public String getMaxToken() {
        return maxToken;
    }

	public String getInstalls() {
		return installs;
	}

	public String getSize() {
		return size;
	}

	public double getStarRating() {
		return starRating;
	}

	public String getCampaignId() {
		return campaignId;
	}

    public int getAdHeight() {
        return adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public String getImageOrigUrl() {
        return mPreviewUrlOrig;
    }

    /**
     * The fallback covers campaigns whose source was never set, such as a MAX banner, which
     * reports UNKNOWN's name.
     */
    public String getAdSource() {
        return adSource != null ? adSource.sourceName : Constants.AdNetworkType.UNKNOWN.sourceName;
    }

	/**
	 * Shared builder for the URL-based networks. The preview URL is copied into the
	 * original-preview field, and icon and image drawables stay null.
	 */
	private static Campaign newUrlCampaign(final int type,
											 final String appName, final String description,
											 final String iconUrl, final String previewUrl,
                                        final String actionString,
                                            Constants.AdNetworkType adType) {
		Campaign campaign = new Campaign();
		campaign.appName = appName;
		campaign.description = description;
        campaign.mIconUrl = iconUrl;
        campaign.mPreviewUrl = previewUrl;
        campaign.mPreviewUrlOrig = campaign.mPreviewUrl;
        campaign.adCall = actionString;
		campaign.type = type;
        campaign.adSource = adType;
		return campaign;
	}

	/**
	 * Stores drawables instead of URLs, so the icon and preview URL stay empty strings. A null
	 * rating becomes 0.0, and the source is always ADMOB.
	 */
	private static Campaign newAdmobCampaign(final int type,
										   final String appName, final String description,
										   final Drawable iconUrl, final Drawable imgUrl,
										   final String ctaString, final String store, final Double startRating,
										   final String price, final String advertiser) {
		Campaign campaign = new Campaign();
		campaign.appName = appName;
		campaign.description = description;
		campaign.icon = iconUrl;
		campaign.image = imgUrl;
		campaign.adCall = ctaString;
		campaign.starRating = startRating != null ? startRating.doubleValue() : 0.0;
		campaign.price = price;
		campaign.store = store;
		campaign.type = type;
        campaign.advertiser = advertiser;
        campaign.adSource = Constants.AdNetworkType.ADMOB;
		return campaign;
	}
    
    /**
     * Passes the data's image URL as the icon URL and its wide image URL as the preview. Unlike
     * the other URL factories, it also copies the data's icon URL into maxToken. The argument must
     * be non-null, because its getters are called without a check.
     */
    public static List<Campaign> fromMaxSDK(CampaignData campaign){
		List<Campaign> list = new ArrayList<>();
        Campaign temp = newUrlCampaign(Campaign.MAX_TYPE, campaign.getTitle(),
                campaign.getDescription(), campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.MAX);
        temp.maxToken = campaign.getIconUrl();
		list.add(temp);
		return list;
	}

    /**
     * Uses the same mapping as fromMaxSDK but does not set maxToken. The data must be non-null.
     */
    public static List<Campaign> fromFbSDK(CampaignData data) {
        List<Campaign> list = new ArrayList<>();
        Campaign temp = newUrlCampaign(Campaign.FB_TYPE, data.getTitle(), data.getDescription(),data.getImageUrl(),
        	data.getWideImageUrl(), data.getButtonText(), Constants.AdNetworkType.FACEBOOK);
        list.add(temp);
        return list;
    }
    
    /**
     * Uses the same mapping as fromFbSDK, tagged APPNEXT. The argument is not null-checked.
     */
    public static List<Campaign> fromAppnext(CampaignData campaign){
		List<Campaign> list = new ArrayList<>();
		Campaign temp = newUrlCampaign(Campaign.APPNEXT_TYPE, campaign.getTitle(),
				campaign.getDescription(), campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.APPNEXT);
		list.add(temp);
		return list;
	}

    /**
     * Uses the same mapping as fromFbSDK, tagged MOBPOWER. The argument is not null-checked.
     */
    public static List<Campaign> fromMobpower(CampaignData campaign){
        List<Campaign> list = new ArrayList<>();
        Campaign temp = newUrlCampaign(Campaign.MOBPOWER_TYPE, campaign.getTitle(),
                campaign.getDescription(), campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.MOBPOWER);
        list.add(temp);
        return list;
    }

    /**
     * Uses the same mapping as fromFbSDK, tagged FLURRY. The argument is not null-checked.
     */
    public static List<Campaign> fromFlurrySDK(CampaignData campaign){
        List<Campaign> list = new ArrayList<>();
        Campaign temp = newUrlCampaign(Campaign.FLURRY_TYPE, campaign.getTitle(),
                campaign.getDescription(), campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.FLURRY);
        list.add(temp);
        return list;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: mTitle is appName, mCta is adCall and mId is
        // campaignId. Keep this in mind when searching logs.
        return "Campaign{" +
                "mAdSource=" + adSource +
                ", mType=" + type +
                ", mTitle='" + appName + '\'' +
                ", mDescription='" + description + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mPreviewUrl='" + mPreviewUrl + '\'' +
                ", mPreviewUrlOrig='" + mPreviewUrlOrig + '\'' +
                ", mCta='" + adCall + '\'' +
                ", mStarRating=" + starRating +
                ", mIcon=" + icon +
                ", mImage=" + image +
                ", mStore='" + store + '\'' +
                ", mPrice='" + price + '\'' +
                ", mAdvertiser='" + advertiser + '\'' +
                ", mCloseInterval=" + closeInterval +
                ", mInstalls='" + installs + '\'' +
                ", mSize='" + size + '\'' +
                ", mId='" + campaignId + '\'' +
                ", mAdWidth=" + adWidth +
                ", mAdHeight=" + adHeight +
                ", maxToken='" + maxToken + '\'' +
                ", mIsFromGlobalCache=" + fromGlobalCache +
                '}';
    }

    /**
     * Uses the same mapping as fromFbSDK, tagged MOPUB. The argument is not null-checked.
     */
    public static List<Campaign> fromMoPubSDK(CampaignData campaign) {
        List<Campaign> list = new ArrayList<>();
        Campaign temp = newUrlCampaign(Campaign.MOPUB_TYPE, campaign.getTitle(),
                campaign.getDescription(), campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.MOPUB);
        list.add(temp);
        return list;
    }

    public static List<Campaign> fromYeahmobiSdk(CampaignData campaign) {
        List<Campaign> list = new ArrayList<>();
        // A null argument yields an empty list instead of throwing.
        if (campaign != null) {
            list.add(newUrlCampaign(Campaign.YEANMOBI_TYPE,
                    campaign.getTitle(), campaign.getDescription(), campaign.getImageUrl(),
                    campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.YEAHMOBI));
        }
        return list;
    }

	/**
	 * The headline, body and call to action must all be non-null, because toString() is called on
	 * each of them. A missing price or store becomes an empty string, and a missing icon or image
	 * becomes null.
	 */
	public static List<Campaign> fromAdMobSdkForAppInstallAd(NativeAppInstallAd ad) {
		List<Campaign> list = new ArrayList<>();
		String title = ad.getHeadline().toString();
		String description = ad.getBody().toString();
		Drawable icon = ad.getIcon() == null ? null : ad.getIcon().getDrawable();
		Drawable img = (ad.getImages() == null || ad.getImages().isEmpty()) ? null
			: ad.getImages().get(0).getDrawable();
		String price = ad.getPrice() == null ? "" : ad.getPrice().toString();
		// The rating can come back null, and newAdmobCampaign turns null into 0.0.
		Double starRating = ad.getStarRating();
		String store = ad.getStore() == null ? "" : ad.getStore().toString();
		String cta = ad.getCallToAction().toString();

		// App-install ads carry no advertiser here, so an empty string is passed.
		Campaign temp = newAdmobCampaign(Campaign.ADMOB_APP_TYPE, title, description,
				icon, img, cta, store, starRating,
				price, "");
		list.add(temp);
		return list;
	}

    /**
     * The logo serves as the icon. Besides the headline, body and call to action, the advertiser
     * must also be non-null, because toString() is called on it. Store and price become empty
     * strings and the rating becomes 0.0.
     */
    public static List<Campaign> fromAdMobSdkForContentAd(NativeContentAd ad) {
        List<Campaign> list = new ArrayList<>();
		String title = ad.getHeadline().toString();
		String description = ad.getBody().toString();
		Drawable icon = ad.getLogo() == null ? null : ad.getLogo().getDrawable();
		Drawable img = (ad.getImages() == null || ad.getImages().isEmpty()) ? null
			: ad.getImages().get(0).getDrawable();
		String cta = ad.getCallToAction().toString();
		String advertiser = ad.getAdvertiser().toString();

		Campaign temp = newAdmobCampaign(Campaign.ADMOB_CONTENT_TYPE, title, description,
				icon, img, cta, "", 0.0,
				"", advertiser);
		list.add(temp);
        return list;
    }

    public static List<Campaign> fromPubNativeSdk(CampaignData campaign) {
        List<Campaign> list = new ArrayList<>();
        // A null argument yields an empty list.
        if (campaign != null) {
            list.add(newUrlCampaign(Campaign.PUBNATIVE_TYPE,
                    campaign.getTitle(), campaign.getDescription(), campaign.getImageUrl(),
                    campaign.getWideImageUrl(), campaign.getButtonText(), Constants.AdNetworkType.PUBNATIVE));
        }
        return list;
    }

    public static List<Campaign> fromInMobiNativeSdk(CampaignData campaign) {
        List<Campaign> list = new ArrayList<>();
        // A null argument yields an empty list.
        if (campaign != null) {
            list.add(newUrlCampaign(Campaign.INMOBI_TYPE, campaign.getTitle(), campaign.getDescription(),
                    campaign.getImageUrl(), campaign.getWideImageUrl(), campaign.getButtonText(),
                    Constants.AdNetworkType.INMOBI));
        }
        return list;
    }

    /**
     * Builds the campaign directly, not through newUrlCampaign, so adSource stays null and the
     * name, description and icon URL stay empty. The banner view is created right away with the
     * application context from LeoAdPlatform and sized from the data's width and height.
     */
    public static List<Campaign> fromMaxBanner(CampaignData campaign) {
        List<Campaign> list = new ArrayList<>();
        if (campaign != null) {
            Campaign c = new Campaign();
            c.type = Campaign.BANNER_TYPE;
            c.mPreviewUrl = campaign.getWideImageUrl();
            c.mPreviewUrlOrig = c.mPreviewUrl;
            c.maxToken = campaign.getIconUrl();
            c.adWidth = campaign.getWidth();
            c.adHeight = campaign.getHeight();
            AdBannerView bannerView = new AdBannerView(LeoAdPlatform.getAppContext(), c.getImageUrl(), c.adWidth, c.adHeight);
            // The campaign also keeps a strong reference, so the view lives as long as the campaign.
            c.mBannerView = bannerView;
            c.mAdView = new WeakReference<ViewGroup>(bannerView);
            list.add(c);
        }
        return list;
    }

    /**
     * Builds the campaign directly, using the caller's context for the view. The data's rating
     * becomes closeInterval, which the view receives along with the preview URL and size.
     */
    public static List<Campaign> fromMaxInterstital(final Context context, CampaignData campaign, final NativeAdEngineListener listener) {
        List<Campaign> list = new ArrayList<>();
        if (campaign != null) {
            Campaign c = new Campaign();
            c.type = Campaign.INTERSTITIAL_TYPE;
            c.mPreviewUrl = campaign.getWideImageUrl();
            c.mPreviewUrlOrig = c.mPreviewUrl;
            c.maxToken = campaign.getIconUrl();
            c.closeInterval = campaign.getRating();
            c.adWidth = campaign.getWidth();
            c.adHeight = campaign.getHeight();
            AdInterstitialView bannerView = null;
            // The listener may be null. It is told onAdReady only when the view reports that its
            // image is ready, so the ad is announced after loading and not at construction.
            bannerView = new AdInterstitialView(context, c.getImageUrl(), c.getAdWidth(), c.getAdHeight(), c.getCloseInterval(), new AdInterstitialView.ImageLoadListener() {
                @Override
                public void onImageReady() {
                    if (listener != null) {
                        listener.onAdReady();
                    }
                }
            });
            // Unlike the banner path, no strong field is set here. getInterstitialView reads the
            // view back through this weak reference.
            c.mAdView = new WeakReference<ViewGroup>(bannerView);
            list.add(c);
        }
        return list;
    }

    /**
     * Set only by the two MAX view factories. For every other campaign it stays null, so both view
     * getters return null.
     */
    public WeakReference<ViewGroup> mAdView = null;
    private AdBannerView mBannerView = null;

    /**
     * Returns the view only when the reference exists, has not been cleared and holds an
     * AdBannerView. For example, calling this on an interstitial campaign returns null.
     */
    public AdBannerView getBannerView() {
        if (mAdView != null && mAdView.get() != null && mAdView.get() instanceof AdBannerView) {
            AdBannerView view = (AdBannerView)mAdView.get();
            if (view != null) {
                return view;
            }
        }
        return null;
    }
    /**
     * Also requires isloaded() to be true, so it returns null while the view exists but its image
     * has not loaded yet.
     */
    public AdInterstitialView getInterstitialView() {
        if (mAdView != null && mAdView.get() != null && mAdView.get() instanceof AdInterstitialView) {
            AdInterstitialView view = (AdInterstitialView) mAdView.get();
            if (view != null && view.isloaded()) {
                return view;
            }
        }
        return null;
    }
}
