/*
 * Renders the notification ad content. Both binding paths attach the close button to onClick,
 * which tracks an event and reports through mListener.onRendered. Only the call-to-action and
 * title components are declared clickable.
 */
package com.leo.commonadimpl.notification;

import android.view.View;

import com.leo.advertisement.AdContent;
import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdContentView extends NativeAdRenderer implements View.OnClickListener {

    @Override
    protected int getAdContentLayoutResourceId2() {
        return R.layout.notification_native_ad_layout;
    }

    @Override
    protected void onBindAdContent(View adLayout, AdContent adContent) {
        View closeView = adLayout.findViewById(R.id.ad_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
    }

    @Override
    protected void onBindCampaign(View adLayout, Campaign campaign) {
        View closeView = adLayout.findViewById(R.id.ad_close);
        if (closeView != null) {
            closeView.setOnClickListener(this);
        }
    }

    /**
     * Returns a fresh list on each call holding only the call-to-action and title views, so other
     * parts of the layout are left out of it.
     */
    @Override
    public List<NativeAdViewComponent> getClickableComponents() {
        List<NativeAdViewComponent> list = new ArrayList<>();
        list.add(NativeAdViewComponent.CTA_VIEW);
        list.add(NativeAdViewComponent.TITLE_VIEW);
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_close:
                // Without a listener the tap is ignored and no event is tracked.
                if (mListener != null) {
                    AdEventReporter.trackEvent("zFB");
                    mListener.onRendered(this);
                }
                break;
        }
    }
}
