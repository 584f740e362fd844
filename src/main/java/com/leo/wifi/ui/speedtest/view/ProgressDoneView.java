package com.leo.wifi.ui.speedtest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.Utility;

/**
 * Result screen of the speed test: the measured speed (KB/s) with the text of its band, and the
 * ad below it. It starts transparent and fades in when the result is set.
 */
public class ProgressDoneView extends RelativeLayout {
    private TextView speedText;
    private TextView speedDescText;
    private LinearLayout adContainer;

    public ProgressDoneView(Context context) {
        super(context);
    }

    public ProgressDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        speedText = (TextView) findViewById(R.id.speed_test_result_speed);
        speedDescText = (TextView) findViewById(R.id.speed_test_result_speed_desc);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
    }

    /**
     * A null adView leaves the ad container hidden.
     */
    public void showAdView(View adView) {
        if (adView != null) {
            Utility.removeFromParent(adView);
            adContainer.addView(adView);
            adContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The bands are those of the speed dial: up to 20, up to 100, up to 300, then above.
     */
    public void setSpeedTestResult(int speed) {
        speedText.setText(String.valueOf(speed));
        int textId;
        if (speed <= 20) {
            textId = R.string.speed_test_result_very_low;
        } else if (speed <= 100) {
            textId = R.string.speed_test_result_good;
        } else if (speed <= 300) {
            textId = R.string.speed_test_result_fast;
        } else {
            textId = R.string.speed_test_result_very_fast;
        }
        speedDescText.setText(textId);
        setVisibility(VISIBLE);
        animate().alpha(1).start();
    }
}
