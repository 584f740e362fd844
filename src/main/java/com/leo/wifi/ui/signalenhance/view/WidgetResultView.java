/*
 * Result card for the shortcut signal-boost screen. showResult fills the title and numbers in
 * single or before/after form. showAd optionally embeds an ad view under a reshaped background.
 * The close button forwards to the hosting SignalEnhanceShortcutActivity.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.ui.signalenhance.SignalEnhanceShortcutActivity;
import com.leo.wifi.utils.Utility;

public class WidgetResultView extends RelativeLayout {

    private TextView titleView;
    private TextView fromView;
    private TextView toView;
    private TextView percentageView;
    private ImageView raiseIcon;
    private RelativeLayout resultContainer;
    private LinearLayout adContainer;

    public WidgetResultView(Context context) {
        super(context);
    }

    public WidgetResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.resultTitle);
        fromView = (TextView) findViewById(R.id.textFrom);
        raiseIcon = (ImageView) findViewById(R.id.result_raise);
        toView = (TextView) findViewById(R.id.textTo);
        percentageView = (TextView) findViewById(R.id.toPercentage);
        resultContainer = (RelativeLayout) findViewById(R.id.result_container);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        ImageView closeButton = (ImageView) findViewById(R.id.signal_enhance_shortcut_result_close);

        // The cast requires the card to be inflated inside SignalEnhanceShortcutActivity.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SignalEnhanceShortcutActivity) getContext()).close();
            }
        });
    }

    public void showResult(int before, int after, int single) {
        // Values of 90 and up show one number: 92 shows "92" alone, while 70 shows before and
        // after.
        if (single >= 90) {
            setSingleResult(single);
        } else {
            showSteadyResult(before, after);
        }
    }

    /**
     * Hides the arrow, the target value and the percentage, leaving only the single value in
     * fromView.
     */
    private void setSingleResult(int value) {
        titleView.setText(R.string.signal_enhance_complete);
        fromView.setText(Integer.toString(value));
        raiseIcon.setVisibility(GONE);
        toView.setVisibility(GONE);
        percentageView.setVisibility(GONE);
    }

    private void showSteadyResult(int before, int after) {
        titleView.setText(R.string.signal_enhance_steady);
        fromView.setText(Integer.toString(before));
        toView.setText(Integer.toString(after));
        // Restores the views that setSingleResult hides, so the card can switch back from single
        // mode.
        raiseIcon.setVisibility(VISIBLE);
        toView.setVisibility(VISIBLE);
        percentageView.setVisibility(VISIBLE);
    }

    public void showAd(View adView) {
        // A null ad leaves the card unchanged. Otherwise the background switches to the up-corner
        // variant and the ad is detached from any previous parent before it is added.
        if(adView != null) {
            resultContainer.setBackgroundResource(R.drawable.signal_enhance_shortcut_result_bg_up_corner);
            adContainer.setVisibility(VISIBLE);
            Utility.removeFromParent(adView);
            adContainer.addView(adView);
        }
    }
}
