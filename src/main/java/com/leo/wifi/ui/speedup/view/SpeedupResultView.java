/*
 * Binds the title, result container and ad container of a speed-up result layout once it is
 * inflated, and wires its close button to finish the host activity.
 */
package com.leo.wifi.ui.speedup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.ui.speedup.SpeedupShortcutActivity;

public class SpeedupResultView extends RelativeLayout {

    private TextView titleText;
    private RelativeLayout resultContainer;
    private LinearLayout adContainer;

    public SpeedupResultView(Context context) {
        super(context);
    }

    public SpeedupResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedupResultView(Context context, AttributeSet attrs, int defStyle) {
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
            // The context is cast to SpeedupShortcutActivity, so a click in any other host fails
            // with a ClassCastException; this view must be used inside that activity.
            @Override
            public void onClick(View view) {
                ((SpeedupShortcutActivity)getContext()).finishActivity();
            }
        });
    }
}
