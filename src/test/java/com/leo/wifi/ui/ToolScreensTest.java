package com.leo.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.dao.Connection;
import com.leo.wifi.dao.Device;
import com.leo.wifi.dao.Feedback;
import com.leo.wifi.discovery.DeviceType;
import com.leo.wifi.discovery.ScanResult;
import com.leo.wifi.discovery.WifiScanner;
import com.leo.wifi.toolbox.browser.BrowserActivity;
import com.leo.wifi.ui.devicedetect.DeviceDetailActivity;
import com.leo.wifi.ui.devicedetect.DeviceDetectActivity;
import com.leo.wifi.ui.devicedetect.DeviceDetectManager;
import com.leo.wifi.ui.feedback.FeedbackActivity;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.wificonsole.WifiController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** J7 personal hotspot (settings, avatar crop), J8 device detection, J11 feedback, J13 about. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void hotspotGetsADefaultPasswordThenTheNameAndPasswordTheUserSets() {
        // a device whose hotspot is open, the app's singletons made afresh for it
        HostState.give("hotspot.password", "");
        ConsoleEnv.reset();
        ToolboxActivity settings = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        settings.findViewById(R.id.toolbox_wifi_hotspot_container).performClick();
        HotspotActivity hotspot = WifiSettingsScreensTest.follow(HotspotActivity.class);
        // The Wi-Fi manager the app's hotspot manager holds (the controller is a process singleton).
        WifiManager wm = WifiController.getInstance().getWifiManager();
        // First entry: the open system AP config gets the default password.
        assertEquals(hotspot.getString(R.string.hospot_default_password), wm.getWifiApConfiguration().preSharedKey);

        hotspot.findViewById(R.id.hotspot_guide_ok).performClick();
        hotspot.findViewById(R.id.hotspot_name_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hotspot_set_edit)).setText("CafeShare");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertEquals("CafeShare", wm.getWifiApConfiguration().SSID);

        // Still the first visit: the user's password, then the password switch off and on again.
        hotspot.findViewById(R.id.hotspot_pwd_set_container).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hotspot_set_edit)).setText("S3cure-Pass!");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        CompoundButton passwordSwitch = hotspot.findViewById(R.id.hotspot_pwd_switch);
        passwordSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(passwordSwitch.isChecked());
        assertTrue(wm.getWifiApConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(wm.getWifiApConfiguration().preSharedKey);
        passwordSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(passwordSwitch.isChecked());
        assertTrue(wm.getWifiApConfiguration().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA2_PSK));
        assertEquals("S3cure-Pass!", wm.getWifiApConfiguration().preSharedKey);
    }

    @Test
    public void cropReturnsTheSquarePartAsAFile() throws Exception {
        // The picture the avatar dialog hands over: a file Uri and its rotation.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("key_crop_image_uri", Uri.fromFile(picture).toString())
                .putExtra("key_crop_image_degree", 90);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        crop.findViewById(R.id.cropper_image_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("cropped_image_path"));
        assertTrue(cropped.length() > 0);
        assertTrue(cropped.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        int side = crop.getResources().getInteger(R.integer.crop_image_width);
        assertEquals(side, BitmapFactory.decodeFile(cropped.getPath()).getWidth());
    }

    @Test
    public void deviceDetectionWithoutWifiLeadsToTheWifiTab() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        DeviceDetectActivity detect = Robolectric.buildActivity(DeviceDetectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceDetectActivity.class)).setup().get();
        assertTrue(detect.findViewById(R.id.default_view).isShown());

        detect.findViewById(R.id.home_default_button).performClick();
        assertTrue(detect.isFinishing());
        assertEquals("WifiFragment",
                WifiSettingsScreensTest.started(HomeActivity.class).getStringExtra("EXTRA_SWITCH_FRAG"));
    }

    @Test
    public void foundDevicesAreStoredMarkedFromTheListAndNoted() throws Exception {
        ConsoleEnv.reset();
        ReflectionHelpers.setStaticField(DeviceDetectManager.class, "instance", null);
        HostState.apply();
        DeviceDetectManager manager = DeviceDetectManager.getInstance(RuntimeEnvironment.getApplication());
        // the sweep as WifiScanner reports it where neighbours have ARP entries: this phone, then two devices
        ReflectionHelpers.setField(manager, "wifiScanner", new WifiScanner() {
            @Override
            public void scan(Context context, ScanCallback callback) {
                callback.onDeviceFound(new ScanResult("127.0.0.1", "02:00:00:00:00:00", "", "", DeviceType.SELF));
                callback.onDeviceFound(new ScanResult("127.0.0.5", "3c:5a:b4:00:00:05", "Google", "", DeviceType.ANDROID));
                callback.onDeviceFound(new ScanResult("127.0.0.6", "ac:bc:32:00:00:06", "Apple", "Office-Mac", DeviceType.APPLE));
                callback.onProgress(3, 3);
            }
        });
        DeviceDetectActivity detect = Robolectric.buildActivity(DeviceDetectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceDetectActivity.class)).setup().get();
        detect.findViewById(R.id.btn_refresh).performClick();
        assertTrue(ConsoleEnv.idleUntil(() -> manager.getDevices().size() == 3, 10000));

        // the two devices are stored, unfamiliar, each with its connection to the host's network
        List<Device> stored = DatabaseManager.getInstance().getDeviceDao().loadAll();
        assertEquals(2, stored.size());
        assertEquals("3c:5a:b4:00:00:05", stored.get(0).getMac());
        assertEquals(2, stored.get(0).getState().intValue());
        List<Connection> connections = DatabaseManager.getInstance().getConnectionDao().loadAll();
        assertEquals(2, connections.size());
        assertEquals(stored.get(1).getId().longValue(), connections.get(1).getDeviceId());
        assertEquals("HomeNet", connections.get(1).getSsid());

        // the list (header, this phone, the devices): the first device marked familiar
        ListView list = (ListView) detect.findViewById(R.id.device_list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(detect.getString(R.string.wifi_spy_detect_android_device) + " (Google)",
                ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        row.findViewById(R.id.btn_familiar).performClick();
        assertTrue(ConsoleEnv.idleUntil(() -> DatabaseManager.getInstance().getDeviceDao().loadAll().get(0).getState() == 1, 10000, 200));

        // the second device's detail: a note
        list.getAdapter().getView(3, null, list).performClick();
        DeviceDetailActivity detail = WifiSettingsScreensTest.follow(DeviceDetailActivity.class);
        assertEquals("ac:bc:32:00:00:06", detail.mTxtMac.getText().toString());
        detail.findViewById(R.id.note_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_edit)).setText("Office printer Mac");
        dialog.findViewById(R.id.dlg_right_btn).performClick();
        assertEquals("Office printer Mac", detail.mTxtNote.getText().toString());
        assertTrue(ConsoleEnv.idleUntil(() -> "Office printer Mac".equals(
                DatabaseManager.getInstance().getDeviceDao().loadAll().get(1).getDesc()), 10000, 200));
    }

    @Test
    public void feedbackIsStoredAndPostedToTheServer() throws Exception {
        File posted = new File("target/stub-store/api.backend.example/wifimaster/feedback");
        int before = posted.exists() ? posted.list().length : 0;
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.feedback_content)).setText("Drops every evening");
        ((EditText) form.findViewById(R.id.feedback_email)).setText("me@mail.example");
        form.findViewById(R.id.feedback_send).performClick();

        List<Feedback> rows = DatabaseManager.getInstance().getFeedbackDao().loadAll();
        assertEquals("Drops every evening", rows.get(rows.size() - 1).getContent());
        for (int i = 0; i < 100 && (!posted.exists() || posted.list().length == before); i++) {
            Thread.sleep(100);
        }
        assertEquals(before + 1, posted.list().length);
    }

    @Test
    public void sevenQuickLogoTapsOpenTheDebugOverview() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 7; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            about.findViewById(R.id.app_logo).performClick();
        }
        WifiSettingsScreensTest.started(ConfigurationOverviewActivity.class);

        about.findViewById(R.id.check_update_button).performClick();
        Intent page = WifiSettingsScreensTest.started(BrowserActivity.class);
        assertTrue(page.getStringExtra("url").startsWith("file:///android_asset/protocol_"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"),
                shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
    }
}
