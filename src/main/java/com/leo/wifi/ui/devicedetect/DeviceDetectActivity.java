/*
 * Scans the current Wi-Fi network for devices and lists them under a header that shows the SSID,
 * the device count, a progress bar and a refresh button. DeviceDetectManager reports scan start
 * and progress through the DetectListener callbacks, and ConnectionManager reports connect and
 * disconnect events. Both only post messages to handler, which runs the view work: 1 shows the
 * list, 2 shows the default view, 3 reloads the devices and 4 redraws progress. Listeners are
 * registered from onStart to onStop, and onDestroy drops any queued messages.
 */
package com.leo.wifi.ui.devicedetect;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leo.wifi.R;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;

import java.util.LinkedList;
import java.util.List;

/**
 * 设备扫描
 */
public class DeviceDetectActivity extends BaseActivity implements DeviceDetectManager.DetectListener {

    @BindView(R.id.layout_title_bar)
    public TitleBar mTitleBar;
    @BindView(R.id.home_default_button)
    public Button mBtnCheck;
    @BindView(R.id.default_view)
    public RelativeLayout mDefaultView;
    @BindView(R.id.device_list)
    public ListView mListView;

    private DeviceDetectManager detector;
    /**
     * The activity's own copy of the device list, handed to the adapter. refreshDeviceList refills
     * it in place, so the adapter keeps the same list object.
     */
    private List<DeviceInfo> devices;
    private DeviceListAdapter adapter;

    private ImageView refreshButton;
    private TextView refreshTipText;
    private TextView deviceCountText;
    private TextView wifiSsidText;
    private ProgressBar progressBar;
    /**
     * Scan progress on a 0 to 254 scale matching the bar's max. The scan callbacks and
     * startDetection write it; updateProgress draws it.
     */
    private int progress;

    /**
     * Bound to the looper of the thread that constructs the activity, so each posted view update
     * runs there whatever thread posted it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showDeviceList(true);
                    break;
                case 2:
                    showDeviceList(false);
                    break;
                case 3:
                    refreshDeviceList();
                    break;
                case 4:
                    updateProgress();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detect);
        ButterKnife.bind(this);

        detector = DeviceDetectManager.getInstance(getApplicationContext());
        devices = new LinkedList<>();

        initViews();
    }

    private void initViews() {
        mTitleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewGroup header = (ViewGroup) View.inflate(this, R.layout.device_detect_list_header, null);
        refreshButton = (ImageView) header.findViewById(R.id.btn_refresh);
        refreshTipText = (TextView) header.findViewById(R.id.refresh_tip);
        deviceCountText = (TextView) header.findViewById(R.id.device_number);
        progressBar = (ProgressBar) header.findViewById(R.id.detect_progress);
        progressBar.setVisibility(View.INVISIBLE);
        // 254 is the full scale shared with onScanProgress and showDeviceList, and updateProgress
        // compares against getMax.
        progressBar.setMax(254);

        wifiSsidText = (TextView) header.findViewById(R.id.wifi_ssid);
        // Shows how long ago the last scan ran, before any new scan starts.
        refreshTipText.setText(formatElapsedTime(DeviceDetectManager.getInstance(getApplicationContext()).getLastScanTime()));

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetection();
                UbcEventReporter.onEventVideoOpen();
            }
        });

        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(DeviceDetectActivity.this, HomeActivity.class);
                intent.putExtra("EXTRA_SWITCH_FRAG", "WifiFragment");
                Utility.startActivityFromActivity(DeviceDetectActivity.this, intent);
            }
        });

        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mListView.addHeaderView(header);

        adapter = new DeviceListAdapter(this);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Chooses the list or the default view from the current Wi-Fi state before listening, so
        // the screen is right even if no event arrives.
        showDeviceList(ConnectionManager.getInstance().isWifiConnected());
        detector.addListener(this);
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        detector.removeListener(this);
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending list, progress and visibility messages so none of them touches views after
        // the activity is gone.
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public void onScanStarted() {
        handler.removeMessages(3);
        // Removing any queued refresh first collapses repeated starts into a single reload.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onScanProgress(int count, int detected) {

        // Maps found hosts onto the 0 to 254 scale. For example, count 100 and detected 50 give
        // 0.5 * 254 = 127; the float cast stops the division from truncating to 0.
        progress = (int) (((float) detected) / count * 254);
        // Redraws are throttled. Only a gain of at least 2 over the bar, or reaching full,
        // schedules one, and each schedule replaces the pending one, so a burst of callbacks
        // becomes one update 200 ms after the last qualifying call.
        if (progress - progressBar.getProgress() >= 2 || progress >= progressBar.getMax()) {
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 200);
        }
    }

    /**
     * Puts the header into scanning mode before starting the scan, then reloads the list at once
     * so earlier results stay visible while it runs.
     */
    private void startDetection() {
        progress = 0;
        refreshButton.setVisibility(View.INVISIBLE);
        refreshTipText.setText(R.string.refreshing);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        detector.startScan();

        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
    }


    private void refreshDeviceList() {
        // Refills from the manager's current list; the count text and the adapter are updated
        // together so they agree.
        devices.clear();
        devices.addAll(detector.getDevices());

        if (deviceCountText != null) {
            deviceCountText.setText(String.valueOf(devices.size()));
        }

        if (adapter != null) {
            adapter.setDevices(devices);
            adapter.notifyDataSetChanged();
        }
    }

    private void showDeviceList(boolean show) {
        DebugLog.begin();

        if (show) {
            mDefaultView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // When the manager is idle, progress is forced to full so updateProgress hides the bar
            // and restores the refresh button, and the stored devices are reloaded. If a scan is
            // running or pending, startDetection switches the header to scanning mode instead.
            if (!detector.isScanning() && !detector.isPending()) {
                if (progress < 254) {
                    progress = 254;
                    handler.removeMessages(4);
                    handler.sendEmptyMessage(4);
                }

                handler.removeMessages(3);
                handler.sendEmptyMessage(3);
            } else {
                startDetection();
            }

            wifiSsidText.setText(detector.getSsid());
        } else {
            mListView.setVisibility(View.GONE);
            mDefaultView.setVisibility(View.VISIBLE);
        }
        DebugLog.end();
    }

    private ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnectionChanged(int event, WifiInfo info) {

            switch (event) {
                // wifi connected: show the list after a short delay
                case 1002:
                    // Replacing the pending message means several connect events within the delay
                    // show the list once, 1500 ms after the latest one.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1500);
                    break;
                // wifi disconnected: show the default view
                case 1003:
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                    break;
            }
        }

        @Override
        public void onWifiStateChanged(int state) {
        }

        @Override
        public void onWifiApStateChanged(int state) {
        }
    };

    /**
     * Draws the stored progress. Only an exact match with the max ends scanning mode, which
     * restores the refresh button and the elapsed-time tip.
     */
    private void updateProgress() {
        if (progressBar != null) {
            progressBar.setProgress(progress);

            if (progress == progressBar.getMax()) {
                refreshButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                refreshTipText.setText(formatElapsedTime(DeviceDetectManager.getInstance(getApplicationContext()).getLastScanTime()));
            }
        }
    }

    /**
     * Converts the time since timeStamp into a count of the largest unit it exceeds, truncated by
     * integer division. For example, 7,500,000 ms is over an hour and gives 2 with the hour
     * string; exactly 60,000 ms is not over a minute and gives 60 seconds; under 1,000 ms gives 0
     * seconds.
     */
    private String formatElapsedTime(long timeStamp) {

        long time = System.currentTimeMillis() - timeStamp;
        int unit = R.string.refresh_time_second;

        if (time > 24 * 60 * 60 * 1000) {
            time /= 24 * 60 * 60 * 1000;
            unit = R.string.refresh_time_day;
        } else if (time > 60 * 60 * 1000) {
            time /= 60 * 60 * 1000;
            unit = R.string.refresh_time_hour;
        } else if (time > 60 * 1000) {
            time /= 60 * 1000;
            unit = R.string.refresh_time_min;
        } else if (time < 1000) {
            time = 0;
        } else {
            time /= 1000;
        }

        return String.format(getString(unit), time);
    }
}
