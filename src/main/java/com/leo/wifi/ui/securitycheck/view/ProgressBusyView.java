/*
 * Drives the scanning phase: it registers for scan callbacks, plays a looping GIF and fills the
 * step list. Rows are not tied to individual scan steps. A single onStepResult call picks the
 * outcome from the error code and the access point's sec_level, schedules one or two rows with
 * that result, queues every remaining row as passed, and posts the final state to the
 * ResultListener. Each row gets a random time slot, and elapsedDelay adds the slots together so
 * rows appear one after another. reset must run first to clear the counters and rows.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.check.SecurityChecker;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ProgressBusyView extends RelativeLayout implements SecurityChecker.ScanListener {

    // 显示各扫描步骤的列表，一个ScrollView
    private IndicatorView indicatorView;
    // 正在加载的界面，可变换 的GIF
    GifImageView busyAnimView;
    // 正在加载的界面的GIF数据，可实现start,stop
    GifDrawable animDrawable;
    // 各步骤的显示文字
    private String[] stepNames;
    // 记录当前应该执行的耗时扫描任务
    private int currentStep;
    // 记录当前一共经过的所有步骤的延迟（毫秒），用于耗时扫描任务的运行
    private int elapsedDelay;

    // 全部步骤完成时的回调
    ResultListener busyListener;
    // 当前WIFI
    private ApConnection currentWifi;
    /**
     * Bound to the looper of the thread that builds the view, so the final result is delivered on
     * that thread.
     */
    private Handler handler = new Handler();
    // 当前扫描结果状态，和ResultListener的回调参数中的int值相同
    private int resultState = 0;

    public ProgressBusyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressBusyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBusyView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        stepNames = getResources().getStringArray(R.array.security_detector_process);
        indicatorView = (IndicatorView) findViewById(R.id.IndicatorView);
        busyAnimView = (GifImageView) findViewById(R.id.security_anim);
        // Registered before any scan is started, so the callback for the scan that reset starts
        // reaches this view.
        SecurityChecker.getInstance().registerListener(this);
        try {
            animDrawable = new GifDrawable(getResources(), R.drawable.security_anim);
        } catch (IOException e) {
            e.printStackTrace();
        }
        busyAnimView.setBackground(animDrawable);
        animDrawable.a(65535);
    }

    /**
     * errno 0 with a current access point whose sec_level is 1 gives two rows, pass then fail, and
     * state 2. errno 0 otherwise gives two passing rows and state 0, and a non-zero errno gives
     * one failing row and state 1. Example with five steps and sec_level 1: the rows show pass,
     * fail, pass, pass, pass, then state 2.
     */
    @Override
    public void onStepResult(int step, int errno, int percent) {
        scheduleStep(errno == 0);
        // 扫描出错时结果状态为1
        if (errno != 0) {
            resultState = 1;
        } else {
            // sec_level为1时结果状态为2
            if (currentWifi != null && currentWifi.apInfo != null
                    && currentWifi.apInfo.sec_level == 1) {
                scheduleStep(false);
                resultState = 2;
            } else {
                scheduleStep(true);
            }
        }
        scheduleRemaining();
    }

    public void setBusyListener(ResultListener listener) {
        this.busyListener = listener;
    }

    public void stopAnim() {
        animDrawable.stop();
    }

    public void startAnim() {
        animDrawable.start();
    }

    public void reset() {
        this.currentStep = 0;
        this.elapsedDelay = 0;
        this.resultState = 0;
        // Cleared before refilling because addItems appends, and revealItem depends on child
        // positions.
        indicatorView.cellContainer.removeAllViews();
        indicatorView.addItems(stepNames);
        // 仅在连接了WIFI时开始扫描
        currentWifi = WifiController.getInstance().getCurrentAp();
        if (currentWifi != null) {
            SecurityChecker.getInstance().startScan();
        }
    }

    public void scheduleStep(final boolean success) {
        DebugLog.log("securityde", "currentStep = " + currentStep
                + ",currentIndicator = " + elapsedDelay);
        // Extra calls after every row is scheduled do nothing.
        if (currentStep < stepNames.length) {
            // Slot length is 500 to 2999 ms, because Math.random() * 2500 truncates to 0..2499.
            final int timeSpan = (int) (Math.random() * 2500) + 500;
            final int index = currentStep;
            indicatorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row's spinner lasts its own slot, so it resolves just as the next row
                    // starts. Example: slots of 1000 and 700 ms reveal row 0 at 0 ms, resolving at
                    // 1000, and row 1 at 1000 ms, resolving at 1700.
                    indicatorView.revealItem(index, timeSpan, success);
                }
            }, elapsedDelay);

            elapsedDelay += timeSpan;
            currentStep++;
        }
    }

    public void scheduleRemaining() {
        DebugLog.clear();
        // Every remaining row is queued as passed, continuing from the current step.
        for (int i = currentStep; i < stepNames.length; ++i) {
            DebugLog.log("securityde", "currentStep = " + currentStep
                    + ",currentIndicator = " + elapsedDelay);
            final int timeSpan = (int) (Math.random() * 2500) + 500;
            final int index = i;
            indicatorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorView.revealItem(index, timeSpan, true);
                }
            }, elapsedDelay);

            elapsedDelay += timeSpan;
            currentStep++;
        }

        // Posted 1500 ms after the last slot ends, so the last row's result shows first; nothing
        // happens if the listener was cleared in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (busyListener != null) {
                    busyListener.onResult(resultState);
                }
            }
        }, elapsedDelay + 1500);
    }
}
