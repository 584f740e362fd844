package com.leo.leoadlib.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.leo.leoadlib.AdListener;
import com.leo.leoadlib.Constants;
import com.leo.leoadlib.MaxSdk;
import com.leo.leoadlib.model.BidResponseParser;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.model.bidrequest.AdRequestBase;
import com.leo.leoadlib.model.bidrequest.BannerRequest;
import com.leo.leoadlib.model.bidrequest.InterstitialRequest;
import com.leo.leoadlib.net.ResponseListener;
import com.leo.leoadlib.util.Logger;

/**
 * One ad controller of the MAX network: sends the bid request for its placement through MaxSdk
 * (the ad unit id is the bid endpoint, the placement id the request's tag id) and answers the
 * AdListener on the main thread with the won Campaign, or an error code (the ResponseListener
 * codes, Constants.ERR_NO_FILL, Constants.ERR_PARSE). MaxSdk must be initialised first.
 */
public class LeoAd {
    protected final Context context;
    protected final int adType;
    protected final AdRequestBase request;
    protected Campaign campaign;
    private AdListener listener;

    LeoAd(Context context, AdRequestBase request, int adType) {
        this.context = context;
        this.request = request;
        this.adType = adType;
    }

    static AdRequestBase requestFor(String adUnitId, String placementId, int adType) {
        return adType == 2 ? new InterstitialRequest(adUnitId, placementId) : new BannerRequest(adUnitId, placementId);
    }

    public void setAdLayoutWidthSize(int width) {
        request.width = width;
    }

    public void setAdLayoutHeightSize(int height) {
        request.height = height;
    }

    public void setChannelCode(String channel) {
        request.channel = channel;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void loadAd(boolean isSmartNetwork, AdListener adListener) {
        this.listener = adListener;
        final MaxSdk sdk = MaxSdk.getInstance();
        sdk.fetchAd(request, isSmartNetwork, new ResponseListener() {
            @Override
            public void onSuccess(String body) {
                Campaign result = null;
                int error = Constants.ERR_NO_FILL;
                try {
                    result = BidResponseParser.parse(body, adType);
                } catch (Exception e) {
                    Logger.e("LeoAd", "bad bid response: " + e.getMessage());
                    error = Constants.ERR_PARSE;
                }
                final Campaign won = result;
                final int code = error;
                sdk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (won != null) {
                            campaign = won;
                            if (listener != null) {
                                listener.onAdLoaded(won);
                            }
                        } else if (listener != null) {
                            listener.onAdLoadError(code, code == Constants.ERR_NO_FILL ? "no fill" : "bad response");
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int code) {
                sdk.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdLoadError(code, "request failed, code=" + code);
                        }
                    }
                });
            }
        });
    }

    /** Reports the impression and makes the view open the ad on click. */
    public void registerView(ViewGroup view) {
        final Campaign shown = campaign;
        if (shown == null || view == null) {
            return;
        }
        for (String url : shown.getImpTrackers()) {
            MaxSdk.getInstance().report(url);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String url : shown.getClickTrackers()) {
                    MaxSdk.getInstance().report(url);
                }
                if (!TextUtils.isEmpty(shown.getClickUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shown.getClickUrl()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("LeoAd", "no app opens " + shown.getClickUrl());
                    }
                }
                if (listener != null) {
                    listener.onAdClick(shown);
                }
            }
        });
    }
}
