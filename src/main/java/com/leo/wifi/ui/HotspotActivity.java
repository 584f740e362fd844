/*
 * Shows and edits the device hotspot: name, password, encryption switch, on/off switch and a
 * header image, with a guide layout until the guide is confirmed. refreshHotspotInfo copies
 * HotspotManager's config into fields and views on each resume and network change. Edits push a
 * new WifiConfiguration through updateConfiguration and, when the hotspot is on, turn it off and
 * on again. A picked image is uploaded by an ImageUploadTask whose callback stores the returned id
 * and the local bitmap in the manager. onDestroy removes the ConnectionManager and HotspotManager
 * listeners and cancels a pending upload.
 */
package com.leo.wifi.ui;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.hotspot.HotspotConfig;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.protocol.data.ImageUploadData;
import com.leo.wifi.network.protocol.data.ImageUploadResult;
import com.leo.wifi.network.protocol.task.ImageUploadTask;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.GetImageDialog;
import com.leo.wifi.ui.dialog.HotspotSetDialog;
import com.leo.wifi.ui.dialog.LoadingDialogManager;
import com.leo.wifi.ui.widget.MaskNetworkImage;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.wificonsole.WifiController;

import java.util.List;

/**
 * 热点设置页面
 */

public class HotspotActivity extends BaseActivity implements View.OnClickListener, HotspotManager.HotspotListener,
    GetImageDialog.ImageCallback, ConnectionManager.ConnectionListener {

    /**
     * Static, so every instance shares it; onImageSelected passes it to the upload task's
     * setTimeout.
     */
    private static int uploadQuality = 30;

    private TitleBar titleBar;
    private MaskNetworkImage headerPhoto;
    private TextView headerNameView;
    private TextView headerDescView;

    private TextView hotspotNameView;
    private TextView passwordView;
    private CheckBox hotspotSwitch;
    private CheckBox passwordSwitch;
    private MaskNetworkImage photoView;
    private String password;
    private String hotspotName;
    /**
     * Prefix joined with the client count; for example, 3 clients show this label followed by 3.
     */
    private String connectedDevicesLabel;
    /**
     * Header description shown while the hotspot is off.
     */
    private String defaultDescText;
    private HotspotManager hotspotManager;
    private GetImageDialog headerDialog;
    /**
     * Read once in initViews. refreshHotspotInfo writes false to the preference but never changes
     * this field, so the field keeps its first value for the life of this activity.
     */
    private boolean firstEnterApPage;
    /**
     * Path of the most recently picked image; UploadCallback loads the header bitmap from it on
     * success, so it must be set before the upload starts.
     */
    private String pendingImagePath = "";
    /**
     * 是否已显示过设置页引导
     */
    private boolean guided = false;

    /**
     * 引导罩，第一次进入设置页显示
     */
    private RelativeLayout guideMask;
    /**
     * Exists only in the guide layout; clicking it marks the guide as seen.
     */
    private Button guideOkButton;
    /**
     * Latest upload task, cancelled in onDestroy if it is still set.
     */
    private ImageUploadTask uploadRequest;
    /**
     * Treats message code 1 as handled without doing anything else; any other code returns false,
     * so Handler.handleMessage receives it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean handled;
            switch (message.what) {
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

    /**
     * All layout and view setup happens in initViews, because the layout depends on whether the
     * guide was seen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addListener calls made in initViews and refreshHotspotInfo.
        ConnectionManager.getInstance().removeListener(this);
        hotspotManager.removeListener(this);
        // Only an added dialog is dismissed; allowing state loss avoids an exception when the
        // state was already saved.
        if (headerDialog != null && headerDialog.isAdded()) {
            headerDialog.dismissAllowingStateLoss();
        }
        headerDialog = null;
        if (uploadRequest != null) {
            uploadRequest.cancel();
        }
        uploadRequest = null;
    }

    private void initViews() {
        //第一次进入设置页显示引导罩
        guided = PreferenceUtils.getPreference(getApplicationContext(),
                "is_hotspot_setting_guided", false);
        // The guide layout adds a mask and an OK button. Both layouts must hold every id looked up
        // below, since those views are used without null checks.
        if (guided) {
            setContentView(R.layout.activity_hotspot);
        } else {
            setContentView(R.layout.activity_hotspot_guide);
            guideMask = (RelativeLayout) findViewById(R.id.hotspot_mask_layout);
            guideOkButton = (Button) guideMask.findViewById(R.id.hotspot_guide_ok);
            guideOkButton.setOnClickListener(this);
        }
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        defaultDescText = getResources().getString(R.string.hotspot_photo_setting_tip);
        // Defaults to true when the preference was never written.
        firstEnterApPage = PreferenceUtils.getPreference(WMApplication.getInstance(), "first_enter_ap_page", true);

        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerPhoto = (MaskNetworkImage) findViewById(R.id.hotspot_header_photo);
        headerNameView = (TextView) findViewById(R.id.hotspot_header_name);
        headerDescView = (TextView) findViewById(R.id.hotspot_header_desc);

        hotspotNameView = (TextView) findViewById(R.id.hotspot_name);
        passwordView = (TextView) findViewById(R.id.hotspot_pwd);
        View nameContaner = findViewById(R.id.hotspot_name_container);
        nameContaner.setOnClickListener(this);
        View pwdContainer = findViewById(R.id.hotspot_pwd_set_container);
        pwdContainer.setOnClickListener(this);
        View photoContaner = findViewById(R.id.hotspot_photo_container);
        photoContaner.setOnClickListener(this);
        View headerPhotoContainer = findViewById(R.id.hotspot_header_container);
        headerPhotoContainer.setOnClickListener(this);
        connectedDevicesLabel = getResources().getString(R.string.hotspot_connected_devices);

        photoView = (MaskNetworkImage) findViewById(R.id.hotspot_photo);

        hotspotSwitch = (CheckBox) findViewById(R.id.hotspot_switch);
        hotspotSwitch.setOnClickListener(this);

        passwordSwitch = (CheckBox) findViewById(R.id.hotspot_pwd_switch);
        passwordSwitch.setOnClickListener(this);

        // Must be set before the header check below and before onResume uses it.
        hotspotManager = WifiController.getInstance().getHotspotManager();

        // 初始化头像
        if (hotspotManager.getConfig().headerImage != null) {
            // When the config names a header image, both image views show the manager's cached
            // bitmap; otherwise both show the default resource.
            headerPhoto.setLocalImageBitmap(hotspotManager.headerBitmap);
            photoView.setLocalImageBitmap(hotspotManager.headerBitmap);
        } else {
            headerPhoto.setDefaultImageResId(R.mipmap.hotspot_photo_default);
            photoView.setDefaultImageResId(R.mipmap.hotspot_photo_default);
        }

        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the manager active before its config is read, on every resume.
        hotspotManager.setActive(true);
        refreshHotspotInfo();
    }

    /**
     * Copies the config into fields and views, showing the default name for an empty SSID. The
     * password switch is unchecked only for securityType 1 when firstEnterApPage is false; every
     * other case checks it. With securityType 1 and firstEnterApPage true, the default password is
     * written into the config and pushed through buildConfiguration with true. Example: type 1 on
     * a later visit gives an unchecked switch and no write, and any other type gives a checked
     * switch and no write.
     */
    private void refreshHotspotInfo() {
        HotspotConfig hotspotConfig = hotspotManager.getConfig();
        password = hotspotConfig.password;
        hotspotName = hotspotConfig.ssid;
        DebugLog.i("HotspotActivity", "name = " + hotspotName + ",sectype=" + hotspotConfig.securityType);
        if (TextUtils.isEmpty(hotspotName)) {
            hotspotName = getResources().getString(R.string.hospot_default_name);
        }

        //安全类型为1且不是第一次进入设置页时关闭密码开关，其余情况打开
        if (hotspotConfig.securityType == 1 && !firstEnterApPage) {
            passwordSwitch.setChecked(false);
        } else {
            passwordSwitch.setChecked(true);
        }
        //安全类型为1且第一次进入设置页时设置默认密码
        if (hotspotConfig.securityType == 1 && firstEnterApPage) {
            password = getResources().getString(R.string.hospot_default_password);
            hotspotConfig.password = password;
            WifiConfiguration apConfig = hotspotManager.getWifiConfiguration();
            hotspotManager.updateConfiguration(hotspotManager.buildConfiguration(apConfig, true, hotspotName, password));
        }
        // Cleared on every refresh, so the default-password step can only run in an activity
        // started while the preference was still true.
        PreferenceUtils.putPreference(WMApplication.getInstance(), "first_enter_ap_page", false);
        if (hotspotManager.isHotspotEnabled()) {
            hotspotSwitch.setChecked(true);
            List<HotspotClientScanResult> clients = hotspotManager.getClients();
            // A null client list counts as zero devices.
            headerDescView.setText(connectedDevicesLabel + (clients == null ? 0 : clients.size()));
        } else {
            hotspotSwitch.setChecked(false);
            headerDescView.setText(defaultDescText);
        }
        headerNameView.setText(hotspotName);
        hotspotNameView.setText(hotspotName);
        passwordView.setText(password);

        // Called on every refresh, which means each resume and each network change; onDestroy
        // removes the listener.
        hotspotManager.addListener(this);
    }

    /**
     * Views without an id are ignored. Until the guide is confirmed, only the guide's OK button
     * acts and every other click is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != View.NO_ID) {
            if (guided) {
                switch (id) {
                    case R.id.hotspot_header_container:
                        // 点击状态栏头像
                        UbcEventReporter.onEventNotifyShow();
                        // 打开相册或拍照
                        showHeaderImageDialog();
                        break;

                    case R.id.hotspot_photo_container:
                        // 点击热点设置里的头像
                        UbcEventReporter.onEventNotifyClick();
                        showHeaderImageDialog();
                        break;

                    case R.id.hotspot_name_container:
                        // 修改热点名称
                        showEditDialog(true);
                        break;

                    case R.id.hotspot_pwd_set_container:
                        showEditDialog(false);
                        break;

                    case R.id.hotspot_pwd_switch:
                        // 开启或关闭热点加密
                        WifiConfiguration apCfg = hotspotManager.getWifiConfiguration();
                        // A CheckBox has already toggled when its click listener runs, so
                        // isChecked is the new state: checked passes true to buildConfiguration
                        // and unchecked passes false, both with the current name and password.
                        if (passwordSwitch.isChecked()) {
                            hotspotManager.updateConfiguration(hotspotManager.buildConfiguration(apCfg, true, hotspotName, password));
                        } else {
                            hotspotManager.updateConfiguration(hotspotManager.buildConfiguration(apCfg, false, hotspotName, password));
                        }
                        // Only a running hotspot is turned off and on again; a stopped one is left
                        // off.
                        if (hotspotManager.isHotspotEnabled()) {
                            hotspotManager.setHotspotEnabled(false);
                            hotspotManager.setHotspotEnabled(true);
                        }
                        break;

                    case R.id.hotspot_switch:
                        // 打开或关闭热点
                        if (hotspotManager.isHotspotEnabled()) {
                            hotspotManager.setHotspotEnabled(false);
                            headerDescView.setText(defaultDescText);
                        } else {
                            // 打开热点
                            UbcEventReporter.onEventNotifyToggle(passwordSwitch.isChecked());
                            hotspotManager.setHotspotEnabled(true);
                            //记录已打开过热点
                            PreferenceUtils.putPreference(WMApplication.getInstance(),
                                    "first_enable_ap",
                                    false);
                            List<HotspotClientScanResult> clients = hotspotManager.getClients();
                            headerDescView.setText(connectedDevicesLabel + (clients == null ? 0 : clients.size()));
                        }
                        break;

                    default:
                        break;
                }
            } else if (id == R.id.hotspot_guide_ok) {
                // Persisted so the next visit inflates the plain layout; in this visit the mask is
                // hidden and later clicks reach the switch above.
                guided = true;
                //设置为设置页已引导
                PreferenceUtils.putPreference(getApplicationContext(),
                        "is_hotspot_setting_guided", guided);
                if (guideMask != null) {
                    if (guideMask.getVisibility() == View.VISIBLE) {
                        guideMask.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 显示获取图片的对话框
     */
    private void showHeaderImageDialog() {
        // Reuses a dialog already in the FragmentManager under this tag, so a second tap does not
        // stack another one. The title is set only on a newly built dialog, and show runs only
        // when the dialog is not already added.
        DebugLog.start();

        headerDialog = (GetImageDialog) getFragmentManager().findFragmentByTag("change_header_image_dialog");

        if (headerDialog == null) {
            headerDialog = new GetImageDialog();
            String title = WMApplication.getInstance().getResources().getString(R.string.dlg_hotspot_set_photo);
            headerDialog.setTitle(title);
        }

        if (headerDialog != null && !headerDialog.isAdded()) {
            headerDialog.show(getFragmentManager(), "change_header_image_dialog");
        }

        DebugLog.stop();
    }

    /**
     * 显示編輯对话框
     */
    private void showEditDialog(final boolean isName) {
        // One dialog edits either the name, when isName is true, or the password, and the text
        // from getPassword is used for both. Null or empty input changes nothing, as does a null
        // WifiConfiguration or HotspotConfig. Otherwise the field, the views, the SSID or
        // preSharedKey and the HotspotConfig are updated, the configuration is applied, and a
        // running hotspot is restarted.
        final HotspotSetDialog dialog = new HotspotSetDialog(HotspotActivity.this);
        dialog.setLeftButton(getString(R.string.common_cancel), new BaseDialog.ButtonClickListener() {
            @Override
            public void onClick2(View v) {

            }
        });

        dialog.setRightButton(getString(R.string.common_ok), new BaseDialog.ButtonClickListener() {
            @Override
            public void onClick2(View v) {
                String newText = dialog.getPassword();
                if (!CommonUtils.isNullOrEmpty(newText)) {
                    WifiConfiguration apCfg = hotspotManager.getWifiConfiguration();
                    HotspotConfig config = hotspotManager.getConfig();
                    if (apCfg != null && config != null) {
                        if (isName) {
                            hotspotName = newText;
                            hotspotNameView.setText(hotspotName);
                            headerNameView.setText(hotspotName);
                            apCfg.SSID = hotspotName;
                            config.ssid = hotspotName;
                        } else {
                            password = newText;
                            passwordView.setText(password);
                            apCfg.preSharedKey = password;
                            config.password = password;
                        }
                        hotspotManager.updateConfiguration(apCfg);
                        if (hotspotManager.isHotspotEnabled()) {
                            hotspotManager.setHotspotEnabled(false);
                            hotspotManager.setHotspotEnabled(true);
                        }
                    }
                }
            }
        });
        // The dialog opens prefilled with the current value, and its switcher is hidden in both
        // modes.
        if (isName) {
            dialog.setTitle(getString(R.string.dlg_set_hotspot_name_title));
            dialog.setPasswordText(hotspotName, isName);
            dialog.setSwitcherVisibility(View.GONE);
        } else {
            dialog.setTitle(getString(R.string.dlg_set_hostpot_password_title));
            dialog.setPasswordText(password, isName);
            dialog.setSwitcherVisibility(View.GONE);
        }
        dialog.setBottomDividerVisible(true);
        dialog.show();
    }

    /**
     * Shows a loading dialog, then uploads the picked file, adding the hotspot's BSSID only when
     * the config has a non-empty one. The path is stored in pendingImagePath before the task
     * starts so the success callback can load the bitmap. The task is kept in uploadRequest so
     * onDestroy can cancel it.
     */
    @Override
    public void onImageSelected(String path, String fileName) {
        String title = getResources().getString(R.string.dlg_upload_image_tip);
        LoadingDialogManager.getInstance().showLoading(getFragmentManager(), title);

        ImageUploadData data = new ImageUploadData();

        // 只有bssid不为空时，才设置bssid的值
        String bssid = hotspotManager.getConfig().bssid;
        if (null != bssid && !TextUtils.isEmpty(bssid)) {
            data.setBssid(bssid);
        }

        data.setImageName(fileName);
        data.setPath(path);

        DebugLog.i("hotspot", "path = " + path);

        pendingImagePath = path;

        UploadCallback callback = new UploadCallback();
        // Each selection gets its own task, so the upload carries this image's data.
        uploadRequest = new ImageUploadTask(callback, data);

        uploadRequest.setTimeout(uploadQuality);
        uploadRequest.execute();
    }

    /**
     * Both callbacks dismiss the loading dialog first. A result code of 0 counts as success: the
     * returned id becomes the header id, and the bitmap from pendingImagePath fills both image
     * views. A null result or any other code shows the failure toast.
     */
    private class UploadCallback implements HttpCallback<ImageUploadResult> {

        @Override
        public void onSuccess(ImageUploadResult result) {
            LoadingDialogManager.getInstance().dismissLoading();

            if (null == result) {
                DebugLog.i("HotspotActivity", "Upload image response: NULL");
                ToastUtils.showShortToast(WMApplication.getInstance()
                        .getResources().getString(R.string.toast_hospot_set_avatar_fail));
            } else {
                DebugLog.i("HotspotActivity", "Upload image response: " + result.toString());
                if (0 == result.getCode()) {
                    WifiController.getInstance().getHotspotManager().setHeaderId(result.data.id);
                    hotspotManager.setHeaderBitmap(pendingImagePath);
                    headerPhoto.setLocalImageBitmap(hotspotManager.headerBitmap);
                    photoView.setLocalImageBitmap(hotspotManager.headerBitmap);
                    DebugLog.i("HotspotActivity", "上传头像成功-id:" + result.data.id);
                } else {
                    ToastUtils.showShortToast(WMApplication.getInstance().getResources().getString(R.string.toast_hospot_set_avatar_fail));
                    DebugLog.e("HotspotActivity", "onResult:上传头像失败！！！");
                }
            }
        }

        @Override
        public void onError(HttpCallback.ErrorType errorType) {
            // Any error type shows the network-error toast rather than the avatar-failure one.
            LoadingDialogManager.getInstance().dismissLoading();
            ToastUtils.showShortToast(WMApplication.getInstance().getResources().getString(R.string.toast_network_error));
            DebugLog.i("HotspotActivity", "onError:设置头像失败！！！");
        }
    }

    /**
     * Shows the same failure toast as a rejected upload.
     */
    @Override
    public void onImageError() {
        ToastUtils.showShortToast(WMApplication.getInstance()
                .getResources()
                .getString(R.string.toast_hospot_set_avatar_fail));
    }

    /**
     * Cancelling the picker leaves everything as it is.
     */
    @Override
    public void onImageCancelled() {

    }

    /**
     * Connection and Wi-Fi state changes need no action here; onNetworkChanged handles refreshes.
     */
    @Override
    public void onConnectionChanged(int connected, WifiInfo wifiInfo) {
    }

    @Override
    public void onWifiStateChanged(int state) {
    }

    /**
     * Any other state value leaves the switch unchanged.
     */
    @Override
    public void onWifiApStateChanged(int state) {
        // 13/12: 已开启/开启中，11/10: 已关闭/关闭中
        if (state == 13 || state == 12) {
            if (hotspotSwitch != null) {
                hotspotSwitch.setChecked(true);
            }
        } else if (state == 11 || state == 10) {
            if (hotspotSwitch != null) {
                hotspotSwitch.setChecked(false);
            }
        }
    }

    /**
     * Updates the count text as the client list changes, counting a null list as zero.
     */
    @Override
    public void onClientsUpdated(List<HotspotClientScanResult> clients) {
        headerDescView.setText(connectedDevicesLabel + (clients == null ? 0 : clients.size()));
    }

    /**
     * Runs the whole refresh again, including its securityType check and another addListener call.
     */
    @Override
    public void onNetworkChanged() {
        //当网络改变时，刷新热点信息状态
        refreshHotspotInfo();
    }
}
