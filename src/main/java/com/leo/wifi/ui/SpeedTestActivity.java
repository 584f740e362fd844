/*
 * Runs the Wi-Fi speed test screen. onCreate registers a SpeedListener with the SpeedTestManager
 * singleton, then initViews binds the views and starts the test. Progress and results come back
 * through callback objects that each receive this activity, and through a Handler built on
 * SpeedTestHandlerCallback. updateSpeed maps a speed onto an arrow angle and queues it, together
 * with the percent, as a handler message. The screen ends either in the result view or in the
 * no-internet view, each faded in over the ongoing view, and onDestroy stops the manager.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadData;
import com.leo.wifi.network.protocol.request.SpeedTester;
import com.leo.wifi.network.protocol.request.SpeedUrlStatusUploader;
import com.leo.wifi.toolbox.debug.Logger;
import com.leo.wifi.ui.widget.SpeedAnimView;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.SpeedListenerInterface;
import com.leo.wifi.utils.SpeedTestManager;
import com.leo.wifi.wificonsole.WifiConsoleManager;

import java.util.List;

public class SpeedTestActivity extends BaseActivity {

    /**
     * Message codes posted to handler; an MSG_DEGREE message carries the arrow angle in arg1 and
     * the percent in arg2 (see updateSpeed).
     */
    private final int MSG_DEGREE = 1;
    private final int MSG_SPEED_PROCESS = 2;
    private final int MSG_NETWORK_DISCONNECTED = 4;
    private final int MSG_TIMEOUT = 5;

    //测速超时时间(秒)
    private final int TIMEOUT_SECONDS = SpeedTestManager.TEST_SECONDS + 5;

    private TitleBar titleBar;

    private View ongoingContainer;
    private View resultContainer;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView resultSpeedText;
    private TextView resultSpeedDescText;
    SpeedAnimView arrowView;
    private RelativeLayout failNetworkView;
    private TextView failTextView;
    private SpeedTester speedTester;
    private SpeedListenerInterface speedListener;
    /**
     * Set to true by stopWithFailure before the tester is cancelled; package-visible.
     */
    boolean stopped = false;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new LeftButtonClickListener2(this));

        ongoingContainer = findViewById(R.id.speed_test_ongoing_container);
        resultContainer = findViewById(R.id.speed_test_result_container);
        progressBar = (ProgressBar) findViewById(R.id.speed_test_progress);
        percentText = (TextView) findViewById(R.id.speed_test_percent);
        resultSpeedText = (TextView) findViewById(R.id.speed_test_result_speed);
        resultSpeedDescText = (TextView) findViewById(R.id.speed_test_result_speed_desc);
        failNetworkView = (RelativeLayout) findViewById(R.id.view_fail_network);
        failTextView = (TextView) failNetworkView.findViewById(R.id.fail_textView);

        // Progress is a percentage, so the bar runs from 0 to 100 to match updateProgress and the
        // percent label.
        progressBar.setMax(100);
        arrowView = (SpeedAnimView) this.findViewById(R.id.speed_test_arrow);
        // The test starts as soon as the views are bound; handler is already usable here because
        // field initializers run before onCreate.
        startSpeedTest();
    }

    /**
     * 判断测速结果并上传
     * @param speed 速度结果
     * @param successUrl 连接成功的url
     * @param failureUrls 连接失败的url
     */
    final void uploadSpeedTestUrlStatus(float speed, String successUrl, List<String> failureUrls) {
        // Nothing is uploaded when there is neither a success URL nor any failure URL; a null list
        // counts as empty.
        if (TextUtils.isEmpty(successUrl) && (failureUrls == null || failureUrls.size() <= 0)) {
            Logger.debug("SpeedTestActivity", "uploadSpeedTestUrlStatus data is empty");
        } else {
            Logger.enter();
            SpeedUrlStatusUploader uploader = new SpeedUrlStatusUploader(new UploadCallback(this));
            SpeedUrlStatusUploadData data = new SpeedUrlStatusUploadData();
            data.speed = String.valueOf(speed);
            if (successUrl != null && !TextUtils.isEmpty(successUrl)) {
                data.successUrl = successUrl;
            }
            if (failureUrls != null && failureUrls.size() > 0) {
                data.failureUrls = failureUrls;
            }

            // The upload needs the connected network's wifiInfo; when WifiConsoleManager reports
            // no connected Wi-Fi or no info, the data is built but never sent.
            if (WifiConsoleManager.getInstance().getConnectedWifi() != null && WifiConsoleManager.getInstance().getConnectedWifi().wifiInfo != null) {
                data.wifiInfo = WifiConsoleManager.getInstance().getConnectedWifi().wifiInfo;
                uploader.setData(data);
                uploader.execute();
                Logger.exit();
            }
        }
    }

    /**
     * 改变进度的百分比
     * @param process 百分比
     */
    final void updateProgress(int process) {
        Logger.trace();
        Logger.debug("SpeedTestActivity", "process = " +  process);
        progressBar.setProgress(process);
        percentText.setText(String.valueOf(process));
    }

    /**
     * 开始测速
     */
    private void startSpeedTest() {
        // -90 is the arrow's zero-speed angle, the low end of the -90 to 90 range that updateSpeed
        // produces.
        arrowView.setDegree(-90);
        if (!ConnectionManager.getInstance().isWifiConnected()) {
            Logger.debug("SpeedTestActivity", "wifi disconnect, return false directly");
            handler.sendEmptyMessage(MSG_NETWORK_DISCONNECTED);
        } else {
            speedTester = new SpeedTester(new SpeedTestCallback(this));
            // The timeout is queued before the tester runs, TIMEOUT_SECONDS (TEST_SECONDS plus 5)
            // converted to milliseconds.
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_SECONDS * 1000);
            speedTester.execute();
        }
    }

    /**
     * 显示测速结果
     * @param speed 网络速度
     */
    final void showResult(int speed) {
        // Crossfades from the ongoing view to the result; the result container is also made
        // visible so its fade-in can be seen.
        ongoingContainer.animate().alpha(0).start();
        resultContainer.animate().alpha(1).start();
        resultContainer.setVisibility(View.VISIBLE);
        resultSpeedText.setText(String.valueOf(speed));
        int textId;
        // Bands: up to 20 is very low, 21 to 100 good, 101 to 300 fast, above 300 very fast; for
        // example 150 picks the fast text.
        if (speed <= 20) {
            textId = R.string.speed_test_result_very_low;
        } else if (speed <= 100) {
            textId = R.string.speed_test_result_good;
        } else if (speed <= 300) {
            textId = R.string.speed_test_result_fast;
        } else {
            textId = R.string.speed_test_result_very_fast;
        }

        resultSpeedDescText.setText(textId);

    }

    /**
     * 停止测速并显示无网络界面
     */
    final void stopWithFailure() {
        // Marks the test stopped, cancels the tester, stops the shared manager, then switches to
        // the failure view, in that order.
        stopped = true;
        speedTester.cancel();
        SpeedTestManager.getInstance().stop();
        showNoInternetView();
    }

    final void showNoInternetView() {
        failTextView.setText(R.string.speed_test_result_no_internet_access);
        ongoingContainer.animate().alpha(0).start();
        failNetworkView.animate().alpha(1).start();
        failNetworkView.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 first so the title bar fades back in with the warning background.
        titleBar.setAlpha(0);
        titleBar.animate().alpha(1).start();
        titleBar.setBackgroundResource(R.color.security_detector_warn_bg);
    }

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * activity, and SpeedTestHandlerCallback handles every message on that thread.
     */
    Handler handler = new Handler(new SpeedTestHandlerCallback(this));

    /**
     * 更新进度条
     * @param speed 网络速度
     * @param process 百分比
     */
    public void updateSpeed(float speed, int process) {
        // Maps speed onto 0 to 180 in six 30-degree bands (to 20, 100, 300, 500, 1000, 5000),
        // linear inside each band, then shifts by -90. The cast applies to speed before the
        // multiply, so the fraction is dropped first: 50.7 gives 50*30/100+30 = 45, then -45;
        // anything above 5000 gives 90.
        int degree = 0;
        if(speed <= 20){
            degree = (int) speed * 30/20 ;
        } else if(speed <= 100){
            degree = (int) speed * 30/100 + 30;
        }else if(speed <= 300){
            degree = (int) speed * 30/300 + 60;
        }else if(speed <= 500){
            degree = (int) speed * 30/500 + 90;
        }else if(speed <= 1000){
            degree = (int) speed * 30/1000 + 120;
        }else if(speed <= 5000){
            degree = (int) speed * 30/5000 + 150;
        }else{
            degree = 180;
        }
        degree = degree - 90;
        // Drops any angle update still waiting in the queue, so only the newest reading is drawn.
        handler.removeMessages(MSG_DEGREE);
        Message message = handler.obtainMessage();
        message.what = MSG_DEGREE;
        Logger.debug("SpeedTestActivity", "speedTest speed = " +  speed + ",degree  = " + degree);
        message.arg1 = degree;
        message.arg2 = process;
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);

        // The listener is registered with the manager before initViews starts the test.
        speedListener = new SpeedListener(this);
        SpeedTestManager.getInstance().setSpeedListener(speedListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SpeedTestManager singleton when the screen goes away, whether the test
        // finished, failed or is still running.
        SpeedTestManager.getInstance().stop();
    }
}
