/*
 * Lets the user turn Wi-Fi auto-sleep on or off and pick its start and end times. The on/off flag
 * and the two "HH:mm" times are kept in the same preferences that ToolboxActivity reads. Every
 * change goes through applySleepTime, which saves the times and schedules the start and stop
 * alarms through AutoSleepUtils; turning the feature off cancels those alarms instead. New times
 * come from SleepTimeSettingFragment through onTimeSet.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.dialog.SleepTimeSettingFragment;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.AutoSleepUtils;
import com.leo.wifi.utils.PreferenceUtils;

/**
 * @ClassName WifiAutoSleepActivity
 */
public class WifiAutoSleepActivity extends BaseActivity
        implements View.OnClickListener, SleepTimeSettingFragment.OnTimeSetListener {

    private TitleBar titleBar;
    private CheckBox autoSleepSwitch;
    private TextView autoSleepTimeText;
    private RelativeLayout autoSleepTimeContainer;
    private TextView autoSleepTimeTitleText;

    private SleepTimeSettingFragment timePickerFragment;
    /**
     * Mirrors the "wifi_auto_sleep" preference; onClick flips it and saves it again.
     */
    private boolean autoSleepEnabled;
    /**
     * Held as "HH:mm" strings that default to "22:00" and "06:00"; applySleepTime parses them into
     * hour and minute.
     */
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_sleep);
        autoSleepEnabled = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep", false);
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        autoSleepTimeText = (TextView) findViewById(R.id.auto_sleep_time);
        autoSleepTimeTitleText = (TextView) findViewById(R.id.auto_sleep_time_title);
        autoSleepSwitch = (CheckBox) findViewById(R.id.auto_sleep_switch);
        autoSleepTimeContainer = (RelativeLayout) findViewById(R.id.auto_sleep_time_container);

        autoSleepSwitch.setChecked(autoSleepEnabled);

        autoSleepSwitch.setOnClickListener(this);
        autoSleepTimeContainer.setOnClickListener(this);

        startTime = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep_start_time", "22:00");
        endTime = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep_end_time", "06:00");
        autoSleepTimeText.setText(startTime + "-" + endTime);
        // The time row and its labels are disabled while auto-sleep is off, so a tap on the row
        // does not reach onClick and the picker stays closed.
        autoSleepTimeContainer.setEnabled(autoSleepEnabled);
        autoSleepTimeText.setEnabled(autoSleepEnabled);
        autoSleepTimeTitleText.setEnabled(autoSleepEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_sleep_switch:
                // The alarms are changed first and the preference is saved after. When turning the
                // feature on, applySleepTime uses the times loaded in initViews or the ones last
                // set by onTimeSet.
                autoSleepEnabled = !autoSleepEnabled;
                if (!autoSleepEnabled) {
                    // cancel alarm
                    AutoSleepUtils.cancelAutoSleepAlarms();
                } else {
                    // set by time
                    applySleepTime();
                }
                PreferenceUtils.putPreference(WMApplication.getInstance(), "wifi_auto_sleep", autoSleepEnabled);
                autoSleepSwitch.setChecked(autoSleepEnabled);
                autoSleepTimeContainer.setEnabled(autoSleepEnabled);
                autoSleepTimeText.setEnabled(autoSleepEnabled);
                autoSleepTimeTitleText.setEnabled(autoSleepEnabled);
                break;
            case R.id.auto_sleep_time_container:
                showTimePicker();
                break;
        }
    }

    private void showTimePicker() {
        // An existing dialog is looked up by tag and shown only if it is not already added, so
        // repeated taps do not stack a second picker.
        timePickerFragment = (SleepTimeSettingFragment) getFragmentManager()
                .findFragmentByTag("WiFi_sleep_time_setting");
        if (timePickerFragment == null) {
            timePickerFragment = SleepTimeSettingFragment.newInstance();
        }
        if (timePickerFragment != null && !timePickerFragment.isAdded()) {
            timePickerFragment.show(getFragmentManager(), "WiFi_sleep_time_setting");
        }
    }

    @Override
    public void onTimeSet(String start, String end) {
        // A time chosen while auto-sleep is off is ignored; the label, the fields and the alarms
        // stay unchanged.
        if (autoSleepEnabled) {
            startTime = start;
            endTime = end;
            autoSleepTimeText.setText(start + "-" + end);
            // UBC
            UbcEventReporter.onEventBssidConnect(startTime, endTime);

            applySleepTime();
        }
    }

    /**
     * Saves both times, then splits each on ":" into hour and minute. For example, "22:30" gives
     * 22 and 30 for the start alarm, and "06:00" gives 6 and 0 for the stop alarm. A string with
     * no colon yields a one-element array, so reading index 1 throws; a non-numeric part makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void applySleepTime() {
        DebugLog.trace();
        // write shared preference
        PreferenceUtils.putPreference(WMApplication.getInstance(), "wifi_auto_sleep_start_time", startTime);
        PreferenceUtils.putPreference(WMApplication.getInstance(), "wifi_auto_sleep_end_time", endTime);
        String[] strStartTime = startTime.split(":");
        String[] strEndTime = endTime.split(":");

        AutoSleepUtils.startAutoSleepAlarm(Integer.valueOf(strStartTime[0]), Integer.valueOf(strStartTime[1]));
        AutoSleepUtils.stopAutoSleepAlarm(Integer.valueOf(strEndTime[0]), Integer.valueOf(strEndTime[1]));
    }
}
