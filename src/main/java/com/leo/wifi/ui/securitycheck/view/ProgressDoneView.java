/*
 * Shows the passed-result page and its follow-up options. playAnimation fades the page in and then
 * moves it into a compact layout. The logo shrinks while keeping its top edge, the two texts rise
 * by the height that the logo and their margins give up, and a more-features panel slides up from
 * below into the freed space. User touches are swallowed until the fade ends. Clicks on the four
 * option areas open other screens or outside pages. The ad container is exposed so the hosting
 * screen can attach an ad before the animation starts.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProgressDoneView extends ScrollView implements View.OnClickListener {
    private ImageView logoView;
    private TextView majorText;
    private TextView minorText;
    private LinearLayout moreFeaturesView;
    private ImageView leftImage;
    private TextView leftText;
    private ImageView rightImage;
    private TextView rightText;
    private LinearLayout leftFeature;
    private LinearLayout rightFeature;
    private RelativeLayout googlePlayButton;
    private RelativeLayout facebookButton;

    public ProgressDoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDoneView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Returning true consumes the touch, so the page cannot be scrolled while animationDone is
        // false.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !animationDone;
            }
        });
    }


    private void initViews() {
        logoView = (ImageView) findViewById(R.id.logo_done);
        majorText = (TextView) findViewById(R.id.major_textview);
        minorText = (TextView) findViewById(R.id.minor_textview);
        moreFeaturesView = (LinearLayout) findViewById(R.id.more_features_guide);
        leftFeature = (LinearLayout) findViewById(R.id.click_left_feature);
        rightFeature = (LinearLayout) findViewById(R.id.click_right_feature);
        googlePlayButton = (RelativeLayout) findViewById(R.id.click_google_play);
        facebookButton = (RelativeLayout) findViewById(R.id.click_facebook);
        leftImage = (ImageView) findViewById(R.id.left_image);
        leftText = (TextView) findViewById(R.id.left_text);
        rightImage = (ImageView) findViewById(R.id.right_image);
        rightText = (TextView) findViewById(R.id.right_text);

        // Ad host handed out by getAdContainer; playAnimation makes it visible.
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        leftImage.setBackgroundResource(R.mipmap.icon_signal_enhance_guide);
        leftText.setText(R.string.home_singal_enhance);

        rightImage.setBackgroundResource(R.mipmap.icon_speed_test_guide);
        rightText.setText(R.string.home_wifi_speed_test);

        leftFeature.setOnClickListener(this);
        rightFeature.setOnClickListener(this);
        googlePlayButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);

    }

    private boolean animationDone = false;

    public void playAnimation() {
        adContainer.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = animate();
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set before the animators are built because getMoreFeaturesAnimator may set it
                // back to false, in which case touches stay blocked after the animation.
                animationDone = true;
                List<Animator> animatorList = new ArrayList<Animator>();
                animatorList.addAll(getDoneLogoAnimator());
                animatorList.add(getDoneMajorTextAnimator());
                animatorList.add(getDoneMinorTextAnimator());
                animatorList.add(getMoreFeaturesAnimator());
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                // All parts move together, starting 500 ms after the fade ends and lasting 700 ms.
                animatorSet.setStartDelay(500);
                animatorSet.setDuration(700);
                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.start();
            }
        });
        // Fades from the current alpha to 1; the listener above runs when this fade ends.
        animator.alpha(1).start();
    }

    /**
     * Converts a dimension resource to pixels through ScreenUtils.
     */
    private float getPixelSize(int dimensionResId) {
        return ScreenUtils.toPixelSize(getContext(), dimensionResId);
    }

    /**
     * The logo's own extra shift is zero; the text offsets build on it.
     */
    private float getDoneLogoOffset() {
        return 0;
    }

    /**
     * How far the major text must rise: the logo height that is lost plus the drop in the text's
     * top margin. Example: a logo going from 200 to 120 px and a margin going from 40 to 20 px
     * give 80 + 20 = 100 px.
     */
    private float getDoneMajorTextOffset() {
        return getDoneLogoOffset() + getPixelSize(R.dimen.security_result_ok_logo_height_start)
                - getPixelSize(R.dimen.security_result_ok_logo_height_end)
                + getPixelSize(R.dimen.security_result_ok_major_text_margin_top_start)
                - getPixelSize(R.dimen.security_result_ok_major_text_margin_top_end);
    }

    /**
     * Adds the minor text's margin drop to the major offset; for example 100 plus a margin going
     * from 30 to 10 px gives 120 px.
     */
    private float getDoneMinorTextOffset() {
        return getDoneMajorTextOffset() + getPixelSize(R.dimen.security_result_ok_minor_text_margin_top_start)
                - getPixelSize(R.dimen.security_result_ok_minor_text_margin_top_end);
    }

    private List<ObjectAnimator> getDoneLogoAnimator() {
        float offset = getDoneLogoOffset();
        // Scale factors are end size over start size; for example 120 / 200 gives 0.6.
        float scaleX = getPixelSize(R.dimen.security_result_ok_logo_width_end)
                / getPixelSize(R.dimen.security_result_ok_logo_width_start);
        float scaleY = getPixelSize(R.dimen.security_result_ok_logo_height_end)
                / getPixelSize(R.dimen.security_result_ok_logo_height_start);
        // Scaling pivots on the view centre by default, so the top edge would drop by h*(1 -
        // scaleY)/2; raising the logo by that amount keeps the top fixed. Example: height 200 px
        // and scale 0.6 move it up by 40 px.
        ObjectAnimator translateYAnimator =
                ObjectAnimator.ofFloat(logoView, "translationY", -(offset + logoView.getHeight() *
                        (1f - scaleY) / 2f));
        ObjectAnimator scaleXAnimator =
                ObjectAnimator.ofFloat(logoView, "scaleX", 1, scaleX);
        ObjectAnimator scaleYAnimator =
                ObjectAnimator.ofFloat(logoView, "scaleY", 1, scaleY);
        List<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
        animatorList.add(translateYAnimator);
        animatorList.add(scaleXAnimator);
        animatorList.add(scaleYAnimator);
        return animatorList;
    }

    private ObjectAnimator getDoneMajorTextAnimator() {
        float offset = getDoneMajorTextOffset();
        ObjectAnimator translateYAnimator =
                ObjectAnimator.ofFloat(majorText, "translationY", -offset);
        return translateYAnimator;
    }

    private ObjectAnimator getDoneMinorTextAnimator() {
        float offset = getDoneMinorTextOffset();
        ObjectAnimator translateYAnimator =
                ObjectAnimator.ofFloat(minorText, "translationY", -offset);
        return translateYAnimator;
    }

    private ObjectAnimator getMoreFeaturesAnimator() {
        moreFeaturesView.setVisibility(VISIBLE);
        int offset = (int) getDoneMinorTextOffset();
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) moreFeaturesView.getLayoutParams();
        // Pulling the top margin up by the minor offset makes the panel's laid-out slot follow the
        // raised texts.
        layoutParams.topMargin -= offset;
        // If the panel, once raised, would end at or above this view's bottom, it is stretched by
        // the offset plus the remaining gap so it reaches the bottom, placed below its slot, and
        // touches are blocked again. Example: offset 120, panel bottom 1700, view bottom 1800;
        // 1580 <= 1800, the gap is 100, and the height grows by 220.
        if (moreFeaturesView.getBottom() - offset <= getBottom()) {
            int offsetDelta = getBottom() - moreFeaturesView.getBottom();
            layoutParams.height = moreFeaturesView.getHeight() + offset + offsetDelta;
            moreFeaturesView.setY(moreFeaturesView.getBottom() + offset + offsetDelta);
            animationDone = false;
        } else {
            // Otherwise the panel starts at the y of its current bottom.
            moreFeaturesView.setY(moreFeaturesView.getBottom());
        }
        moreFeaturesView.setLayoutParams(layoutParams);
        // Animating translationY back to 0 slides the panel up from the start position set above
        // to its laid-out slot.
        return ObjectAnimator.ofFloat(moreFeaturesView, "translationY", 0);
    }

    private LinearLayout adContainer;

    /**
     * Closes the hosting screen only when the context is an Activity.
     */
    private void finishHost() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The two feature tiles open another screen and close this one, while the store and social
        // buttons open outside pages and leave it open. Each click first reports an event.
        if (v == leftFeature) {
            UbcEventReporter.onEventSettingsOpen();
            Utility.startActivityByClass(getContext(), SignalEnhanceActivity.class);
            finishHost();
        } else if (v == rightFeature) {
            UbcEventReporter.onEventSettingsSave();
            Utility.startActivityByClass(getContext(), SpeedTestActivity.class);
            finishHost();
        } else if (v == googlePlayButton) {
            UbcEventReporter.onEventSettingsReset();
            CommonUtils.openPlayStorePage();
        } else if (v == facebookButton) {
            UbcEventReporter.onEventSettingsAbout();
            CommonUtils.openFacebookPage();
        }
    }

    /**
     * Returns null if the layout has no ad_container view; the activity checks for that.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
