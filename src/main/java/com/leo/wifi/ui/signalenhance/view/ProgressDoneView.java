/*
 * Result screen for a finished signal boost. showResult picks between a single value and a from/to
 * pair and stores the values. showAd then inserts an optional ad view and fades the screen in.
 * When the fade ends, it broadcasts the stored values and plays a 700 ms transition: the logo
 * shrinks, the value and text rise, and a feature guide slides in. Finally it calls the activity's
 * showTips. animationDone gates manual scrolling through the touch listener. onClick routes the
 * guide buttons to other screens or external pages.
 */
package com.leo.wifi.ui.signalenhance.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.securitycheck.SecurityCheckActivity;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProgressDoneView extends ScrollView implements View.OnClickListener {

    private View fromToView;
    private View singleResultView;
    private ImageView logoView;
    private RelativeLayout signalValueLayout;
    private TextView resultText;
    private LinearLayout moreFeaturesGuide;
    private LinearLayout leftFeatureButton;
    private ImageView leftImage;
    private TextView leftText;
    private ImageView rightImage;
    private TextView rightText;
    private LinearLayout rightFeatureButton;
    private RelativeLayout googlePlayButton;
    private RelativeLayout facebookButton;
    private LinearLayout adContainer;

    /**
     * Must be set through setActivity before the transition ends, because showTips is called on
     * it.
     */
    private SignalEnhanceActivity activity;

    /**
     * False blocks touch scrolling; set true when the fade ends and possibly reset by
     * getMoreFeaturesAnimator.
     */
    private boolean animationDone = false;
    private int beforeValue;
    private int afterValue;

    public ProgressDoneView(Context context) {
        super(context);
    }

    public ProgressDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !animationDone; //block manual scroll until enabled
            }
        });
    }

    private void bindViews() {
        fromToView = findViewById(R.id.fromToView);
        singleResultView = findViewById(R.id.singleResultView);
        logoView = (ImageView) findViewById(R.id.logo_done);
        signalValueLayout = (RelativeLayout) findViewById(R.id.show_signal_value);
        resultText = (TextView) findViewById(R.id.textView);
        moreFeaturesGuide = (LinearLayout) findViewById(R.id.more_features_guide);
        leftFeatureButton = (LinearLayout) findViewById(R.id.click_left_feature);
        rightFeatureButton = (LinearLayout) findViewById(R.id.click_right_feature);
        googlePlayButton = (RelativeLayout) findViewById(R.id.click_google_play);
        facebookButton = (RelativeLayout) findViewById(R.id.click_facebook);
        leftImage = (ImageView) findViewById(R.id.left_image);
        leftText = (TextView) findViewById(R.id.left_text);
        rightImage = (ImageView) findViewById(R.id.right_image);
        rightText = (TextView) findViewById(R.id.right_text);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);

        leftImage.setBackgroundResource(R.mipmap.icon_security_check_guide);
        leftText.setText(R.string.home_security_detect);
        rightImage.setBackgroundResource(R.mipmap.icon_speed_test_guide);
        rightText.setText(R.string.home_wifi_speed_test);
        leftFeatureButton.setOnClickListener(this);
        rightFeatureButton.setOnClickListener(this);
        googlePlayButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
    }

    /**
     * A View can have only one parent, so the ad is detached from any current parent before being
     * added. A null ad still runs the fade and transition.
     */
    public void showAd(View adView) {
        if (adView != null) {
            adContainer.setVisibility(VISIBLE);
            ViewParent parent = adView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            adContainer.addView(adView);
        }

        ViewPropertyAnimator anim = animate();
        anim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set before the animators are built, so getMoreFeaturesAnimator can turn it back
                // to false when the content fits.
                animationDone = true;

                // Uses the values stored by showResult, so showResult must run before the fade
                // completes.
                sendSuccessBroadcast(beforeValue, afterValue);

                List<Animator> anims = new ArrayList<Animator>();
                anims.addAll(getDoneLogoAnimator());
                anims.add(getSignalValueAnimator());
                anims.add(getTextAnimator());
                anims.add(getMoreFeaturesAnimator());
                AnimatorSet set = new AnimatorSet();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        activity.showTips();
                    }
                });
                set.playTogether(anims);
                // All parts share a 500 ms start delay, a 700 ms duration and an accelerating
                // curve.
                set.setStartDelay(500);
                set.setDuration(700);
                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            }
        });
        anim.alpha(1).setStartDelay(500).start();
    }

    private void sendSuccessBroadcast(int before, int after) {
        Intent intent = new Intent();
        intent.setAction("com.leo.wifi.action.SIGNAL_BOOST_SUCCESS");
        intent.putExtra("key_signal_boost_before_value", before);
        intent.putExtra("key_signal_boost_after_value", after);
        WMApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * The same 90 threshold as WidgetResultView: single 95 shows only "95", while single 60 shows
     * from and to. The broadcast values are stored in both cases.
     */
    public void showResult(int from, int to, int single) {

        this.beforeValue = from;
        this.afterValue = to;

        if (single >= 90) {
            setSingleResultMode(single);
        } else {
            showFromToResult(from, to);
        }
    }

    private void showFromToResult(int from, int to) {
        fromToView.setVisibility(VISIBLE);
        singleResultView.setVisibility(INVISIBLE);
        TextView resultFrom = (TextView) fromToView.findViewById(R.id.resultFrom);
        resultFrom.setText(Integer.toString(from));
        TextView resultTo = (TextView) fromToView.findViewById(R.id.resultTo);
        resultTo.setText(Integer.toString(to));
    }

    private void setSingleResultMode(int value) {
        fromToView.setVisibility(INVISIBLE);
        singleResultView.setVisibility(VISIBLE);
        TextView resultSingle = (TextView) singleResultView.findViewById(R.id.resultSingle);
        resultSingle.setText(Integer.toString(value));
    }


    /**
     * Every offset below is built from dimension resources resolved here, so the transition
     * depends on the start and end dimens.
     */
    private float dimenToPixels(int dimen) {
        return ScreenUtils.getDimension(getContext(), dimen);
    }

    /**
     * Base offset for the chain; the logo itself is not shifted, only kept in place while it
     * scales.
     */
    private float getDoneLogoOffset() {
        return 0;
    }

    /**
     * The value block sits below the logo, so it rises by the logo's height loss plus its own
     * margin loss. For example, a logo going from 120 to 80 px with a margin shrinking by 20 px
     * gives 40 + 20 = 60 px up.
     */
    private float getSignalValueOffset() {
        float doneLogoOffset = getDoneLogoOffset();

        float logoHeightDiff = dimenToPixels(R.dimen.signal_enhance_logo_height_start) - dimenToPixels(R.dimen.signal_enhance_logo_height_end);
        float signalValueMarginDiff = dimenToPixels(R.dimen.signal_enhance_success_result_txt_margin_top_start)
                - dimenToPixels(R.dimen.signal_enhance_success_result_txt_margin_top_end);
        float signalValueOffset = doneLogoOffset + logoHeightDiff + signalValueMarginDiff;
        return signalValueOffset;
    }

    /**
     * Adds the text's own margin loss to the value block's offset, because the text sits below
     * that block.
     */
    private float getTextOffset() {
        float signalValueOffset = getSignalValueOffset();
        float signalValueMarginDiff = dimenToPixels(R.dimen.signal_enhance_success_text_margin_top_start) - dimenToPixels(R.dimen.signal_enhance_success_text_margin_top_end);
        return signalValueOffset + signalValueMarginDiff;
    }


    private List<ObjectAnimator> getDoneLogoAnimator() {

        float logoOffset = getDoneLogoOffset();
        // Scale factors are end size over start size; for example, a 120 px start and 60 px end
        // give 0.5.
        float logoScaleX = dimenToPixels(R.dimen.signal_enhance_logo_width_end) / dimenToPixels(R.dimen.signal_enhance_logo_width_start);
        float logoScaleY = dimenToPixels(R.dimen.signal_enhance_logo_height_end) / dimenToPixels(R.dimen.signal_enhance_logo_height_start);
        // Scaling pivots on the center, which moves the top down by height*(1-scale)/2.
        // Translating up by that keeps the top edge fixed: a 120 px logo at 0.5 moves up 30 px.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(logoView
                , "translationY", -(logoOffset + logoView.getHeight() * (1f - logoScaleY) / 2f));
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(logoView, "scaleX", 1f, logoScaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(logoView, "scaleY", 1f, logoScaleY);

        List<ObjectAnimator> ret = new ArrayList<ObjectAnimator>();
        ret.add(translateY);
        ret.add(scaleX);
        ret.add(scaleY);

        return ret;
    }

    private ObjectAnimator getSignalValueAnimator() {
        float signalValueOffset = getSignalValueOffset();
        return ObjectAnimator.ofFloat(signalValueLayout, "translationY", -signalValueOffset);
    }

    private ObjectAnimator getTextAnimator() {
        float textOffset = getTextOffset();
        return ObjectAnimator.ofFloat(resultText, "translationY", -textOffset);
    }

    /**
     * Moves the guide's top margin up by the text offset so it follows the text. It then places
     * the guide lower with setY and returns an animator that slides its translation back to 0.
     */
    private ObjectAnimator getMoreFeaturesAnimator() {
        moreFeaturesGuide.setVisibility(VISIBLE);
        float textOffset = getTextOffset();

        int offset = (int) textOffset;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) moreFeaturesGuide.getLayoutParams();

        lp.topMargin = lp.topMargin - offset;
        int height = moreFeaturesGuide.getBottom() - offset;
        // When the shifted guide ends above this view's bottom, the offset grows by the gap and
        // the guide's height is stretched to fill it.
        if (height <= getBottom()) {
            offset += (getBottom() - moreFeaturesGuide.getBottom());
            height = moreFeaturesGuide.getHeight() + offset;
            lp.height = height;
            moreFeaturesGuide.setY(moreFeaturesGuide.getBottom() + offset);
            // In this case manual scrolling stays blocked after the transition.
            animationDone = false; //content fits, keep manual scroll blocked
        } else {
            moreFeaturesGuide.setY(moreFeaturesGuide.getBottom());
        }
        moreFeaturesGuide.setLayoutParams(lp);

        return ObjectAnimator.ofFloat(moreFeaturesGuide, "translationY", 0);
    }

    private void finishActivity() {
        Context context = getContext();
        // Only an Activity context is finished; any other context is left running.
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftFeatureButton) {
            UbcEventReporter.onEventFeedbackOpen();
            Utility.startActivityByClass(getContext(), SecurityCheckActivity.class);
            finishActivity();
        } else if (v == rightFeatureButton) {
            UbcEventReporter.onEventFeedbackSubmit();
            Utility.startActivityByClass(getContext(), SpeedTestActivity.class);
            finishActivity();
        } else if (v == googlePlayButton) {
            UbcEventReporter.onEventFeedbackCancel();
            CommonUtils.openPlayStorePage();
        } else if (v == facebookButton) {
            UbcEventReporter.onEventFeedbackShare();
            CommonUtils.openFacebookPage();
        }
    }

    public void setActivity(SignalEnhanceActivity activity) {
        this.activity = activity;
    }
}
