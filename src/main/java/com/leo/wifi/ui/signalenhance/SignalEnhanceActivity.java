/*
 * Runs a signal-enhancement screen. On creation it refreshes the Wi-Fi controller in the
 * background, starts the native enhance call, wires up the views and starts loading a result-page
 * ad. When the busy view reports completion, the activity fades the busy content out and hands the
 * ad to the done view. It then shows a before/after signal pair derived from the current access
 * point. A tips icon, clickable only once showTips has reached its collapsed state, opens an
 * in-app browser page. The busy view's pulses follow onResume and onPause, and onDestroy detaches
 * its listener and releases the ad.
 */
package com.leo.wifi.ui.signalenhance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.AppConfig;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.ad.NativeAdView2;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.browser.BrowserActivity;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.signalenhance.view.BusyListener;
import com.leo.wifi.ui.signalenhance.view.ProgressBusyView;
import com.leo.wifi.ui.signalenhance.view.ProgressDoneView;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

import java.util.Locale;

public class SignalEnhanceActivity extends BaseActivity {
    private TitleBar titleBar;

    ProgressBusyView busyView;
    ProgressDoneView doneView;
    /**
     * These three views are package-visible. adPage is only assigned in onCreate after initViews,
     * yet the busy listener set up in initViews reads it.
     */
    NativeAdView2 adPage;

    private LinearLayout tipsContainer;
    private LinearLayout tipsContainerBg;
    private TextView tipsText;
    private ImageView tipsImage;
    private ImageView bottomImage;

    /**
     * Held for the activity's lifetime. The result calculation uses a separate new JniHelper
     * instance.
     */
    private JniHelper jniHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_enhance);

        // Refreshes the shared Wi-Fi controller off the main thread. The same controller's current
        // access point is read again when the busy phase ends.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WifiController.getInstance().refresh(true);
            }
        });

        jniHelper = new JniHelper();
        // The callback ignores the reported value. The shown target comes from getSignalValue
        // instead.
        jniHelper.startEnhance(new JniHelper.EnhanceCallback() {
            @Override
            public void onGot(int lastSignal) {

            }
        });

        initViews();

        // The ad is created and requested here so it can load while the busy view runs. It is only
        // shown from the busy listener.
        adPage = new NativeAdView2(this, "signal_result", R.layout.ad_result_page);
        adPage.applyCampaigns(AdManager.getInstance().getDefaultAd(this, "signal_result"));
        adPage.requestAd();
    }

    private void initViews() {
        initTitleBar();

        busyView = (ProgressBusyView) findViewById(R.id.view_busy);
        // Stages start before the listener is attached. The listener also uses doneView and
        // bottomImage, which are only looked up further down this method.
        busyView.runStages();
        busyView.setBusyListener(new BusyListener() {
            @Override
            public void onBusyFinished() {
                // Stops the pulses, then fades the bottom image after a 1000 ms delay and the busy
                // view after a 500 ms delay. Both stay in the layout, only transparent.
                busyView.stopPulses();

                bottomImage.animate().alpha(0.0f).setStartDelay(1000).start();
                busyView.animate().alpha(0.0f).setStartDelay(500).start();

                adPage.show();
                doneView.showAd(adPage.getView());

                // Falls back to 50 when the controller has no current access point.
                int real = 50;
                ApConnection apConnection = WifiController.getInstance().getCurrentAp();
                if (apConnection != null){
                    real = apConnection.signalStrength;
                }
                DebugLog.log("SignalEnhanceActivity", "real value = " + real);

                // Start value shown: a bit below the real signal unless it is already high, never below 1
                int from;
                if (real > 90){
                    from = real;
                }else{
                    // Math.random() * 8 truncates to 0..7. Example: real 60 gives 54 minus 0..7,
                    // so 47..54. Real 1 gives 0 minus 0..7, which the next line raises to 1.
                    from = (int)(0.9 * real) - (int)(Math.random() * 8);
                    from = from > 0 ? from : 1;
                }

                // The target value comes from native code through a fresh JniHelper. The done view
                // receives the start value, the target and the real reading.
                int to = (new JniHelper()).getSignalValue(real);
                DebugLog.log("SignalEnhanceActivity", "from value = " + from + "; to value = " + to);
                doneView.showResult(from, to, real);
            }
        });

        doneView = (ProgressDoneView) findViewById(R.id.view_done);
        doneView.setActivity(this);

        tipsContainer = (LinearLayout) findViewById(R.id.tips_container);
        tipsContainerBg = (LinearLayout) findViewById(R.id.tips_container_bg);
        tipsText = (TextView) findViewById(R.id.tips_text_view);
        tipsImage = (ImageView) findViewById(R.id.tips_image_view);
        // The listener is attached now, but the icon is made unclickable right after. Only
        // showTips or slideTipsOut turn clicks back on.
        tipsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UbcEventReporter.onEventSingleTips();
                Intent intent = new Intent(SignalEnhanceActivity.this, BrowserActivity.class);
                intent.putExtra("title", getResources().getString(R.string.titlebar_signal_enhance_tips_title));
                intent.putExtra("show_loading", true);
                // Builds the page address from the API base, a fixed path and the default locale's
                // language code, e.g. ".../signal_description/fr" for French.
                String language = Locale.getDefault().getLanguage();
                String url = AppConfig.getApiBaseUrl() + "wifi/v1/resource/signal_description/" + language;
                DebugLog.log("SignalEnhanceActivity", "signal enhance tips url = " + url);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        tipsImage.setClickable(false);

        bottomImage = (ImageView) findViewById(R.id.bottom_image_view);
    }

    private void initTitleBar(){
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        // The title bar's left button just finishes the activity.
        titleBar.setLeftButtonClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                SignalEnhanceActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pulses run only while the activity is in the foreground; onPause stops them again.
        busyView.startPulses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        busyView.stopPulses();
    }

    /**
     * Makes the tips visible. On the very first visit, tracked by a stored boolean preference that
     * defaults to true, it plays the slide-in and slide-out animation. Otherwise it jumps straight
     * to the collapsed icon state that slideTipsOut ends in. The preference is set to false before
     * the animation starts, so an interrupted first visit is not replayed.
     */
    public void showTips(){
        tipsContainer.setVisibility(View.VISIBLE);

        if (PreferenceUtils.getPreference(WMApplication.getInstance(), "first_enter_signal_enhance_result_page", true)){
            PreferenceUtils.putPreference(WMApplication.getInstance(), "first_enter_signal_enhance_result_page", false);
            slideTipsIn();
        }else{
            // The cast requires the container's parent to be a RelativeLayout. The rule pins the
            // container to the right edge instead of moving it with translationX.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tipsContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tipsContainer.setLayoutParams(params);

            tipsContainerBg.setBackground(null);
            tipsText.setVisibility(View.GONE);
            tipsImage.setClickable(true);
            tipsImage.setImageResource(R.drawable.activity_signal_tips_icon_selector);
        }
    }

    /**
     * Slides the container horizontally over 1000 ms and chains slideTipsOut when it ends. Widths
     * are read at call time, so the views must already be laid out; before layout getWidth returns
     * 0. Example: screen 1080, margin 30, button 100, container 500 moves translationX from 950,
     * with only the button on screen, to 550, with the whole container visible.
     */
    public void slideTipsIn(){
        int containerWidth = tipsContainer.getWidth();
        int buttonWidth = tipsImage.getWidth();

        Resources resources = getResources();
        float margin = resources.getDimension(R.dimen.signal_enhance_tips_image_margin2left);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(tipsContainer, "translationX",
                screenWidth - margin - buttonWidth, screenWidth - containerWidth - margin);
        buttonAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so slideTipsOut runs even if
                // the slide-in is cancelled.
                slideTipsOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        buttonAnimator.setDuration(1000).start();
    }

    /**
     * After a 500 ms delay, moves the container over 1000 ms from where slideTipsIn ended to
     * screenWidth - 4 * margin - buttonWidth. With the numbers above it goes from 550 to 860. On
     * end it switches to the collapsed, clickable icon state.
     */
    public void slideTipsOut(){
        int containerWidth = tipsContainer.getWidth();
        int buttonWidth = tipsImage.getWidth();
        Resources resources = getResources();
        float margin = resources.getDimension(R.dimen.signal_enhance_tips_image_margin2left);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        final ObjectAnimator containAnimator = ObjectAnimator.ofFloat(tipsContainer, "translationX",
                screenWidth - containerWidth - margin, screenWidth - margin * 4 - buttonWidth);
        containAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tipsContainerBg.setBackground(null);
                tipsText.setVisibility(View.GONE);
                tipsImage.setClickable(true);
                tipsImage.setImageResource(R.drawable.activity_signal_tips_icon_selector);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        containAnimator.setStartDelay(500);
        containAnimator.setDuration(1000).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the busy view from calling back into the destroyed
        // activity; the ad page is then released.
        busyView.setBusyListener(null);
        adPage.destroy();
    }
}
