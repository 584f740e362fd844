/*
 * Runs a shorter, faster version of the ring loop, with no outer ring. Three inner rings grow
 * together from zero, fade out from ring 3 down to ring 1, then grow again, without end. The rings
 * are found, and the six animations built and started, in onFinishInflate. One
 * ShortcutAnimationListener per animation chains the steps by acting on that animation's end.
 * Timings and widths come from shortcut-specific dimension resources.
 */
package com.leo.wifi.ui.speedup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.leo.wifi.R;
import com.leo.wifi.utils.ScreenUtils;

public class ShortcutRocketView extends FrameLayout {

    private ImageView innerRing1;
    private ImageView innerRing2;
    private ImageView innerRing3;

    public ShortcutRocketView(Context context) {
        super(context);
    }

    public ShortcutRocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutRocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        innerRing1 = (ImageView) findViewById(R.id.inner_ring_1);
        innerRing2 = (ImageView) findViewById(R.id.inner_ring_2);
        innerRing3 = (ImageView) findViewById(R.id.inner_ring_3);

        setupRing1ScaleAnimation();
        setupRing1FadeAnimation();
        setupRing2ScaleAnimation();
        setupRing2FadeAnimation();
        setupRing3ScaleAnimation();
        setupRing3FadeAnimation();


        startRingScaleAnimations();
    }


    // Chains the ring animations: ring 3 scale end fades out ring 3, then ring 2, then ring 1, then restarts
    public class ShortcutAnimationListener implements Animation.AnimationListener {
        /**
         * Tells which animation this listener watches: odd values are the scale ends of rings 1 to
         * 3, even values their fade ends; 1 and 3 have no case and do nothing.
         */
        private int step;

        public ShortcutAnimationListener(int shouldStartNext) {
            this.step = shouldStartNext;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            switch (step) {
                case 2: {
                    // The view's alpha is zeroed because the alpha animation's effect is discarded
                    // at its end; without it the ring would show again until the next cycle.
                    innerRing1.setAlpha(0f);
                    // This is the end of the last fade, so the cycle restarts;
                    // startRingScaleAnimations gives the rings alpha 1 again.
                    startRingScaleAnimations();
                    break;
                }
                case 4: {
                    innerRing2.setAlpha(0f);
                    startRing1FadeOut();
                    break;
                }
                case 6: {
                    innerRing3.setAlpha(0f);
                    startRing2FadeOut();
                    break;
                }
                case 5: {
                    startRing3FadeOut();
                    break;
                }
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }


    private Animation ring1ScaleAnimation;
    private Animation ring1FadeAnimation;
    private Animation ring2ScaleAnimation;
    private Animation ring2FadeAnimation;
    private Animation ring3ScaleAnimation;
    private Animation ring3FadeAnimation;


    private void setupRing1ScaleAnimation() {

        // The rings scale about their own centres, from 0 to full size, over 300 ms at a constant
        // rate.
        ring1ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring1ScaleAnimation.setDuration(300);
        ring1ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring1ScaleAnimation.setAnimationListener(new ShortcutAnimationListener(1));


    }


    private void setupRing1FadeAnimation() {
        ring1FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        // Each fade lasts 30 ms here, so the three fades add about 90 ms to each cycle.
        ring1FadeAnimation.setDuration(30);
        ring1FadeAnimation.setAnimationListener(new ShortcutAnimationListener(2));
    }


    private void setupRing2ScaleAnimation() {

        float ring1Width = ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_1_width_shortcut);
        // The duration is ring 2's width times 300 over ring 1's width, so all rings widen at ring
        // 1's rate. Example: widths 100 and 150 give 450 ms, truncated to an int.
        int singleRingDrawTime = (int) (ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_2_width_shortcut) * 300 / ring1Width);

        ring2ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring2ScaleAnimation.setDuration(singleRingDrawTime);
        ring2ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring2ScaleAnimation.setAnimationListener(new ShortcutAnimationListener(3));


    }


    private void setupRing2FadeAnimation() {
        ring2FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        ring2FadeAnimation.setDuration(30);
        ring2FadeAnimation.setAnimationListener(new ShortcutAnimationListener(4));
    }


    private void setupRing3ScaleAnimation() {

        float ring1Width = ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_1_width_shortcut);
        // Only ring 3's scale end starts the fades, so this duration decides when each fade chain
        // begins. With widths 100 and 200 it is 600 ms, making a cycle of about 690 ms.
        int singleRingDrawTime = (int) (ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_3_width_shortcut) * 300 / ring1Width);
        ring3ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring3ScaleAnimation.setDuration(singleRingDrawTime);
        ring3ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring3ScaleAnimation.setAnimationListener(new ShortcutAnimationListener(5));
    }

    private void setupRing3FadeAnimation() {
        ring3FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        ring3FadeAnimation.setDuration(30);
        ring3FadeAnimation.setAnimationListener(new ShortcutAnimationListener(6));
    }


    private void startRingScaleAnimations() {
        // Alpha is reset before starting, since earlier fades left each ring at 0.
        innerRing1.setAlpha(1f);
        innerRing2.setAlpha(1f);
        innerRing3.setAlpha(1f);
        innerRing1.startAnimation(ring1ScaleAnimation);
        innerRing2.startAnimation(ring2ScaleAnimation);
        innerRing3.startAnimation(ring3ScaleAnimation);
    }

    private void startRing1FadeOut() {
        innerRing1.startAnimation(ring1FadeAnimation);


    }

    private void startRing2FadeOut() {
        innerRing2.startAnimation(ring2FadeAnimation);

    }

    private void startRing3FadeOut() {
        innerRing3.startAnimation(ring3FadeAnimation);

    }

}
