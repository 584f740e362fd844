/*
 * Shows the result of a shortcut speed-up: a title message, an optional ad below it and a close
 * button. Child views are bound in onFinishInflate, so the setters work only on an inflated
 * layout.
 */
package com.leo.wifi.ui.speedup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.ui.speedup.SpeedupShortcutActivity;

public class ShortcutSpeedupResultView extends RelativeLayout {

    private TextView titleText;
    private RelativeLayout resultContainer;
    private LinearLayout adContainer;

    public ShortcutSpeedupResultView(Context context) {
        super(context);
    }

    public ShortcutSpeedupResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutSpeedupResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.resultTitle);
        resultContainer = (RelativeLayout) findViewById(R.id.result_container);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        ((ImageView) findViewById(R.id.signal_enhance_shortcut_result_close)).setOnClickListener(new OnClickListener() {
            // Closing casts the context to SpeedupShortcutActivity, so this view must be hosted by
            // that activity.
            @Override
            public void onClick(View view) {
                ((SpeedupShortcutActivity)getContext()).finishActivity();
            }
        });
    }

    public void setResultText(String resultText) {
        // A null or empty result falls back to the built-in optimum-state message.
        if(TextUtils.isEmpty(resultText)) {
            resultText = getContext().getString(R.string.speedup_result_in_optimum_state);
        }
        titleText.setText(resultText);
    }

    public void showAdView(View adView) {
        // A null ad leaves the layout unchanged. Otherwise the result container's background
        // changes to the up-corner drawable and the ad container is shown. The ad view must have
        // no parent, as addView rejects a child that already has one.
        if(adView != null) {
            resultContainer.setBackgroundResource(R.drawable.signal_enhance_shortcut_result_bg_up_corner);
            adContainer.setVisibility(VISIBLE);
            adContainer.addView(adView);
        }
    }
}
