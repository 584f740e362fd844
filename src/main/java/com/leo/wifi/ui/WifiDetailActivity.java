/*
 * Shows the details of one access point: security type, BSSID, signal strength on a round progress
 * bar and how many times it was connected. When the access point is the connected one, it also
 * shows IP, DNS, connection time and live traffic. onCreate takes the access point from
 * WifiController's pending AP; if there is none, it shows a toast and closes without building any
 * views. Traffic speeds and security-check status arrive through two listeners registered in
 * onCreate and removed in onDestroy. Each listener checks for null views, and the traffic one also
 * posts its work to the main thread. The connect count is read from the database on a background
 * executor and posted back to the main thread. The buttons connect, forget, shield the access
 * point or toggle auto-connect; connect, forget and a confirmed shield also close the screen.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.WifiInfo;
import com.leo.wifi.dao.WifiInfoDao;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.TextDialog;
import com.leo.wifi.ui.widget.RoundProgressBar;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.DeviceInfo;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.utils.ScreenUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.TrafficMonitor;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.WifiSignalManager;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.List;

/**
 * @ClassName WifiDetailActivity
 */
public class WifiDetailActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView connectCountText;
    private TextView encryptionTypeText;
    private TextView macAddressText;
    private CheckBox autoConnectSwitch;
    private TextView signalNumberText;
    private TextView signalDescText;
    private TextView signalDescPrefixText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView ipAddressText;
    private TextView dnsAddressText;
    private TextView forgetButton;
    private TextView connectTimeText;
    private TextView uploadText;
    private TextView downloadText;
    private TextView signalNumberPercentText;

    private RelativeLayout autoConnectContainer;
    private RelativeLayout dnsAddressContainer;
    private RelativeLayout ipAddressContainer;
    private RelativeLayout signalProgressContainer;
    private RelativeLayout connectTimeContainer;
    private LinearLayout forgetContainer;
    private LinearLayout trafficContainer;
    private LinearLayout twoButtonContainer;

    private RoundProgressBar signalProgressBar;
    /**
     * Labels loaded from a string array in initViews and indexed by the 0-based signal level.
     */
    private String[] signalLevelTexts;
    /**
     * Indexed directly by signal level, so the level must fall within the four entries. The soft
     * colors paint the ring background; these colors paint the progress, the pointer and the
     * signal texts.
     */
    private int[] signalColors = new int[]{R.color.wifi_singal_level_1_color,
            R.color.wifi_singal_level_2_color,
            R.color.wifi_singal_level_3_color, R.color.wifi_singal_level_4_color};
    private int[] signalSoftColors = new int[]{R.color.wifi_singal_level_1_soft_color,
            R.color.wifi_singal_level_2_soft_color,
            R.color.wifi_singal_level_3_soft_color, R.color.wifi_singal_level_4_soft_color};

    /**
     * Milliseconds at which the current connection started, either restored from preferences or
     * set to now by loadConnectStartTime; the connected time shown is now minus this value.
     */
    private long connectStartTime;

    private ApConnection apConnection;
    private View macAddressDivider;

    /**
     * Refreshes the traffic icons whenever the security-check status changes; updateTrafficIcons
     * skips the update while the traffic views are still null.
     */
    WifiSecurityCheckManager.SecurityCheckListener signalListener = new WifiSecurityCheckManager.SecurityCheckListener() {
        @Override
        public void onSecurityCheckStatus(int status) {
            updateTrafficIcons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifidetail);
        getIntent();
        apConnection = WifiController.getInstance().getPendingAp();
        loadConnectStartTime();
        // Both listeners are added before the null check below, so they are registered even when
        // the screen closes at once; onDestroy removes them in either case.
        TrafficMonitor.getInstance().addListener(trafficListener);
        // register listener
        WifiSecurityCheckManager.getInstance().registerListener(signalListener);
        TrafficMonitor.getInstance().startMonitor();
        DebugLog.log("WifiDetailActivity", "apInfo = " + apConnection);
        if (apConnection == null) {
            ToastUtils.showLongToast("wrong");
            // With no pending AP, initViews is never called, so every view field stays null.
            finish();
        } else {
            initViews();
        }
    }

    /**
     * Keeps the connection timer steady across visits. It compares the SSID of the current AP,
     * which need not be the AP shown here, with the SSID saved at the last reset. If both are
     * non-empty and equal, the saved start time is reused, falling back to now if none was saved.
     * Otherwise now becomes the start time and both values are saved, so opening the screen on a
     * new network restarts the count at zero.
     */
    private void loadConnectStartTime() {
        ApConnection curAp = WifiController.getInstance().getCurrentAp();
        APInfo curApInfo = null;
        if (curAp != null) {
            curApInfo = curAp.apInfo;
        }
        String curSsid = null;
        if (curApInfo != null) {
            curSsid = curApInfo.ssid;
        }
        String apSsid = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_connect_success_ssid", "");
        // An empty saved SSID, as on first use, or a missing current AP always takes the reset
        // branch.
        if (!TextUtils.isEmpty(apSsid) && !TextUtils.isEmpty(curSsid)
                && curSsid.equals(apSsid)) {
            connectStartTime = PreferenceUtils.getPreference(this, "wifi_connect_success_start_time",
                    System.currentTimeMillis());
        } else {
            // connection ssid do not match
            connectStartTime = System.currentTimeMillis();
            PreferenceUtils.putPreference(this, "wifi_connect_success_ssid", curSsid);
            PreferenceUtils.putPreference(this, "wifi_connect_success_start_time", connectStartTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrafficMonitor.getInstance().removeListener(trafficListener);
        WifiSecurityCheckManager.getInstance().unRegisterListener(signalListener);
    }

    /**
     * Runs the database query off the main thread and posts the result back before touching views.
     * If the AP has no apInfo, nothing is queried and the count stays as laid out.
     */
    private void queryConnectCount() {
        RequestManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (apConnection.apInfo == null) {
                    return;
                }
                // Returns every stored row with the same SSID; updateConnectCount uses only the
                // first.
                final List<WifiInfo> infos = DatabaseManager.getInstance().getWifiInfoDao().queryBuilder()
                        .where(WifiInfoDao.Properties.Ssid.eq(apConnection.apInfo.ssid))
                        .list();
                WMApplication.getInstance().postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        updateConnectCount(infos);
                    }
                });
            }
        });
    }

    /**
     * Sets the auto-connect checkbox from the AP's mode: checked for modes 0 and 2, unchecked for
     * any other. It then shows the connect count from the first matching row, or "0" when the list
     * is null or empty. Nothing happens if the checkbox was never found.
     */
    private void updateConnectCount(List<WifiInfo> infos) {
        if (autoConnectSwitch != null && infos != null && infos.size() > 0) {
            // whether auto-connect
            final WifiInfo wifiInfo = infos.get(0);
            int connectMode = apConnection.getAutoConnectMode();
            if (connectMode == 0) {
                autoConnectSwitch.setChecked(true);
            } else if (connectMode == 2) {
                autoConnectSwitch.setChecked(true);
            } else {
                autoConnectSwitch.setChecked(false);
            }
            connectCountText.setText(String.valueOf(wifiInfo.getConnect_conunt()));
        } else if (autoConnectSwitch != null) {
            int connectMode = apConnection.getAutoConnectMode();
            if (connectMode == 0) {
                autoConnectSwitch.setChecked(true);
            } else if (connectMode == 2) {
                autoConnectSwitch.setChecked(true);
            } else {
                autoConnectSwitch.setChecked(false);
            }
            connectCountText.setText("0");
        }
    }

    /**
     * Builds the whole layout once from apConnection. Only the traffic figures, connection time,
     * traffic icons and connect count change afterwards.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        signalLevelTexts = getResources().getStringArray(R.array.wifi_detail_signal_level_text);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is set only when the connection carries apInfo.
        if (apConnection.apInfo != null) {
            titleBar.setTitle(apConnection.apInfo.ssid);
        }

        connectCountText = (TextView) findViewById(R.id.wifi_detail_connect_count);
        encryptionTypeText = (TextView) findViewById(R.id.wifi_detail_encryption_type);
        macAddressText = (TextView) findViewById(R.id.wifi_detail_mac_address);
        autoConnectSwitch = (CheckBox) findViewById(R.id.wifi_detail_auto_connect_switch);
        signalNumberText = (TextView) findViewById(R.id.wifi_detail_singal_number);
        signalDescText = (TextView) findViewById(R.id.wifi_detail_singal_desc);
        signalDescPrefixText = (TextView) findViewById(R.id.wifi_detail_singal_desc_pre);

        autoConnectContainer = (RelativeLayout) findViewById(R.id.wifi_detail_auto_connect_container);
        rightButton = (TextView) findViewById(R.id.wifi_detail_btn_right);
        leftButton = (TextView) findViewById(R.id.wifi_detail_btn_left);
        dnsAddressContainer = (RelativeLayout) findViewById(R.id.wifidetail_dns_address_container);
        ipAddressContainer = (RelativeLayout) findViewById(R.id.wifidetail_ip_address_container);
        ipAddressText = (TextView) findViewById(R.id.wifi_detail_ip_address);
        dnsAddressText = (TextView) findViewById(R.id.wifi_detail_dns_address);
        forgetContainer = (LinearLayout) findViewById(R.id.wifi_detail_forget_container);
        forgetButton = (TextView) findViewById(R.id.wifi_detail_btn_forget);
        connectTimeText = (TextView) findViewById(R.id.wifi_detail_connect_time);
        uploadText = (TextView) findViewById(R.id.wifi_detail_netraffic_upload);
        downloadText = (TextView) findViewById(R.id.wifi_detail_netraffic_download);
        trafficContainer = (LinearLayout) findViewById(R.id.wifi_detail_netraffic_container);
        signalProgressBar = (RoundProgressBar) findViewById(R.id.wifi_detail_round_progress);
        signalProgressContainer = (RelativeLayout) findViewById(R.id.wifi_detail_singal_progress_container);
        connectTimeContainer = (RelativeLayout) findViewById(R.id.wifi_detail_connect_time_container);
        signalNumberPercentText = (TextView) findViewById(R.id.wifi_detail_singal_number_percent);

        macAddressDivider = findViewById(R.id.wifidetail_mac_address_container_devider);
        twoButtonContainer = (LinearLayout) findViewById(R.id.wifi_detail_two_btn_container);

        // The auto-connect row shows only for an AP that is connected or connecting.
        if (!apConnection.isConnected() && !apConnection.isConnecting()) {
            autoConnectContainer.setVisibility(View.GONE);
        }
        // A disconnected AP gets a different top margin above the signal ring.
        if (!apConnection.isConnected()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signalProgressContainer.getLayoutParams();
            layoutParams.setMargins(0, (int) ScreenUtils.getDimension(this,
                    R.dimen.wifi_detail_singal_progress_container_not_connect_margin_top), 0, 0);
            signalProgressContainer.setLayoutParams(layoutParams);
        }

        // sec_level is treated as 1-based. With a four-entry array, level 2 shows entry 1, level 0
        // or below shows entry 0, and level 5 or above shows entry 3.
        final String[] encTypes = getResources().getStringArray(R.array.enc_type_text);
        if (apConnection.apInfo != null) {
            // Adjust the security level
            int encLevel = apConnection.apInfo.sec_level;
            if (encLevel > encTypes.length) {
                encryptionTypeText.setText(encTypes[encTypes.length - 1]);
            } else if (encLevel < 1) {
                encryptionTypeText.setText(encTypes[0]);
            } else {
                encryptionTypeText.setText(encTypes[encLevel - 1]);
            }

            // MAC address
            if (apConnection.apInfo.bssid != null) {
                // The BSSID is shown in upper case; a null BSSID clears the field.
                macAddressText.setText(apConnection.apInfo.bssid.toUpperCase());
            } else {
                macAddressText.setText("");
            }
        }

        int signalLevel;
        int percent;
        // For the connected AP the live values come from WifiSignalManager; for any other AP, the
        // level and percent stored on the connection are used.
        if (apConnection.isConnected()) {
            signalLevel = WifiSignalManager.getInstance().getSignalSimpleLevel();
            percent = WifiSignalManager.getInstance().getDisplayedSignalPercent();
        } else {
            signalLevel = apConnection.signalLevel;
            percent = apConnection.signalPercent;
        }

        signalProgressBar.setRoundColor(getColorCompat(signalSoftColors[signalLevel]));
        signalProgressBar.setRoundProgressColor(getColorCompat(signalColors[signalLevel]));
        signalProgressBar.setPointColor(getColorCompat(signalColors[signalLevel]));
        signalNumberText.setTextColor(getColorCompat(signalColors[signalLevel]));
        signalNumberPercentText.setTextColor(getColorCompat(signalColors[signalLevel]));
        // Unlike sec_level, signalLevel is used as a 0-based index: below 0 picks the first label
        // and above the array length picks the last.
        if (signalLevel > signalLevelTexts.length) {
            signalDescText.setText(signalLevelTexts[signalLevelTexts.length - 1]);
        } else if (signalLevel < 0) {
            signalDescText.setText(signalLevelTexts[0]);
        } else {
            signalDescText.setText(signalLevelTexts[signalLevel]);
        }

        signalNumberText.setText(String.valueOf(percent));

        signalDescText.setTextColor(getColorCompat(signalColors[signalLevel]));
        signalDescPrefixText.setTextColor(getColorCompat(signalColors[signalLevel]));

        // Integer math gives stronger signals a longer animation: level 0 gives 1500*1/4 = 375 ms,
        // and level 3 gives 1500*4/4 = 1500 ms.
        signalProgressBar.setDuration(1500 * (signalLevel + 1) / 4);
        signalProgressBar.setProgress(percent);
        signalProgressBar.startProgressAnimation(500L);

        // When connected, the screen shows the IP, DNS, timer and traffic views and hides forget.
        // Otherwise those views are hidden and the button bar gets a transparent background.
        if (apConnection.isConnected()) {
            // connected: offer ignore and show connection details
            leftButton.setText(R.string.wifi_detail_ignore);
            dnsAddressContainer.setVisibility(View.VISIBLE);
            ipAddressContainer.setVisibility(View.VISIBLE);
            forgetContainer.setVisibility(View.GONE);
            connectTimeContainer.setVisibility(View.VISIBLE);
            trafficContainer.setVisibility(View.VISIBLE);
            updateTrafficIcons();
            // 100 * 60 * 60 * 1000 = 360,000,000 ms still fits in an int; any longer connection
            // shows ">100h" instead of a formatted time.
            long during = System.currentTimeMillis() - connectStartTime;

            if (during > 100 * 60 * 60 * 1000) { // 100 hours
                connectTimeText.setText(">100h");
            } else {
                String durationStr = Utility.formatTime(during);
                connectTimeText.setText(durationStr);
            }

            String localIp = Utility.getLocalIpAddress();
            // An empty IP or DNS result leaves that field as laid out.
            if (!TextUtils.isEmpty(localIp)) {
                ipAddressText.setText(localIp);
            }

            if (!TextUtils.isEmpty(DeviceInfo.getDnsServers())) {
                dnsAddressText.setText(DeviceInfo.getDnsServers());
            }
            macAddressDivider.setVisibility(View.VISIBLE);
            twoButtonContainer.setBackgroundResource(R.drawable.bottom_btn_container_bg);
        } else {
            leftButton.setText(R.string.common_connect);
            // Forget is offered for a disconnected AP only when that AP is saved.
            if (apConnection.isSaved()) {
                forgetContainer.setVisibility(View.VISIBLE);
            } else {
                forgetContainer.setVisibility(View.GONE);
            }
            dnsAddressContainer.setVisibility(View.GONE);
            ipAddressContainer.setVisibility(View.GONE);
            connectTimeContainer.setVisibility(View.GONE);
            trafficContainer.setVisibility(View.GONE);
            macAddressDivider.setVisibility(View.GONE);
            twoButtonContainer.setBackgroundResource(R.drawable.bottom_btn_container_bg_transparent);
        }

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        autoConnectSwitch.setOnClickListener(this);

        if (apConnection.apInfo != null) {
            titleBar.setApInfo(apConnection.apInfo);
        }

        // The connect count is filled in asynchronously after the layout is built.
        queryConnectCount();
    }

    /**
     * Resolves a color resource id to a color value through Resources.getColor(int).
     */
    public int getColorCompat(int res) {
        return getResources().getColor(res);
    }

    /**
     * Speed updates are applied to views only inside a main-thread post. The null checks cover
     * updates that arrive before initViews, or when initViews was skipped. Each update also
     * refreshes the connection time with the same 100-hour cap.
     */
    private TrafficMonitor.NetworkStatusListener trafficListener = new TrafficMonitor.NetworkStatusListener() {

        @Override
        public void updateNetrafficSpeed(final long downloadSpeed, final long uploadSpeed) {
            WMApplication.getInstance().postToMainThread(new Runnable() {

                @Override
                public void run() {
                    if (downloadText != null) {
                        downloadText.setText(Utility.formatSpeed(downloadSpeed));
                    }
                    if (uploadText != null) {
                        uploadText.setText(Utility.formatSpeed(uploadSpeed));
                    }
                    if (connectTimeText != null) {
                        long during = System.currentTimeMillis() - connectStartTime;
                        if (during > 100 * 60 * 60 * 1000) { // 100 hours
                            connectTimeText.setText(">100h");
                        } else {
                            String durationStr = Utility.formatTime(during);
                            connectTimeText.setText(durationStr);
                        }
                    }
                }
            });
        }
    };

    /**
     * Status 1003 switches both arrows to the gray icons, and any other status uses the normal
     * ones. The null check covers a status change that arrives before the views are found.
     */
    private void updateTrafficIcons() {
        if (uploadText != null && downloadText != null) {
            int status = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
            if (status == 1003) {
                uploadText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_gray, 0, 0, 0);
                downloadText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_gray, 0, 0, 0);
            } else {
                uploadText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_tx_normal, 0, 0, 0);
                downloadText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_home_header_rx_normal, 0, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_detail_btn_left:
                // For a connected AP the left button is the ignore action: it forgets the AP and
                // clears the pending AP. Otherwise it starts a connection. The screen closes in
                // both cases.
                if (apConnection.isConnected()) {
                    UbcEventReporter.onEventCleanDone();
                    apConnection.forget();
                    WifiController.getInstance().setPendingAp((ApConnection) null);
                } else {
                    boolean connect = true;
                    apConnection.connect(connect);
                }
                finish();
                break;
            case R.id.wifi_detail_btn_right:
                // Shielding happens only after the user confirms in the dialog.
                showBlacklistDialog();
                break;
            case R.id.wifi_detail_btn_forget:
                UbcEventReporter.onEventCleanDone();
                apConnection.forget();
                WifiController.getInstance().setPendingAp((ApConnection) null);
                finish();
                break;
            case R.id.wifi_detail_auto_connect_switch:
                // The CheckBox has already toggled when this runs, so isChecked gives the new
                // state: checked enables auto-connect and unchecked disables it, each with its own
                // reported event.
                if (autoConnectSwitch.isChecked()) {
                    // UBC
                    UbcEventReporter.onEventCleanResult();
                    apConnection.enableAutoConnect();
                } else {
                    // UBC
                    UbcEventReporter.onEventCleanClick();
                    apConnection.disableAutoConnect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a confirm dialog: the cancel button has no listener, and OK shields this AP through
     * WifiController and then closes the screen.
     */
    private void showBlacklistDialog() {
        final String content = getResources().getString(R.string.dlg_black_list_add_content);
        final String btnOk = getResources().getString(R.string.common_ok);
        final String btnCancel = getResources().getString(R.string.common_cancel);

        TextDialog dialog = new TextDialog(this);

        dialog.setDialogTitle(getResources().getString(R.string.dlg_black_list_add_title));
        dialog.setLeftButton(btnCancel, null);
        dialog.setRightButton(btnOk, new BaseDialog.ButtonClickListener() {

            @Override
            public void onClick2(View view) {
                // UBC
                UbcEventReporter.onEventCleanShare();
                WifiController.getInstance().shieldAp(apConnection);
                finish();
            }
        });

        // A touch outside the dialog dismisses it without shielding.
        dialog.setCanceledOnTouchOutside(true);
        // A one-line message is centred by TextDialog itself.
        dialog.setMessageText(content);
        dialog.show();
    }
}
