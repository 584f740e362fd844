/*
 * Header panel above the Wi-Fi list. It shows a warning line, three buttons (security check,
 * signal strength, speed test) and a connected-device count. Once inflation finishes, initViews
 * copies each manager's current status into fields, and showWifiStatus turns those fields into the
 * warning text, backgrounds, icons and values. While the view is attached, listeners registered
 * with the managers overwrite the same fields and call showWifiStatus again, so all redrawing goes
 * through one method. Detaching removes the listeners and any queued device-count task.
 */
package com.leo.wifi.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.devicedetect.DeviceDetectActivity;
import com.leo.wifi.ui.devicedetect.DeviceDetectManager;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.WifiSignalManager;
import com.leo.wifi.wificonsole.WifiSpeedTestManager;

public class WifiListViewHeaderFunction
        extends RelativeLayout {
    private TextView warningTips;
    private RelativeLayout divider;

    private View securityDetectorContainer;
    private RelativeLayout securityDetectorBg;
    private ImageView securityDetectorImage;

    private View signalEnhancerContainer;
    private RelativeLayout signalEnhancerBg;
    private TextView signalValueView;
    private ImageView signalImage;

    private View speedTestContainer;
    private TextView speedTestValueView;
    private TextView speedTestUnit;
    /**
     * Checked for null before every use, in initViews and in the count task.
     */
    public TextView connectDevicesText;

    /**
     * Last known statuses and values, seeded from the managers in initViews and later overwritten
     * by the listeners; showWifiStatus reads only these fields.
     */
    private int securityCheckStatus;
    private int signalEnhanceStatus;
    private int currentSignalValue;
    private int speedTestStatus;
    private int speedTestValue;

    public WifiListViewHeaderFunction(Context context) {
        super(context);
    }

    public WifiListViewHeaderFunction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WifiListViewHeaderFunction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child views exist only once inflation finishes, so lookups and the first drawing happen here
     * instead of in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        DebugLog.traceBegin();
        divider = ((RelativeLayout) findViewById(R.id.wifi_list_divider));
        warningTips = ((TextView) findViewById(R.id.wifi_list_warning_tips));

        securityDetectorContainer = findViewById(R.id.home_security_detector_container);
        securityDetectorBg = ((RelativeLayout) findViewById(R.id.wifi_list_header_security_detector_bg));
        securityDetectorImage = ((ImageView) findViewById(R.id.wifi_list_header_security_detector_image));

        signalEnhancerContainer = findViewById(R.id.home_singal_enhancer_container);
        signalEnhancerBg = ((RelativeLayout) findViewById(R.id.wifi_list_header_singal_enhancer_bg));
        signalValueView = ((TextView) findViewById(R.id.wifi_list_header_signal_value));
        signalImage = ((ImageView) findViewById(R.id.wifi_list_header_signal_image));

        speedTestContainer = findViewById(R.id.home_speedtest_container);
        speedTestValueView = ((TextView) findViewById(R.id.wifi_list_header_speedtest_value));
        speedTestUnit = ((TextView) findViewById(R.id.wifi_list_header_speedtest_unit));
        connectDevicesText = ((TextView) findViewById(R.id.wifi_list_header_connect_devices_text));

        // The fields are seeded from the managers so the header is correct before any listener
        // fires.
        securityCheckStatus = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
        signalEnhanceStatus = WifiSignalManager.getInstance().getSignalState();
        currentSignalValue = WifiSignalManager.getInstance().getDisplayedSignalPercent();
        speedTestStatus = WifiSpeedTestManager.getInstance().getLastSpeedTestStatus();
        speedTestValue = WifiSpeedTestManager.getInstance().getLastSpeedTestRate();

        showWifiStatus();
        // The count is posted, so it is filled in on a later pass of the message queue.
        updateDeviceCount();
        onViewInitialized();
        DebugLog.traceEnd();
        // Tapping the device count opens the device detection screen and reports the tap.
        if (connectDevicesText != null) {
            connectDevicesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.startActivityByClass(WifiListViewHeaderFunction.this.getContext(), DeviceDetectActivity.class);
                    UbcEventReporter.onEventWifiRouterShare();
                }
            });
        }
    }

    // Security check warnings take priority over signal warnings.
    private void showWifiStatus() {
        DebugLog.log("WifiListViewHeaderFunction", "showWifiStatusByPriority start");
        // This runs first so that a stale drop or poor signal status is cleared before both the
        // tip choice and the signal button read it.
        clearTransientSignalStatus();
        // The order of the checks sets the priority. 1003 and 1002 each show their own tip, and
        // 1004 and 1005 hide it; only after that do signal states 1 and 2 get the drop or poor
        // tip, and any other case hides it. Example: security 1001 with signal 2 shows the
        // poor-signal tip.
        if (securityCheckStatus == 1003) {
            setWarningTips(R.string.home_wifi_list_warning_no_internet_access);
        } else if (securityCheckStatus == 1002) {
            setWarningTips(R.string.home_wifi_list_warning_no_security_check);
        } else if ((securityCheckStatus == 1005) || (securityCheckStatus == 1004)) {
            hideWarningTips();
        } else if (signalEnhanceStatus == 1) {
            setWarningTips(R.string.home_wifi_list_warning_signal_drop);
        } else if (signalEnhanceStatus == 2) {
            setWarningTips(R.string.home_wifi_list_warning_signal_poor);
        } else {
            hideWarningTips();
        }
        DebugLog.log("WifiListViewHeaderFunction", "showWifiStatusByPriority, mCurrentSecurityCheckStatus = " + securityCheckStatus);
        DebugLog.log("WifiListViewHeaderFunction", "showWifiStatusByPriority, mCurrentSignalEnhanceStatus = " + signalEnhanceStatus + ", mCurrentSignalValue = " + currentSignalValue);
        DebugLog.log("WifiListViewHeaderFunction", "showWifiStatusByPriority, mCurrentSpeedTestStatus = " + speedTestStatus + ", mCurrentSpeedTestValue = " + speedTestValue);
        // All three buttons are redrawn every time, whichever tip was chosen.
        setSecurityCheckStatus(securityCheckStatus);
        updateSignalView(signalEnhanceStatus, currentSignalValue);
        updateSpeedTestView(speedTestStatus, speedTestValue);
        DebugLog.log("WifiListViewHeaderFunction", "showWifiStatusByPriority end");
    }

    /**
     * Signal warnings 1 and 2 survive only while the security status is 1001. Under any other
     * security status they drop to 0, which hides the signal icon and turns its background blue;
     * status 3 is never cleared here. Example: security 1002 with signal 1 leaves signal 0.
     */
    private void clearTransientSignalStatus() {
        if ((securityCheckStatus != 1001) && ((signalEnhanceStatus == 1) || (signalEnhanceStatus == 2))) {
            signalEnhanceStatus = 0;
        }
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * Does not call super, so the header itself gets no listener. The one listener goes to all
     * three buttons and must tell them apart by the view it receives. Call this only after
     * inflation, because the containers are null until initViews runs.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        signalEnhancerContainer.setOnClickListener(clickListener);
        securityDetectorContainer.setOnClickListener(clickListener);
        speedTestContainer.setOnClickListener(clickListener);
    }

    private void hideWarningTips() {
        warningTips.setVisibility(View.GONE);
        updateButtonPadding();
    }

    /**
     * Removing the task first keeps at most one count task queued, so a burst of scan starts
     * causes a single refresh.
     */
    private void updateDeviceCount() {
        removeCallbacks(updateDeviceCountTask);
        post(updateDeviceCountTask);
    }

    /**
     * An empty string hides the tip. A tip wider than the max width minus the padding, measured at
     * the tip text size, is split at each comma into trimmed lines: 'A, B' becomes 'A' and 'B' on
     * two lines. A tip that is too wide but has no comma is shown unchanged.
     */
    private void setWarningTips(int resourceId) {
        String tips = getContext().getString(resourceId);
        DebugLog.log("WifiListViewHeaderFunction", "setWarningTips tips = " + tips);
        if (TextUtils.isEmpty(tips)) {
            hideWarningTips();
        } else {
            float textSize = ScreenUtils.getDimension(getContext(), R.dimen.wifi_list_header_warning_tips_text_size);
            float maxTextWidth = ScreenUtils.getDimension(getContext(), R.dimen.wifi_list_header_warning_tips_max_width) - ScreenUtils.getDimension(getContext(), R.dimen.wifi_list_header_warning_tips_padding_width);
            if (ScreenUtils.measureTextWidth(tips, textSize) <= maxTextWidth) {
                warningTips.setText(tips);
            } else {
                String[] subString = tips.split(",");
                StringBuffer warningTipsBuffer = new StringBuffer();
                for (int i = 0; i < subString.length; i++) {
                    warningTipsBuffer.append(subString[i].trim());
                    if (i != subString.length - 1) {
                        warningTipsBuffer.append("\n");
                    }
                }
                warningTips.setText(warningTipsBuffer.toString());
            }
            warningTips.setVisibility(View.VISIBLE);
        }
        updateButtonPadding();
    }

    /**
     * The divider height is 0 before layout, so nothing changes until onWindowFocusChanged calls
     * this again. Example: a top padding dimension of 20 and a divider of 7 give 20 - 7/2 = 20 - 3
     * = 17, because the halving is integer division.
     */
    private void updateButtonPadding() {
        final int dividerHeight = divider.getHeight();
        if (dividerHeight != 0) {
            int topPadding = (int) (ScreenUtils.getDimension(getContext(), R.dimen.wifi_list_header_button_container_padding_top) - dividerHeight / 2);
            setTopPadding(securityDetectorContainer, topPadding);
            setTopPadding(signalEnhancerContainer, topPadding);
            setTopPadding(speedTestContainer, topPadding);
        }
    }

    /**
     * Only the top padding changes; the other three sides keep their values.
     */
    private void setTopPadding(View child, int topPadding) {
        child.setPadding(child.getPaddingLeft(), topPadding, child.getPaddingRight(), child.getPaddingBottom());
    }

    /**
     * Statuses 1002, 1003 and 1005 give a red background, each with its own icon. Any other
     * status, including 1004, shows the blue background and the complete icon.
     */
    private void setSecurityCheckStatus(int status) {
        if (status == 1002) {
            securityDetectorBg.setBackgroundResource(R.drawable.wifilist_header_red_bg_selector);
            securityDetectorImage.setBackgroundResource(R.drawable.wifilist_header_safety_uncomplete_selector);
        } else if (status == 1003) {
            securityDetectorBg.setBackgroundResource(R.drawable.wifilist_header_red_bg_selector);
            securityDetectorImage.setBackgroundResource(R.drawable.wifilist_header_safety_no_internet_access_selector);
        } else if (status == 1005) {
            securityDetectorBg.setBackgroundResource(R.drawable.wifilist_header_red_bg_selector);
            securityDetectorImage.setBackgroundResource(R.drawable.wifilist_header_safety_unencrypted_selector);
        } else {
            securityDetectorBg.setBackgroundResource(R.drawable.wifilist_header_blue_bg_selector);
            securityDetectorImage.setBackgroundResource(R.drawable.wifilist_header_safety_complete_selector);
        }
    }

    /**
     * The parameters shadow the fields of the same name. The percent text is set in every case. 1
     * and 2 give an orange background with the drop or poor icon, 3 a blue one with the increase
     * icon, and anything else blue with the icon hidden.
     */
    private void updateSignalView(int signalEnhanceStatus, int currentSignalValue) {
        String signalText = String.valueOf(currentSignalValue);
        if (signalEnhanceStatus == 1) {
            signalEnhancerBg.setBackgroundResource(R.drawable.wifilist_header_orange_bg_selector);
            signalValueView.setText(signalText);
            signalImage.setBackgroundResource(R.drawable.wifilist_header_signal_drop_selector);
            signalImage.setVisibility(View.VISIBLE);
        } else if (signalEnhanceStatus == 2) {
            signalEnhancerBg.setBackgroundResource(R.drawable.wifilist_header_orange_bg_selector);
            signalValueView.setText(signalText);
            signalImage.setBackgroundResource(R.drawable.wifilist_header_signal_poor_selector);
            signalImage.setVisibility(View.VISIBLE);
        } else if (signalEnhanceStatus == 3) {
            signalEnhancerBg.setBackgroundResource(R.drawable.wifilist_header_blue_bg_selector);
            signalValueView.setText(signalText);
            signalImage.setBackgroundResource(R.drawable.wifilist_header_signal_increase_selector);
            signalImage.setVisibility(View.VISIBLE);
        } else {
            signalEnhancerBg.setBackgroundResource(R.drawable.wifilist_header_blue_bg_selector);
            signalValueView.setText(signalText);
            signalImage.setVisibility(View.GONE);
        }
    }

    /**
     * Statuses 0 and 1 show N/A and hide the unit; any other status shows the rate as an integer
     * followed by its unit. The local speedTestValue shadows the field.
     */
    private void updateSpeedTestView(int status, int value) {
        String speedTestValue = String.valueOf(value);
        if ((status == 0) || (status == 1)) {
            speedTestValueView.setText("N/A");
            speedTestUnit.setVisibility(View.GONE);
        } else {
            speedTestValueView.setText(speedTestValue);
            speedTestUnit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries the padding when the window gains focus, because updateButtonPadding skips its work
     * while the divider has no height yet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateButtonPadding();
        }
    }

    public void onViewInitialized() {
    }

    /**
     * Listener fields are initialised before any constructor body runs, so they exist by the time
     * attach registers them. Each callback only overwrites status fields and redraws through
     * showWifiStatus.
     */
    WifiSecurityCheckManager.SecurityCheckListener securityCheckListener = new WifiSecurityCheckManager.SecurityCheckListener() {
        @Override
        public void onSecurityCheckStatus(int status) {
            WifiListViewHeaderFunction.this.securityCheckStatus = status;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }
    };
    /**
     * Each signal event sets a status code (1 falling, 2 below threshold, 0 normal, 3 boost) and
     * the percent to show; a boost shows the new percent.
     */
    WifiSignalManager.WifiSignalListener signalListener = new WifiSignalManager.WifiSignalListener() {
        @Override
        public void onSignalFalling(int percent) {
            WifiListViewHeaderFunction.this.signalEnhanceStatus = 1;
            WifiListViewHeaderFunction.this.currentSignalValue = percent;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }

        @Override
        public void onSignalBelowThreshold(int percent) {
            WifiListViewHeaderFunction.this.signalEnhanceStatus = 2;
            WifiListViewHeaderFunction.this.currentSignalValue = percent;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }

        // Real-time levels are ignored, so only state changes redraw the header.
        @Override
        public void onRealTimeSignalLevel(int percent) {
        }

        @Override
        public void onSignalPercentNormal(int percent) {
            WifiListViewHeaderFunction.this.signalEnhanceStatus = 0;
            WifiListViewHeaderFunction.this.currentSignalValue = percent;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }

        @Override
        public void onSignalBoost(int oldPercent, int newPercent) {
            WifiListViewHeaderFunction.this.signalEnhanceStatus = 3;
            WifiListViewHeaderFunction.this.currentSignalValue = newPercent;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }
    };
    /**
     * Stores the result code and the rate, which updateSpeedTestView then interprets.
     */
    WifiSpeedTestManager.SpeedTestListener speedTestListener = new WifiSpeedTestManager.SpeedTestListener() {
        @Override
        public void onSpeedTestResult(int testResult, int rate) {
            WifiListViewHeaderFunction.this.speedTestStatus = testResult;
            WifiListViewHeaderFunction.this.speedTestValue = rate;
            WifiListViewHeaderFunction.this.showWifiStatus();
        }
    };

    /**
     * Only the start of a scan refreshes the count; progress events are ignored.
     */
    DeviceDetectManager.DetectListener deviceListener = new DeviceDetectManager.DetectListener() {
        @Override
        public void onScanStarted() {
            WifiListViewHeaderFunction.this.updateDeviceCount();
        }

        @Override
        public void onScanProgress(int current, int rate) {
        }
    };

    /**
     * Registration is tied to the window, so updates arrive only while the view is attached. The
     * device manager is fetched with the application context.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DebugLog.log("WifiListViewHeaderFunction", "onAttachedToWindow");
        WifiSecurityCheckManager.getInstance().registerListener(securityCheckListener);
        WifiSignalManager.getInstance().addSignalListener(signalListener);
        WifiSpeedTestManager.getInstance().addSpeedTestListener(speedTestListener);
        DeviceDetectManager.getInstance(getContext().getApplicationContext()).addListener(deviceListener);
    }

    /**
     * Mirrors onAttachedToWindow and also drops any queued count task, so it cannot run after
     * detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DebugLog.log("WifiListViewHeaderFunction", "onDetachedFromWindow");
        WifiSecurityCheckManager.getInstance().unRegisterListener(securityCheckListener);
        WifiSignalManager.getInstance().removeSignalListener(signalListener);
        WifiSpeedTestManager.getInstance().removeSpeedTestListener(speedTestListener);
        removeCallbacks(updateDeviceCountTask);
        DeviceDetectManager.getInstance(getContext().getApplicationContext()).removeListener(deviceListener);
    }

    /**
     * Reads the device manager's current list and shows the device_has_connect string followed by
     * its size, for example that string followed by 3 when three devices are listed.
     */
    private Runnable updateDeviceCountTask = new Runnable() {
        @Override
        public void run() {
            if (WifiListViewHeaderFunction.this.connectDevicesText == null) {
                return;
            }
            Context context = WifiListViewHeaderFunction.this.getContext().getApplicationContext();
            DeviceDetectManager mgr = DeviceDetectManager.getInstance(context);
            int deviceCount = mgr.getDevices().size();
            WifiListViewHeaderFunction.this.connectDevicesText.setText(WifiListViewHeaderFunction.this.getResources().getString(R.string.device_has_connect) + deviceCount);
        }
    };
}
