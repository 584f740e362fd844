/*
 * Builds a diagnostics screen by appending one coloured text row per key/value pair into
 * overview_layout. populateOverview runs once, after initViews, because every row goes into the
 * layout that initViews looks up. It gathers package details, the local IP, device fields, CPU,
 * storage and memory figures, QA settings and fixed literal entries. addDeviceInfo splits a device
 * string into tokens paired with labels from a string array, and addInfoItem renders each pair.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.wifi.AppConfig;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.QAConfig;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.DeviceInfo;
import com.leo.wifi.utils.Utility;

public class ConfigurationOverviewActivity extends BaseActivity {
    private TitleBar         titleBar;
    private LinearLayout     overviewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        populateOverview();
    }

    private void initViews() {
        setContentView(R.layout.activity_configuration_overview);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        overviewLayout = (LinearLayout) findViewById(R.id.overview_layout);
    }

    private void populateOverview() {
        // Literal values like this one are shown as written, not read from any configuration.
        addInfoItem("debug:", "false");

        // A failure here skips all three package rows, but the rest of the list still fills.
        try {
            String packageName = getPackageName();
            String versionName = getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
            int versionCode = getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
            addInfoItem("PackageName:", packageName);
            addInfoItem("versionName:", versionName);
            addInfoItem("versionCode:", String.valueOf(versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }

        addInfoItem("IP :", Utility.getLocalIpAddress());

        addDeviceInfo();

        addInfoItem("cpu info:", DeviceInfo.getInstance().getCpuInfo());
        // Total ROM bytes are divided by 1000 twice, so 16,000,000,000 shows as 16000MB; the first
        // figure is shown as returned.
        addInfoItem("ROM:", DeviceInfo.getInstance().getRomSpaceSize()
                + "MB/" + DeviceInfo.getInstance().getRomTotalBytes() / 1000 / 1000
                + "MB");
        // The readTotalMemory value is divided by 1000 and labelled MB, so 2,000,000 shows as
        // 2000MB.
        addInfoItem("RAM:", DeviceInfo.getInstance().readTotalMemory() / 1000
                + "MB");

        addInfoItem("TEST_CHANNEL_ID:", QAConfig.testChannelId);
        addInfoItem("TEST_WIFI_HOST:", QAConfig.testWifiHost);
        addInfoItem("VENDOR_SDK_APP_ID:", "YOUR_APP_ID");
        addInfoItem("DEFAULT_CHANNEL_ID:", AppConfig.getChannelId());
        addInfoItem("VENDOR_FEEDBACK_URL:", "http://api.vendor.example/");
        addInfoItem("WIFI_HOST:", "http://api.hotspot.example/");
        addInfoItem("DEFAULT_SHOW_FREE_WIFI_COUNT:", "5");
        addInfoItem("DEFAULT_WIFI_DIG_COUNT:", "10");
        addInfoItem("AD_CONFIG_HOST:", "http://api.vendor.example");
    }

    private void addDeviceInfo() {
        String deviceInfo = DeviceInfo.getInstance().getDeviceInfo();
        // Tokens are split on single spaces. A double space yields an empty token, which is
        // skipped but still uses up its label index.
        String[] deviceInfoArray = deviceInfo.split(" ");
        if (deviceInfoArray == null || deviceInfoArray.length == 0) {
            return;
        }
        String[] resources = getResources().getStringArray(R.array.device_info);
        if (resources == null) {
            return;
        }
        // Token i is labelled with resources[i], and once i reaches the label count the remaining
        // tokens are dropped; five tokens with three labels give at most three rows.
        for (int i = 0; i < deviceInfoArray.length; ++i) {
            String info = safeElementAt(deviceInfoArray, i);
            if (TextUtils.isEmpty(info)) {
                continue;
            } else if (i >= resources.length) {
                return;
            } else {
                addInfoItem(resources[i], info);
            }
        }
    }

    private String safeElementAt(String[] array, int index) {
        // An out-of-range index yields an empty string, which the caller treats like an empty
        // token.
        if (index >= array.length) {
            return "";
        } else {
            return array[index];
        }
    }

    /**
     * 向应用总览列表中添加一个条目
     * 
     * @param key 属性名
     * @param value 属性值
     */
    private void addInfoItem(String key, String value) {
        // A null key or value adds no row, so a lookup returning null simply leaves that entry
        // out.
        if (key == null || value == null) {
            return;
        }

        TextView tv = (TextView) View.inflate(getApplicationContext(),
                R.layout.app_overview_item, null);
        tv.setPadding(10, 5, 10, 5);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(key);
        ssb.append(value);

        ForegroundColorSpan fcs_key = new ForegroundColorSpan(WMApplication
                .getInstance().getResources().getColor(R.color.main_color));
        ForegroundColorSpan fcs_value = new ForegroundColorSpan(WMApplication
                .getInstance().getResources().getColor(R.color.main_text_color));

        ssb.setSpan(fcs_key, 0, key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs_value, key.length(), ssb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(ssb);
        overviewLayout.addView(tv);
    }
}
