package com.leo.wifi.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.leo.wifi.R;
import com.leo.wifi.ui.WifiDetailActivity;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.WifiConnectDialog;
import com.leo.wifi.ui.securitycheck.SecurityCheckActivity;
import com.leo.wifi.ui.signalenhance.SignalEnhanceActivity;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiConfigHelper;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

/**
 * Home view while Wi-Fi is on: the function header (security check, signal boost, speed test,
 * connected devices), the free Wi-Fi card with its dig button and the nearby Wi-Fi card. A row
 * connects to its AP (asking for a password when the AP needs one and none is known); the detail
 * icon opens WifiDetailActivity for that AP.
 */
public class HomeWifiView extends LinearLayout implements HomeView, View.OnClickListener,
        WifiController.WifiListener {

    private HomeViewController controller;
    private WifiListViewHeaderFunction header;
    private WifiListCard freeCard;
    private WifiListCard nearbyCard;

    public HomeWifiView(Context context) {
        super(context);
    }

    public HomeWifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (WifiListViewHeaderFunction) findViewById(R.id.home_wifi_header);
        header.setOnClickListener(this);
        freeCard = (WifiListCard) findViewById(R.id.home_wifi_free_card);
        freeCard.setMode(WifiListCard.MODE_FREE, this);
        freeCard.setLimit(true, 3);
        nearbyCard = (WifiListCard) findViewById(R.id.home_wifi_nearby_card);
        nearbyCard.setMode(WifiListCard.MODE_NEARBY, this);
    }

    public void refreshWifiList() {
        freeCard.updateView();
        nearbyCard.updateView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_security_detector_container) {
            Utility.startActivityByClass(getContext(), SecurityCheckActivity.class);
        } else if (id == R.id.home_singal_enhancer_container) {
            Utility.startActivityByClass(getContext(), SignalEnhanceActivity.class);
        } else if (id == R.id.home_speedtest_container) {
            Utility.startActivityByClass(getContext(), SpeedTestActivity.class);
        } else if (id == R.id.card_button_dig) {
            WifiController.getInstance().digAps(WifiController.getInstance().getNearAps(), true);
        } else if (id == R.id.wifilist_item_detail) {
            openDetail((ApConnection) v.getTag());
        } else if (v.getTag() instanceof WifiListCard.ViewHolder) {
            connect(((WifiListCard.ViewHolder) v.getTag()).network);
        }
    }

    private void openDetail(ApConnection ap) {
        WifiController.getInstance().setPendingAp(ap);
        getContext().startActivity(new Intent(getContext(), WifiDetailActivity.class));
    }

    private void connect(final ApConnection ap) {
        if (ap.isConnected()) {
            openDetail(ap);
            return;
        }
        final String security = WifiConfigHelper.getSecurity(ap.apInfo);
        if (ap.isSaved() || ap.isDug() || "NONE".equals(security)) {
            ap.connect(true);
            return;
        }
        final WifiConnectDialog dialog = new WifiConnectDialog(getContext());
        dialog.setWifiTitle(ap.apInfo.ssid);
        dialog.setLeftButton(getContext().getString(R.string.common_cancel), null);
        dialog.setRightButton(getContext().getString(R.string.common_connect), new BaseDialog.ButtonClickListener() {
            @Override
            public void onClick2(View view) {
                WifiManager wm = WifiController.getInstance().getWifiManager();
                int networkId = WifiUtils.addWifiNetwork(wm, security, dialog.getPassword(), ap.apInfo.ssid);
                if (networkId != -1) {
                    ap.setNetworkId(networkId);
                    ap.connect(true);
                }
            }
        });
        dialog.setPasswordWatcherEnabled(true);
        dialog.show();
    }

    @Override
    public void onApsChanged() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshWifiList();
            }
        });
    }

    @Override
    public void onPosterCount(int count) {
    }

    @Override
    public void onAutoDig(int knownSize, boolean hasChained) {
    }

    @Override
    public void setViewController(HomeViewController controller) {
        this.controller = controller;
    }

    @Override
    public void show(boolean animated, Object showData) {
        setVisibility(VISIBLE);
        WifiController.getInstance().addWifiListener(this);
        header.onShown();
        refreshWifiList();
    }

    @Override
    public void hide(boolean animated, Object hideData) {
        setVisibility(GONE);
        WifiController.getInstance().removeWifiListener(this);
        header.onHidden();
    }

    @Override
    public void update(boolean animated, Object showData) {
        refreshWifiList();
    }

    @Override
    public void onResume() {
        WifiController.getInstance().addWifiListener(this);
        refreshWifiList();
    }

    @Override
    public void onPause() {
        WifiController.getInstance().removeWifiListener(this);
    }

    @Override
    public void release() {
        WifiController.getInstance().removeWifiListener(this);
    }
}
