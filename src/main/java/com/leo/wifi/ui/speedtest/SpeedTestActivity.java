/*
 * Runs a network speed test on screen: it first checks for Wi-Fi, then fetches a list of test URLs
 * and hands them to the shared SpeedTester. The tester reports back through a listener, and each
 * report becomes a message on a handler that owns all view changes. A delayed timeout message
 * guards the address request. Every run ends in one of three ways: a result view with an ad, a
 * failure view, or a no-Wi-Fi view. A result or failure also sends an app-wide completion
 * broadcast, and a result or a Wi-Fi failure also uploads which URLs worked or failed.
 */
package com.leo.wifi.ui.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.ad.NativeAdView2;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.protocol.data.SpeedTestAddressResult;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadData;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadResult;
import com.leo.wifi.network.protocol.task.GetSpeedTestAddressTask;
import com.leo.wifi.network.protocol.task.SpeedUrlStatusUploadTask;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.speedtest.view.ProgressDoneView;
import com.leo.wifi.ui.widget.SpeedAnimView;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.SpeedTester;
import com.leo.wifi.wificonsole.WifiController;

import java.util.List;

/**
 * The screen starts its work in onCreate and stops it in onDestroy. The timedOut flag and the
 * handler's message queue are the only state shared between callback code and view code.
 */
public class SpeedTestActivity extends BaseActivity {
    private TitleBar titleBar;
    private View ongoingContainer;
    ProgressDoneView resultView;
    private ProgressBar progressBar;
    private TextView percentText;
    private SpeedAnimView arrowView;
    NativeAdView2 adPage;
    private SpeedTester.SpeedListener speedListener;
    private RelativeLayout failNetworkView;

    private GetSpeedTestAddressTask addressTask;
    /**
     * Message codes for the handler. Progress, result, fail and timeout each map to one branch of
     * handleMessage.
     */
    private final int msgProgress = 1;
    private final int msgResult = 2;
    private final int msgFail = 4;
    private final int msgTimeout = 5;
    /**
     * Five seconds more than the tester's own limit, then turned into milliseconds when the
     * timeout is posted.
     */
    private final int timeoutSeconds = SpeedTester.maxTestSeconds + 5;
    /**
     * Set by onTimeout and onDestroy. Address callbacks that arrive after it is set do nothing, so a late
     * reply cannot start a test or show the failure view twice.
     */
    private boolean timedOut = false;
    /**
     * Built on the looper of the thread that creates the activity, which for an activity is the
     * main thread, so every view change below runs there whatever thread the tester or HTTP
     * callbacks use. Returning false still lets the Handler's own handleMessage run after this
     * callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:
                    if (arrowView != null) {

                        Integer speed = msg.arg1;
                        Integer progress = msg.arg2;
                        updateProgress(progress);
                        arrowView.animatToDegree(speed);
                    }
                    break;

                case msgResult:
                    // A result shows the speed view and then broadcasts status 2 with the value.
                    // The fail and timeout branches instead broadcast status 1 with no value.
                    int _speed = msg.arg1;
                    showResult(_speed);
                    sendResultBroadcast(_speed);
                    break;

                case msgFail:
                    showNetworkFailure();
                    sendCompleteBroadcast();
                    break;

                case msgTimeout:
                    onTimeout();
                    sendCompleteBroadcast();
                    break;
            }

            return false;
        }
    });

    private ImageView bottomImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        // Registered before initViews starts the address request, so every report from a test
        // begun later reaches this listener.
        speedListener = new SpeedTester.SpeedListener() {

            @Override
            public void onSuccess(float speed, String successUrl, List<String> failUrls) {
                DebugLog.traceCall();
                handler.removeMessages(msgTimeout);

                DebugLog.log("SpeedTestActivity", "speedTest speed result = " + speed);
                Message msg = handler.obtainMessage();
                msg.what = msgResult;
                msg.arg1 = (int) speed;
                handler.sendMessage(msg);

                uploadSpeedTestStatus(speed, successUrl, failUrls);
            }

            @Override
            public void onProgress(float speed, int process) {
                DebugLog.traceCall();
                DebugLog.log("SpeedTestActivity", "speedTest speed = " + speed + "; process = " + process);
                updateArrow(speed, process);
            }

            @Override
            public void onCancelled() {
                DebugLog.traceCall();
                DebugLog.log("SpeedTestActivity", "speedTest speed cancelled");
            }

            @Override
            public void onFailed(List<String> failUrls, int errorCode) {
                DebugLog.log("SpeedTestActivity", "speedTest speed failed errno = " + errorCode);
                DebugLog.traceCall();
                handler.removeMessages(msgTimeout);
                // Error code -2, or a lost Wi-Fi link, shows the failure view. Any other error
                // while still on Wi-Fi counts as a finished test at speed 0. For example, code 3
                // on Wi-Fi shows 0, broadcasts status 2 with value 0 and uploads the failed URLs.
                if (errorCode != -2 && ConnectionManager.getInstance().isWifiNetwork()) {
                    Message msg = handler.obtainMessage();
                    msg.what = msgResult;
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                    uploadSpeedTestStatus(0, null, failUrls);
                } else {
                    //已经断开或失败
                    DebugLog.log("SpeedTestActivity", "wifi disconnect");
                    handler.sendEmptyMessage(msgFail);
                }
                DebugLog.traceEnd();
            }
        };
        SpeedTester.getInstance().setListener(speedListener);

        Intent intent = getIntent();
        // Opened from the notification, the screen reports the cancel event of the Wi-Fi detection
        // before running its own test.
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            UbcEventReporter.onEventWifiDetectCancel();
        }


        initViews();

        // The ad is set up after initViews has started the request. Handler messages are only
        // dispatched after onCreate returns, so showResult always finds adPage set.
        adPage = new NativeAdView2(this, "speed_result", R.layout.ad_result_page);
        adPage.bindViews(AdManager.getInstance().getDefaultAd(this, "speed_result"));
        adPage.requestAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the tester and sets timedOut so a late address reply is ignored. It also clears
        // every pending handler message, so nothing touches views after the screen is gone.
        // addressTask stays null when there was no Wi-Fi at start, hence the check.
        SpeedTester.getInstance().cancel();
        timedOut = true;
        handler.removeCallbacksAndMessages(null);
        if (addressTask != null) {
            addressTask.cancel();
        }
        adPage.destroy();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ongoingContainer = findViewById(R.id.speed_test_ongoing_container);
        resultView = (ProgressDoneView) findViewById(R.id.speed_test_result_container);
        progressBar = (ProgressBar) findViewById(R.id.speed_test_progress);
        percentText = (TextView) findViewById(R.id.speed_test_percent);
        failNetworkView = (RelativeLayout) findViewById(R.id.view_fail_network);
        // Progress from the tester is shown directly as a value out of 100.
        progressBar.setMax(100);

        arrowView = (SpeedAnimView) findViewById(R.id.speed_test_arrow);

        bottomImage = (ImageView) findViewById(R.id.bottom_image_view);

        // The test begins as soon as the views are found; there is no start button.
        requestSpeedTestAddress();
    }


    private void requestSpeedTestAddress() {
        // The arrow is reset to -90, the dial position for speed 0 in updateArrow.
        arrowView.setDegree(-90);

        if (!ConnectionManager.getInstance().isWifiNetwork()) {
            DebugLog.log("SpeedTestActivity", "wifi disconnect, return false directly");
            // Without Wi-Fi no timeout is posted and addressTask stays null.
            showNoWifi();
            return;
        }

        addressTask = new GetSpeedTestAddressTask(new HttpCallback<SpeedTestAddressResult>() {
           @Override
           public void onError(HttpCallback.ErrorType errorType) {
               DebugLog.log("SpeedTestActivity", "GetSpeedTestAddressTask Error");
               handler.removeMessages(msgTimeout);

               // Any address callback removes the pending timeout, so the timeout only limits the
               // wait for the address list, not the test that follows.
               if (timedOut) {
                   DebugLog.log("SpeedTestActivity", "Timeout already, Do Nothing");
               } else {
                   handler.sendEmptyMessage(msgFail);
               }
           }

           @Override
           public void onSuccess(SpeedTestAddressResult result) {
               DebugLog.log("SpeedTestActivity", "GetSpeedTestAddressTask success");

               handler.removeMessages(msgTimeout);

               if (timedOut) {
                   DebugLog.log("SpeedTestActivity", "Timeout already, Do Nothing");
               } else if (result != null && result.isOk() && result.data != null
                       && result.data.infos.size() > 0
                       && ConnectionManager.getInstance().isWifiNetwork()) {

                   List<String> urls = result.data.infos;

                   //开始测速
                   SpeedTester.getInstance().cancel();

                   try {
                       synchronized (this) {
                           this.wait(200);
                       }
                   } catch (InterruptedException e) {
                       DebugLog.logError("SpeedTestActivity", e.getMessage());
                   }

                   SpeedTester.getInstance().startTest(urls);

               } else {
                   handler.sendEmptyMessage(msgFail);
               }
           }
        });

        // The timeout is posted before execute, so addressTask is already assigned whenever
        // onTimeout runs.
        handler.sendEmptyMessageDelayed(msgTimeout, timeoutSeconds * 1000);
        addressTask.execute();
    }

    private void sendCompleteBroadcast() {
        Intent it = new Intent();
        // The complete and result broadcasts share this action and differ in
        // key_speed_test_status: 1 for failure or timeout, 2 for a finished test.
        it.setAction("com.leo.wifi.action.WIFI_SPEED_TEST_COMPLETE");
        it.putExtra("key_speed_test_status", 1);

        WMApplication.getInstance().sendBroadcast(it);
    }

    private void sendResultBroadcast(int speedResult) {
        Intent it = new Intent();
        it.setAction("com.leo.wifi.action.WIFI_SPEED_TEST_COMPLETE");
        it.putExtra("key_speed_test_status", 2);
        it.putExtra("key_speed_test_value", speedResult);

        WMApplication.getInstance().sendBroadcast(it);
    }

    /**
     * Maps a speed to a dial angle in six bands, each covering 30 degrees, then shifts the result
     * by -90 so that 0 sits at the dial's start. For example, speed 50 falls in the 20–100 band,
     * giving 30 + 50*30/100 = 45, then 45 - 90 = -45. Speed 10 gives 10*30/20 = 15, then -75.
     * Speeds above 5000 are held at the end of the last band, 180, so the arrow ends at 90.
     */
    public void updateArrow(float speed, int process) {
        //0， 1（30度），2（60度），3（90度），4（120度），5（150度）

        int degree = 0;
        // The band is picked from the float speed but scaled with the truncated int. For example,
        // 20.5 falls in the 20–100 band and gives 30 + 20*30/100 = 36, then -54.
        int intSpeed = (int) speed;
        if (speed <= 20) {
            degree = intSpeed * 30 / 20;
        } else if (speed <= 100) {
            degree = 30 + intSpeed * 30 / 100;
        } else if (speed <= 300) {
            degree = 60 + intSpeed * 30 / 300;
        } else if (speed <= 500) {
            degree = 90 + intSpeed * 30 / 500;
        } else if (speed <= 1000) {
            degree = 120 + intSpeed * 30 / 1000;
        } else if (speed <= 5000) {
            degree = 150 + intSpeed * 30 / 5000;
        } else {
            degree = 180;
        }

        //要减去90度
        degree -= 90;

        // Only the newest progress message stays queued. Queued progress is dropped when a faster
        // report comes in, so the arrow never replays old angles.
        handler.removeMessages(msgProgress);
        Message msg = handler.obtainMessage();
        msg.what = msgProgress;
        DebugLog.log("SpeedTestActivity", "speedTest speed = " + speed + ",degree  = " + degree);
        msg.arg1 = degree;
        msg.arg2 = process;
        handler.sendMessage(msg);
    }

    private void onTimeout() {
        // Flagging first makes any address reply that is still in flight do nothing. Cancelling
        // both the request and the tester stops later callbacks from changing the failure view.
        timedOut = true;

        addressTask.cancel();
        SpeedTester.getInstance().cancel();

        showNetworkFailure();
    }

    private void showNetworkFailure() {
        // The running view fades out and the failure view fades in. The title bar is set to alpha
        // 0 and faded back to full, so the switch to the warning colour is animated.
        ongoingContainer.animate().alpha(0f).start();
        failNetworkView.animate().alpha(1f).start();
        failNetworkView.setVisibility(View.VISIBLE);

        titleBar.setAlpha(0f);
        titleBar.animate().alpha(1f).start();
        titleBar.setBackgroundResource(R.color.security_detector_warn_bg);
    }

    private void showNoWifi() {
        // Unlike showNetworkFailure, this shows the failure view at once with no fade. It is used
        // before any test has started.
        failNetworkView.setAlpha(1f);
        failNetworkView.setVisibility(View.VISIBLE);
        titleBar.setBackgroundResource(R.color.security_detector_warn_bg);
    }

    private void updateProgress(int process) {
        DebugLog.traceCall();
        DebugLog.log("SpeedTestActivity", "process = " + process);

        progressBar.setProgress(process);
        percentText.setText(String.valueOf(process));
    }

    private void showResult(int speedResult) {
        // The bottom image fades out one second after the result appears, while the running view
        // fades at once.
        this.bottomImage.animate().alpha(0f).setStartDelay(1 * 1000).start();

        ongoingContainer.animate().alpha(0f).start();

        //显示广告
        adPage.show();
        // The ad is shown and its view is handed to the result view before the speed is set.
        resultView.showAdView(adPage.getView());

        resultView.setSpeedTestResult(speedResult);
    }

    /**
     * 上传后台用
     * @param actualSpeed 实测速度
     * @param successUrl  成功的url
     * @param failUrls    失败的url
     */
    private void uploadSpeedTestStatus(float actualSpeed, String successUrl, List<String> failUrls) {
        //如果接口中所有参数都为空，则不调用接口
        if (TextUtils.isEmpty(successUrl) && (failUrls == null || failUrls.size() <= 0)) {
            DebugLog.log("SpeedTestActivity", "uploadSpeedTestUrlStatus data is empty");
            return;
        }
        DebugLog.traceBegin();

        SpeedUrlStatusUploadTask uploadTask = new SpeedUrlStatusUploadTask(new HttpCallback<SpeedUrlStatusUploadResult>() {
            @Override
            public void onError(HttpCallback.ErrorType errorType) {
                if (errorType != null) {
                    DebugLog.log("SpeedTestActivity", "uploadSpeedTestUrlStatus ->> onError：" + errorType.toString());
                }
            }

            @Override
            public void onSuccess(SpeedUrlStatusUploadResult speedUrlStatusUploadResult) {
                if (speedUrlStatusUploadResult != null) {
                    DebugLog.log("SpeedTestActivity", "uploadSpeedTestUrlStatus ->> onResult：" + speedUrlStatusUploadResult.toString());
                }
            }
        });

        SpeedUrlStatusUploadData speedUrlStatusUploadData = new SpeedUrlStatusUploadData();
        // The speed is sent as the text of the float. For example, the 0 passed by onFailed
        // becomes "0.0".
        speedUrlStatusUploadData.speed = String.valueOf(actualSpeed);

        if (successUrl != null && !TextUtils.isEmpty(successUrl)) {
            speedUrlStatusUploadData.successUrl = successUrl;
        }

        if (failUrls != null && failUrls.size() > 0) {
            speedUrlStatusUploadData.failureUrls = failUrls;
        }

        // The upload runs only when the current access point and its Wi-Fi info are known.
        // Otherwise the task is built but never executed.
        if (WifiController.getInstance().getCurrentAp() != null
                && WifiController.getInstance().getCurrentAp().wifiInfo != null) {
            speedUrlStatusUploadData.wifiInfo = WifiController.getInstance().getCurrentAp().wifiInfo;

            uploadTask.setStatusData(speedUrlStatusUploadData);
            uploadTask.execute();
            DebugLog.traceEnd();
        }
    }
}
