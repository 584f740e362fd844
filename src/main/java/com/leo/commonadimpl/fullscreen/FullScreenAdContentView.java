/*
 * Renders the full-screen ad's content and wires its controls. Both content binding paths call
 * bindActions, which hooks the close button to this class's onClick and makes the menu button
 * toggle a remove button. Closing or choosing remove logs an event and reports through
 * mListener.onRendered. Remove also stores a persistent flag that
 * FullScreenAdPresenter.isAvailable reads to stop further full-screen ads.
 */
package com.leo.commonadimpl.fullscreen;

import android.view.View;

import com.leo.advertisement.AdContent;
import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.Prefs;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.platformlib.business.request.Campaign;
import com.leo.wifi.R;

public class FullScreenAdContentView extends NativeAdRenderer implements View.OnClickListener {

    @Override
    protected int getAdContentLayoutResourceId2() {
        return R.layout.full_screen_ad_layout_content;
    }


    @Override
    protected void onBindAdContent(View adLayout, AdContent adContent) {
        bindActions(adLayout);
    }

    /**
     * Shared by both bind paths, so native content and campaign layouts get the same controls.
     * Views missing from the layout are skipped.
     */
    private void bindActions(final View root) {

        View closeView = root.findViewById(R.id.ad_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }

        View menuView = root.findViewById(R.id.ad_menu);
        if (menuView != null) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEventReporter.logEvent("011312", "");
                    View removeButton = root.findViewById(R.id.ad_remove);
                    // Each menu tap flips the remove button between visible and gone. A new click
                    // listener is attached every time the button becomes visible, replacing the
                    // previous one.
                    if (removeButton.getVisibility() == View.VISIBLE) {
                        removeButton.setVisibility(View.GONE);
                    } else {
                        removeButton.setVisibility(View.VISIBLE);
                        removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdEventReporter.logEvent("011313", "");
                                Logger.log("native ad", "full screen ad never show click");
                                // Once this flag is true, FullScreenAdPresenter.isAvailable
                                // returns false whatever the showing interval is.
                                Prefs.putBoolean("key_full_screen_ad_never_show", true);
                                if (FullScreenAdContentView.this.mListener != null) {
                                    FullScreenAdContentView.this.mListener.onRendered(FullScreenAdContentView.this);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onBindCampaign(View adLayout, Campaign campaign) {
        bindActions(adLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_close:
                AdEventReporter.logEvent("011311", "");
                if (mListener != null) {
                    mListener.onRendered(this);
                }
                break;
        }
    }
}
