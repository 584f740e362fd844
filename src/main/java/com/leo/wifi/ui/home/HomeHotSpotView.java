package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.WifiController;

import java.util.List;

/**
 * Home view while the personal hotspot is on: its name, the number of connected clients (kept
 * current through the hotspot listener) and a button to the hotspot settings.
 */
public class HomeHotSpotView extends LinearLayout implements HomeView, HotspotManager.HotspotListener {

    private TextView nameText;
    private TextView clientsText;

    public HomeHotSpotView(Context context) {
        super(context);
    }

    public HomeHotSpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.home_hotspot_name);
        clientsText = (TextView) findViewById(R.id.home_hotspot_clients);
        findViewById(R.id.home_hotspot_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.startActivityByClass(getContext(), HotspotActivity.class);
            }
        });
    }

    private HotspotManager manager() {
        return WifiController.getInstance().getHotspotManager();
    }

    private void refresh() {
        HotspotManager manager = manager();
        nameText.setText(manager.getConfig() != null ? manager.getConfig().ssid : "");
        List<HotspotClientScanResult> clients = manager.getClients();
        clientsText.setText(getResources().getString(R.string.hotspot_connected_devices)
                + (clients != null ? clients.size() : 0));
    }

    @Override
    public void onClientsUpdated(List<HotspotClientScanResult> clients) {
        post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onNetworkChanged() {
        onClientsUpdated(null);
    }

    @Override
    public void setViewController(HomeViewController controller) {
    }

    @Override
    public void show(boolean animated, Object showData) {
        setVisibility(VISIBLE);
        manager().addListener(this);
        refresh();
    }

    @Override
    public void hide(boolean animated, Object hideData) {
        setVisibility(GONE);
        manager().removeListener(this);
    }

    @Override
    public void update(boolean animated, Object showData) {
        refresh();
    }

    @Override
    public void onResume() {
        manager().addListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        manager().removeListener(this);
    }

    @Override
    public void release() {
        manager().removeListener(this);
    }
}
