/*
 * Plays the closing sequence of a speed-up screen. showAd can move an ad view into the ad
 * container, then fades this layout in. When the fade ends, the logo shrinks and rises, the text
 * rises and the ad container slides up from below, all at once. Child views are looked up once in
 * onFinishInflate, so showAd needs the inflated layout. The listener is called after that second
 * stage ends and receives the same ad view, which may be null.
 */
package com.leo.wifi.ui.speedup.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressDoneView extends RelativeLayout {

    private ImageView doneLogo;
    private TextView doneText;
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

        initViews();
    }

    private void initViews() {
        doneLogo = (ImageView) findViewById(R.id.done_logo);
        doneText = (TextView) findViewById(R.id.done_text);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
    }

    public void showAd(final View adView, final OnAdAttachedListener listener) {
        if(adView != null) {
            // An ad view still attached elsewhere is first removed from that parent, since a view
            // can have only one parent and addView would otherwise throw.
            ViewParent rawParent = adView.getParent();

            if(rawParent != null && rawParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) rawParent;
                parent.removeView(adView);
            }
            adContainer.addView(adView);
            // The rotate container is optional; it is tilted to 357 degrees only when the ad
            // layout contains it.
            View imageContainer = adContainer.findViewById(R.id.ad_rotate_image_container);
            if(imageContainer != null)
                imageContainer.setRotation(357f);
        }

        // The second stage starts only when this alpha fade ends. It runs for 700 ms after a 500
        // ms delay with acceleration, and it includes the ad slide only when an ad was given.
        final ViewPropertyAnimator animator = this.animate();

        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                List<Animator> animatorList = new ArrayList<Animator>();
                animatorList.addAll(getDoneLogoAnimator());
                animatorList.add(getDoneTextAnimator());
                if(adView != null)
                    animatorList.add(getAdContainerAnimator());

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                animatorSet.setStartDelay(500);
                animatorSet.setDuration(700);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if(listener != null) {
                            listener.onAdAttached(adView);
                        }
                    }
                });

                animatorSet.start();
            }
        });
        animator.alpha(1).start();
    }

    private float getDimension(int dimenId) {
        return ScreenUtils.getDimension(getContext(), dimenId);
    }

    /**
     * How far the logo must move up: the drop in its top margin between the start and end
     * dimensions.
     */
    private float getDoneLogoOffset() {
        return getDimension(R.dimen.speedup_done_logo_margin_top_start)
                - getDimension(R.dimen.speedup_done_logo_margin_top_end);
    }

    /**
     * The text sits below the logo, so it rises by the logo's margin change plus the logo's height
     * loss plus its own top-margin change.
     */
    private float getTextOffset() {
        return getDoneLogoOffset()
                + getDimension(R.dimen.speedup_done_logo_height_start)
                - getDimension(R.dimen.speedup_done_logo_height_end)
                + getDimension(R.dimen.speedup_done_text_margin_top_start)
                - getDimension(R.dimen.speedup_done_text_margin_top_end);
    }

    private List<ObjectAnimator> getDoneLogoAnimator() {
        float doneLogoTranslationYOffset = getDoneLogoOffset();
        float doneLogoScaleXOffset = getDimension(R.dimen.speedup_done_logo_width_end) / getDimension(R.dimen.speedup_done_logo_width_start);
        float doneLogoScaleYOffset = getDimension(R.dimen.speedup_done_logo_height_end) / getDimension(R.dimen.speedup_done_logo_height_start);

        // Scaling pivots on the view's centre, so shrinking lowers the top edge by
        // height*(1-scaleY)/2, and the extra term cancels that. Example: offset 40, height 100 and
        // scaleY 0.6 give -(40+20) = -60, and the top ends 40 higher. A single target value
        // animates from the current translation.
        ObjectAnimator doneLogoTranslationYAnimator = ObjectAnimator.ofFloat(doneLogo, "translationY",
                new float[]{ -(doneLogoTranslationYOffset + ((float)doneLogo.getHeight()) * (1f - doneLogoScaleYOffset) / 2f)});
        ObjectAnimator doneLogoScaleXAnimator = ObjectAnimator.ofFloat(doneLogo, "scaleX",
                new float[]{1, doneLogoScaleXOffset});
        ObjectAnimator doneLogoScaleYAnimator = ObjectAnimator.ofFloat(doneLogo, "scaleY",
                new float[]{1, doneLogoScaleYOffset});

        List<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
        animatorList.add(doneLogoTranslationYAnimator);
        animatorList.add(doneLogoScaleXAnimator);
        animatorList.add(doneLogoScaleYAnimator);
        return animatorList;
    }

    private ObjectAnimator getDoneTextAnimator() {
        float textTranslationYOffset = getTextOffset();
        return ObjectAnimator.ofFloat(
                doneText,
                "translationY",
                new float[]{-textTranslationYOffset});
    }

    private ObjectAnimator getAdContainerAnimator() {
        // setY(getBottom()) sets translationY to bottom minus top, the container's own height, so
        // it starts one height below its laid-out place and slides back to zero. This getter
        // therefore also changes the view and must be called only when the slide is wanted.
        adContainer.setVisibility(VISIBLE);
        adContainer.setY(adContainer.getBottom());
        return ObjectAnimator.ofFloat(
                adContainer,
                "translationY",
                new float[]{0});
    }

    /**
     * Notified once the whole done sequence has finished; adView is whatever was passed to showAd,
     * possibly null.
     */
    public interface OnAdAttachedListener {
        void onAdAttached(View adView);
    }
}
