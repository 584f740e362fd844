/*
 * Shows a one-shot signal boost result, or a prompt dialog, depending on the Wi-Fi state at
 * launch. The flags set in onCreate choose between two layouts, and every later lifecycle method
 * checks them before touching animation views. The dialog case offers closing or opening
 * HomeActivity. The shortcut case posts nine timed tasks on one handler; each adds an expanding
 * circle. The ninth computes before/after values, broadcasts them and runs a chain of animations
 * that ends with the result view and ad on screen. After that chain finishes, a tap on the root or
 * a five-second timer closes the activity without a transition.
 */
package com.leo.wifi.ui.signalenhance;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.ad.NativeAdView2;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.signalenhance.view.CircleView;
import com.leo.wifi.ui.signalenhance.view.WidgetResultView;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

public class SignalEnhanceShortcutActivity extends BaseActivity {
    /**
     * Created with the activity on the main thread. It queues both the circle tasks and
     * hideRunnable, and onPause clears everything queued on it.
     */
    private Handler handler = new Handler();

    /**
     * Filled by ButterKnife only when the shortcut layout is used; in the dialog case both stay
     * null.
     */
    @BindView(R.id.bg_busy)
    ImageView mBGBusy;

    @BindView(R.id.bg_done)
    ImageView mBGDone;

    private WidgetResultView resultView;

    private RelativeLayout rootLayout;
    private RelativeLayout animationContainer;

    private ImageView centerDoneImage;

    private JniHelper jniHelper;

    /**
     * Decided once in onCreate. The dialog layout has none of the animation views, so later
     * methods must check these flags before using them.
     */
    private boolean wifiEnabled = false;
    private boolean connected = false;

    private View rootView;

    /**
     * Posted with a 5000 ms delay by setupClickListeners and removed in onDestroy.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    NativeAdView2 adPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only WIFI_STATE_ENABLED counts as on. Enabling, disabling, disabled and unknown states
        // all lead to the dialog.
        WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        int mCurrentState = mWifiManager.getWifiState();

        if (mCurrentState != WifiManager.WIFI_STATE_ENABLED) {
            wifiEnabled = false;
            setContentView(R.layout.activity_dialog);
        } else {
            wifiEnabled = true;
            if (ConnectionManager.getInstance().isWifiConnected()) {
                connected = true;
                setContentView(R.layout.activity_signal_enhance_shortcut);
            } else {
                connected = false;
                setContentView(R.layout.activity_dialog);
            }
        }

        // Binding is limited to the shortcut layout because the binding requires bg_busy and
        // bg_done and throws when they are missing.
        if (wifiEnabled && connected) {
            ButterKnife.bind(this);
        }

        // SDK_INT above 18 means API 19 and later, where FLAG_TRANSLUCENT_STATUS exists.
        if (Build.VERSION.SDK_INT > 18) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The refresh, the enhance call and the ad request below run in both branches, including
        // when only the dialog is shown.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WifiController.getInstance().refresh(true);
            }
        });

        jniHelper = new JniHelper();
        jniHelper.startEnhance(new JniHelper.EnhanceCallback() {
            @Override
            public void onGot(int lastSignal) {

            }
        });

        initViews();

        Intent intent = getIntent();
        // A true is_from_notification extra records an analytics event. A missing extra defaults
        // to false.
        if (intent != null){
            boolean sp = intent.getBooleanExtra("is_from_notification",false);
            if(sp){
                UbcEventReporter.onEventWifiDetectShare();
            }
        }

        // Created even in the dialog case, so onDestroy can always call destroy on it.
        adPage = new NativeAdView2(SignalEnhanceShortcutActivity.this, "signal_result", R.layout.signal_enhance_shortcut_result_ad_page);
        adPage.applyCampaigns(AdManager.getInstance().getDefaultAd(SignalEnhanceShortcutActivity.this, "signal_result"));
        adPage.requestAd();
    }

    private void initViews() {
        // In the dialog branch each left button just closes, and each right button opens
        // HomeActivity and then closes. The early return leaves rootView, rootLayout, resultView
        // and the other animation fields null.
        if (!wifiEnabled || !connected) {
            TextView dlgContentView = (TextView) findViewById(R.id.dlg_content);
            TextView dlgLeftButton = (TextView) findViewById(R.id.dlg_left_btn);
            TextView dlgRightButton = (TextView) findViewById(R.id.dlg_right_btn);

            if (!wifiEnabled) {
                dlgContentView.setText(R.string.dlg_switch_on_wifi_content);

                dlgLeftButton.setText(R.string.dlg_switch_on_wifi_cancel);
                dlgLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });

                dlgRightButton.setText(R.string.dlg_switch_on_wifi_ok);
                dlgRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(SignalEnhanceShortcutActivity.this, HomeActivity.class);
                        startActivity(intent);
                        close();
                    }
                });
            } else {
                dlgContentView.setText(R.string.dlg_shortcut_connect_wifi_content);

                dlgLeftButton.setText(R.string.dlg_shortcut_connect_wifi_cancel);
                dlgLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });

                dlgRightButton.setText(R.string.dlg_shortcut_connect_wifi_ok);
                dlgRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(SignalEnhanceShortcutActivity.this, HomeActivity.class);
                        startActivity(intent);
                        close();
                    }
                });
            }

            return;
        }

        rootView = findViewById(R.id.root);
        rootLayout = (RelativeLayout) findViewById(R.id.rlayout);
        centerDoneImage = (ImageView) findViewById(R.id.center_done);
        resultView = (WidgetResultView) findViewById(R.id.widget_result);
        animationContainer = (RelativeLayout) findViewById(R.id.widget_animation_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container stays visible until the result sequence hides it. Resuming before that
        // restarts all nine circle tasks. Resuming afterwards posts nothing, so an auto-close
        // removed in onPause is not posted again.
        if (wifiEnabled && connected && animationContainer.getVisibility() == View.VISIBLE) {
            startCircleAnimations();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wifiEnabled && connected) {
            // Passing null removes every pending circle task and hideRunnable, not just one.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called only after the result view has finished scaling in. From then on a tap on the root
     * closes the activity, and without a tap it closes after five seconds.
     */
    private void setupClickListeners() {
        // Close automatically after five seconds
        handler.postDelayed(hideRunnable, 5000);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Setting a listener makes the result view clickable, so taps on it are handled there
        // rather than by an enclosing view.
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Posts nine tasks at i * 230 ms, from 230 ms up to 2070 ms. Each adds one circle, and only
     * the ninth also starts the result sequence.
     */
    private void startCircleAnimations() {
        for (int i = 1; i < 10; i++) {
            ResultAnimationTask r = new ResultAnimationTask();
            if (i == 9) {
                r.showResult = true;
            }
            handler.postDelayed(r, i * 230);
        }
    }

    /**
     * Adds one circle per run. With showResult set, it also computes the before/after values and
     * starts three chained animations.
     */
    private class ResultAnimationTask implements Runnable {
        boolean showResult = false;

        @Override
        public void run() {
            addCircleView();

            if (showResult) {
                int from;
                int to;
                int real = 50;

                ApConnection apConnection = WifiController.getInstance().getCurrentAp();
                if (apConnection != null) {
                    real = apConnection.signalStrength;
                }
                DebugLog.log("SignalEnhanceShortcutActivity", "real value = " + real);

                // Start value shown: a bit below the real signal unless it is already high, never below 1
                if (real > 90){
                    from = real;
                }else{
                    // Example: real 80 gives 72 minus 0..7, so 65..72. A reading above 90, such as
                    // 95, is shown unchanged as the start value.
                    from = (int)(0.9 * real) - (int)(Math.random() * 8);
                    from = from > 0 ? from : 1;
                }

                // The target value comes from native code through a new JniHelper, as on the full
                // enhance screen.
                to = (new JniHelper()).getSignalValue(real);
                DebugLog.log("SignalEnhanceShortcutActivity", "from value = " + from + "; to value = " + to);

                resultView.showResult(from, to, real);

                // First, a 300 ms fade-in of the done background and the center image. Then a 600
                // ms shrink of the animation container to zero, after which it is hidden. Then the
                // result view is shown with the ad and scaled from 0 to 1 over 800 ms. Only after
                // that are the close handlers installed.
                AnimatorSet enhanceDoneAnimatorSet = new AnimatorSet();
                enhanceDoneAnimatorSet.playTogether(
                        ObjectAnimator.ofFloat(mBGDone, "alpha", 0.0f, 1.0f),
                        ObjectAnimator.ofFloat(centerDoneImage, "alpha", 0.0f, 1.0f));
                enhanceDoneAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        AnimatorSet enhanceDoneAnimatorSet = new AnimatorSet();
                        enhanceDoneAnimatorSet.playTogether(
                                ObjectAnimator.ofFloat(animationContainer, "scaleX", 1.0f, 0.0f),
                                ObjectAnimator.ofFloat(animationContainer, "scaleY", 1.0f, 0.0f));
                        enhanceDoneAnimatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                animationContainer.setVisibility(View.GONE);
                                resultView.setVisibility(View.VISIBLE);

                                adPage.show();
                                resultView.showAd(adPage.getView());

                                AnimatorSet resultAnimatorSet = new AnimatorSet();
                                resultAnimatorSet.playTogether(
                                        ObjectAnimator.ofFloat(resultView, "scaleX", 0.0f, 1.0f),
                                        ObjectAnimator.ofFloat(resultView, "scaleY", 0.0f, 1.0f));
                                resultAnimatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        setupClickListeners();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                resultAnimatorSet.setDuration(800).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        enhanceDoneAnimatorSet.setDuration(600).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                enhanceDoneAnimatorSet.setDuration(300).start();

                // The broadcast goes out as soon as the first animation starts, not after the
                // chain finishes.
                sendBoostBroadcast(from, to);
            }
        }
    }

    /**
     * Each circle is centred on the busy background's middle, using that view's current size, and
     * added at full size (-1 is MATCH_PARENT) to the root layout. Sizes are dp converted to
     * pixels: at density 2.0, 15/74/3/9 become 30/148/6/18.
     */
    private void addCircleView() {
        CircleView circleView = new CircleView(this);
        int bw = mBGBusy.getWidth();
        int bh = mBGBusy.getHeight();
        circleView.setCenter(bw / 2, bh / 2);
        rootLayout.addView(circleView, -1, -1);
        float density = getResources().getDisplayMetrics().density;
        circleView.animate(
                (int) (15.0f * density),
                (int) (74.0f * density),
                (int) (3.0f * density),
                (int) (9.0f * density),
                204, 0, 660);
    }

    public void close() {
        finish();
        // Calling overridePendingTransition(0, 0) right after finish suppresses the exit
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back goes through close, so it also leaves without a transition.
        close();
    }

    /**
     * Sent through the application context, with the action and two int extras carrying the start
     * and target values.
     */
    private void sendBoostBroadcast(int before, int after) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.leo.wifi.action.SIGNAL_BOOST_SUCCESS");
        broadcast.putExtra("key_signal_boost_before_value", before);
        broadcast.putExtra("key_signal_boost_after_value", after);

        WMApplication.getInstance().sendBroadcast(broadcast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adPage.destroy();
        // Only hideRunnable is removed here; the circle tasks are cleared in onPause.
        handler.removeCallbacks(hideRunnable);
    }
}
