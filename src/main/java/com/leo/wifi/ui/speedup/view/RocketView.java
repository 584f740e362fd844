/*
 * Runs a looping rocket animation. An outer ring rotates from an animation resource while three
 * inner rings grow from nothing to full size together. They then fade out one by one, from ring 3
 * down to ring 1, and the growth starts again. Everything starts from onFinishInflate once the
 * four ImageViews are found. One RocketAnimationListener per animation drives the loop, acting on
 * that animation's end according to its step number.
 */
package com.leo.wifi.ui.speedup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.ScreenUtils;

public class RocketView extends FrameLayout {

    private ImageView outerRing;
    private ImageView innerRing1;
    private ImageView innerRing2;
    private ImageView innerRing3;

    public RocketView(Context context) {
        super(context);
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RocketView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        outerRing = (ImageView) findViewById(R.id.outer_ring);
        innerRing1 = (ImageView) findViewById(R.id.inner_ring_1);
        innerRing2 = (ImageView) findViewById(R.id.inner_ring_2);
        innerRing3 = (ImageView) findViewById(R.id.inner_ring_3);

        // The six animations must be built before the starts below, which use them.
        setupRing1ScaleAnimation();
        setupRing1FadeAnimation();
        setupRing2ScaleAnimation();
        setupRing2FadeAnimation();
        setupRing3ScaleAnimation();
        setupRing3FadeAnimation();


        startOuterRotation();
        startRingScaleAnimations();
    }


    // Chains the ring animations: ring 3 scale end fades out ring 3, then ring 2, then ring 1, then restarts
    public class RocketAnimationListener implements Animation.AnimationListener {
        /**
         * Marks which animation this listener watches: 1, 3 and 5 are the scale ends of rings 1 to
         * 3, and 2, 4 and 6 are their fade ends. Steps 1 and 3 match no case, so of the scale ends
         * only ring 3's leads on.
         */
        private int step;

        public RocketAnimationListener(int shouldStartNext) {
            this.step = shouldStartNext;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            switch (step) {
                case 2: {
                    // An AlphaAnimation's effect is dropped when it ends, so the view's own alpha
                    // is set to 0 to keep the faded ring hidden; startRingScaleAnimations sets it
                    // back to 1.
                    innerRing1.setAlpha(0f);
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

        ring1ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring1ScaleAnimation.setDuration(600);
        ring1ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring1ScaleAnimation.setAnimationListener(new RocketAnimationListener(1));


    }


    private void setupRing1FadeAnimation() {
        ring1FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        ring1FadeAnimation.setDuration(300);
        ring1FadeAnimation.setAnimationListener(new RocketAnimationListener(2));
    }


    private void setupRing2ScaleAnimation() {

        float ring1Width = ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_1_width);
        // The duration grows with width, so every ring widens at the same pixel rate as ring 1.
        // Example: ring 1 200 wide and ring 2 300 wide give 300*600/200 = 900 ms, cut to whole
        // milliseconds.
        int singleRingDrawTime = (int) (ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_2_width) * 600 / ring1Width);

        ring2ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring2ScaleAnimation.setDuration(singleRingDrawTime);
        ring2ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring2ScaleAnimation.setAnimationListener(new RocketAnimationListener(3));


    }


    private void setupRing2FadeAnimation() {
        ring2FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        ring2FadeAnimation.setDuration(300);
        ring2FadeAnimation.setAnimationListener(new RocketAnimationListener(4));
    }


    private void setupRing3ScaleAnimation() {

        float ring1Width = ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_1_width);
        // Only ring 3's scale end starts the fades, so this duration decides when the fade chain
        // begins; one full cycle lasts this time plus three 300 ms fades.
        int singleRingDrawTime = (int) (ScreenUtils.getDimension(getContext(), R.dimen.speedup_inner_ring_3_width) * 600 / ring1Width);
        ring3ScaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ring3ScaleAnimation.setDuration(singleRingDrawTime);
        ring3ScaleAnimation.setInterpolator(new LinearInterpolator());

        ring3ScaleAnimation.setAnimationListener(new RocketAnimationListener(5));
    }

    private void setupRing3FadeAnimation() {
        ring3FadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        ring3FadeAnimation.setDuration(300);
        ring3FadeAnimation.setAnimationListener(new RocketAnimationListener(6));
    }


    private void startOuterRotation() {
        // Loaded with the application context. The duration and repeat settings come from the
        // resource, and its interpolator is replaced by a linear one.
        Animation animation = AnimationUtils.loadAnimation(WMApplication.getInstance(), R.anim.accelerate_rocket_round_rotate);
        animation.setInterpolator(new LinearInterpolator());
        outerRing.startAnimation(animation);
    }

    private void startRingScaleAnimations() {
        // Alpha is restored first to undo the zero left by the previous cycle's fades. All three
        // scales start together, so the rings grow in step.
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
