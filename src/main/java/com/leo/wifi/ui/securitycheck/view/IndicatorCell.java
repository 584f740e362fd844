/*
 * One step row: a logo that first shows a looping frame animation and then a pass or fail icon,
 * beside the step text; showLoading and showResult switch between the two states.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;

public class IndicatorCell extends RelativeLayout {
    public ImageView logoView;
    public TextView textView;
    private AnimationDrawable loadingAnimation;

    public IndicatorCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IndicatorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorCell(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (ImageView) findViewById(R.id.logo_done);
        textView = (TextView) findViewById(R.id.text);
        // The layout must give the logo an AnimationDrawable background. It is cached here because
        // showResult removes it from the view and showLoading puts it back.
        loadingAnimation = (AnimationDrawable) logoView.getBackground();
    }

    public void showLoading() {
        logoView.setImageDrawable(null);
        logoView.setBackground(loadingAnimation);
        loadingAnimation.start();
        // Fades the row in from fully transparent.
        setAlpha(0);
        animate().alpha(1).start();
    }

    public void showResult(boolean success) {
        logoView.setBackground(null);
        loadingAnimation.stop();
        if (success) {
            logoView.setImageResource(R.mipmap.indicator_done);
        } else {
            logoView.setImageResource(R.mipmap.indicator_fail);
        }
        // Resolved rows settle at 70% opacity, dimmer than a row that is still loading.
        animate().alpha(0.7f).start();
    }
}
