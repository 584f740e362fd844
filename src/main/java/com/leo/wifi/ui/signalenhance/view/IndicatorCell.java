/*
 * Holds one stage row: an ImageView that plays a frame animation while the stage runs, and a text
 * label. show restarts the frame animation and fades the row in from transparent. showDone stops
 * the animation, swaps in a finished icon and dims the row to 0.7 alpha.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;

public class IndicatorCell extends RelativeLayout {

    public ImageView logoView;
    public TextView textView;
    private AnimationDrawable animation;

    public IndicatorCell(Context context) {
        super(context);
    }

    public IndicatorCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (ImageView) findViewById(R.id.logo_done);
        textView = (TextView) findViewById(R.id.text);
        // Keeps the inflated background, which must be an AnimationDrawable, so that show can put
        // it back after showDone has cleared it.
        animation = (AnimationDrawable) logoView.getBackground();
    }

    public void show() {
        // Clears any done icon left over from a previous showDone before the animation becomes
        // visible again.
        logoView.setImageDrawable(null);
        logoView.setBackground(animation);
        animation.start();
        setAlpha(0f);
        ViewPropertyAnimator anim = animate();
        anim.alpha(1f).start();
    }

    public void showDone() {
        logoView.setBackground(null);
        animation.stop();
        logoView.setImageResource(R.mipmap.indicator_done);
        ViewPropertyAnimator anim = animate();
        anim.alpha(0.7f).start();
    }

}
