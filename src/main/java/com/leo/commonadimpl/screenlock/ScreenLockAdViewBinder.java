/*
 * Supplies the lock-screen ad layout and, each time ad content or a campaign is bound, wires the
 * close button, the menu button and a hidden remove button. The menu button toggles the remove
 * button between visible and gone. Tapping remove stores the never-show preference, which
 * ScreenLockNativeAdManager.isAvailable reads to refuse later ads. Each click is reported through
 * AdEventReporter before the listener is told.
 */
package com.leo.commonadimpl.screenlock;

import android.view.View;

import com.leo.advertisement.AdContent;
import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.PrefsUtil;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.platformlib.business.request.Campaign;
import com.leo.wifi.R;

/**
 * Renderer for the lock-screen ad content. Both close and "never show" end the ad through
 * mListener.onRendered.
 */
public class ScreenLockAdViewBinder extends NativeAdRenderer implements View.OnClickListener {

    @Override
    protected int getAdContentLayoutResourceId2() {
        return R.layout.screen_lock_ad_layout_content;
    }

    @Override
    protected void onBindAdContent(View adRender, AdContent adContent) {
        adjustCoverHeight(adRender);
    }

    @Override
    protected void onBindCampaign(View adRender, Campaign campaign) {
        adjustCoverHeight(adRender);
    }

    /**
     * Runs for both bind paths, so the handlers are set again on every bind. A layout without
     * ad_close simply gets no close handler.
     */
    private void adjustCoverHeight(View root) {
        final View closeView = root.findViewById(R.id.ad_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
        root.findViewById(R.id.ad_menu)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdEventReporter.report("011408", "");
                View remove = root.findViewById(R.id.ad_remove);
                // A second tap on the menu hides the remove button again. Each time it is shown, a
                // new remove listener replaces the previous one.
                if (remove.getVisibility() == View.VISIBLE) {
                    remove.setVisibility(View.GONE);
                } else {
                    remove.setVisibility(View.VISIBLE);
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug("native ad", "screen lock ad never show click");
                            AdEventReporter.report("011409", "");

                            // The flag is stored before the listener check, so it is saved even
                            // when mListener is null. While it stays true,
                            // ScreenLockNativeAdManager.isAvailable returns false.
                            PrefsUtil.put("key_screen_lock_ad_never_show", true);
                            if (mListener != null) {
                                mListener.onRendered(ScreenLockAdViewBinder.this);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close view is handled; a click from any other view registered with this
        // listener falls through with no effect.
        switch (v.getId()) {
            case R.id.ad_close:
                AdEventReporter.reportId("011407");
                if (mListener != null) {
                    mListener.onRendered(this);
                }
                break;
        }
    }
}
