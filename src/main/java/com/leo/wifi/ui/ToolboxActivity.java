/*
 * Shows a settings screen with links to the Wi-Fi auto-sleep, blacklist and hotspot screens, and a
 * switch that turns automatic closing of mobile data on and off. onCreate loads the stored
 * mobile-data flag before initViews, so the checkbox starts in the saved state. onResume rereads
 * the auto-sleep preferences on every return, so the label reflects changes made on the auto-sleep
 * screen. Clicks from the rows and the checkbox all go to the one onClick, which tells them apart
 * by view id.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.DeviceUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.WifiController;

/**
 * @ClassName ToolboxActivity
 * @Description 工具箱界面
 */
public class ToolboxActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private RelativeLayout wifiAutoSleepContainer;
    private TextView wifiAutoSleepTimeText;
    private CheckBox autoCloseMobileDataSwitch;
    private RelativeLayout blackListContainer;
    private RelativeLayout wifiHotspotContainer;
    private RelativeLayout autoCloseMobileDataContainer;
    private View autoSleepDivider;

    /**
     * Start and end times in "HH:mm" form, read in onResume with the defaults "22:00" and "06:00".
     */
    private String sleepStartTime;
    private String sleepEndTime;
    private boolean wifiAutoSleep;
    private boolean autoCloseMobileData;

    /**
     * The callback reports messages whose what is 1 as handled and returns false for any other
     * what, leaving those to the Handler's own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case 1:
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbox);
        // Read before initViews, which copies this value into the checkbox.
        autoCloseMobileData = PreferenceUtils.getPreference(WMApplication.getInstance(), "auto_close_mobile_data", false);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WifiAutoSleepActivity writes these preferences, so reading them here rather than in
        // onCreate refreshes the label each time the user comes back. With the defaults the label
        // reads "22:00-06:00", and it is cleared while auto-sleep is off.
        if (PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep", false)) {
            wifiAutoSleep = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep", false);
            sleepStartTime = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep_start_time", "22:00");
            sleepEndTime = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep_end_time", "06:00");
            wifiAutoSleepTimeText.setText(sleepStartTime + "-" + sleepEndTime);
        } else {
            wifiAutoSleepTimeText.setText("");
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wifiAutoSleepContainer = (RelativeLayout) findViewById(R.id.toolbox_wifi_auto_sleep_container);
        autoCloseMobileDataContainer = (RelativeLayout) findViewById(R.id.toolbox_auto_close_mobile_data_container);
        autoSleepDivider = findViewById(R.id.auto_sleep_divider);
        // On a device the utility reports as Wi-Fi only, the mobile-data row and its divider are
        // hidden, so neither can be tapped.
        if (DeviceUtils.isWifiOnlyDevice()) {
            autoSleepDivider.setVisibility(View.GONE);
            autoCloseMobileDataContainer.setVisibility(View.GONE);
        }

        blackListContainer = (RelativeLayout) findViewById(R.id.toolbox_black_list_container);
        wifiAutoSleepTimeText = (TextView) findViewById(R.id.toolbox_wifi_auto_sleep_time);
        autoCloseMobileDataSwitch = (CheckBox) findViewById(R.id.toolbox_auto_close_mobile_data_switch);
        wifiHotspotContainer = (RelativeLayout) findViewById(R.id.toolbox_wifi_hotspot_container);
        wifiHotspotContainer.setOnClickListener(this);
        // Both the checkbox and its row get this listener, but only the checkbox id has a case in
        // onClick, so a tap elsewhere on the row falls through the switch and does nothing.
        autoCloseMobileDataSwitch.setChecked(autoCloseMobileData);
        autoCloseMobileDataSwitch.setOnClickListener(this);
        wifiAutoSleepContainer.setOnClickListener(this);
        autoCloseMobileDataContainer.setOnClickListener(this);
        blackListContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbox_wifi_auto_sleep_container:
                Utility.startActivityByClass(WMApplication.getInstance(), WifiAutoSleepActivity.class);
                break;
            case R.id.toolbox_black_list_container:
                Utility.startActivityByClass(WMApplication.getInstance(), BlackListActivity.class);
                break;
            case R.id.toolbox_auto_close_mobile_data_switch:
                // The CheckBox toggles itself before this listener runs. Flipping the field and
                // then calling setChecked with it keeps the box and the saved preference in
                // agreement: for example, false becomes true, true is saved and the box shows
                // checked. WifiController then gets the new value, and the event reported depends
                // on whether the feature was turned on or off.
                autoCloseMobileData = !autoCloseMobileData;
                PreferenceUtils.putPreference(WMApplication.getInstance(), "auto_close_mobile_data", autoCloseMobileData);
                autoCloseMobileDataSwitch.setChecked(autoCloseMobileData);
                WifiController.getInstance().setAutoCloseMobileData(autoCloseMobileData);
                if (autoCloseMobileData) {
                    // UBC
                    UbcEventReporter.onEventBoostResult();
                } else {
                    // UBC
                    UbcEventReporter.onEventBoostClick();
                }
                break;
            case R.id.toolbox_wifi_hotspot_container:
                // Started with the activity as context, while the other rows pass the application
                // instance.
                Utility.startActivityByClass(this, HotspotActivity.class);
                break;
        }
    }
}
