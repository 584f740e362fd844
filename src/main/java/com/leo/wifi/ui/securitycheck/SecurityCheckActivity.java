/*
 * Runs the Wi-Fi security check screen. On creation it resets the busy view, which refills the
 * step rows and starts a scan when an access point is connected, and it requests an ad. When the
 * busy view reports its final state, the listener fades the busy view out, fades in one of three
 * outcome views and recolours the title bar to match. The busy animation follows resume and pause,
 * and on destroy the ad is recycled and the listener is cleared.
 */
package com.leo.wifi.ui.securitycheck;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.leo.advertisement.AdSlot;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.wifi.R;
import com.leo.wifi.ad.loader.SecurityCheckAdLoader;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.securitycheck.view.ProgressBusyView;
import com.leo.wifi.ui.securitycheck.view.ProgressDoneView;
import com.leo.wifi.ui.securitycheck.view.ProgressFailView;
import com.leo.wifi.ui.securitycheck.view.ProgressNetworkFailView;
import com.leo.wifi.ui.securitycheck.view.ResultListener;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;

/**
 * 安全检测界面
 */
public class SecurityCheckActivity extends BaseActivity {

    private TitleBar titleBar;
    ProgressBusyView busyView;
    ProgressDoneView doneView;
    ProgressNetworkFailView networkFailView;
    ProgressFailView failView;
    /**
     * Set in loadAd and dropped in releaseAd; showAd reads it between those two points.
     */
    private BaseNativeAdLoader adManager;
    private AdSlot adItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_detector);
        ApConnection currentAp = WifiController.getInstance().getCurrentAp();
        if (currentAp != null) {
        }

        initViews();
        loadAd();
    }

    private void loadAd() {
        // A new loader is made for each screen; an ad is requested only when the loader reports it
        // is available, otherwise adItem stays null.
        adManager = new SecurityCheckAdLoader();
        if (adManager.isAvailable()) {
            adItem = adManager.loadAd();
        }
    }

    private void releaseAd() {
        // Recycles only when an ad was actually requested; with no ad item the loader reference is
        // kept.
        if (adManager != null && adItem != null) {
            adManager.recycleAd(adItem);
            adManager = null;
        }
    }

    private void showAd() {
        ViewGroup adContainer = doneView.getAdContainer();
        // The done view is the only ad host; nothing is attached when it has no container or the
        // loader does not report the ad ready.
        if (adContainer != null && adManager.isReady(adItem)) {
            adManager.attachContainer(adItem, adContainer);
        }
    }

    private void initViews() {
        initTitleBar();

        busyView = (ProgressBusyView) findViewById(R.id.view_busy);
        // Called before the listener is set; the final callback is posted with a delay, so the
        // listener is in place before it can fire.
        busyView.reset();
        busyView.setBusyListener(new ResultListener() {
            @Override
            public void onResult(int state) {
                // Marked for every outcome, before the state is examined.
                WifiSecurityCheckManager.getInstance().markSecurityCheckDone();
                // State 0, passed: the ad is attached before the done view animates in, so it
                // appears with the page.
                if (state == 0) {
                    busyView.stopAnim();
                    busyView.animate().alpha(0).start();
                    showAd();
                    doneView.playAnimation();

                    // The title bar is blanked and then faded back in with the outcome's colour,
                    // so the colour change is not abrupt.
                    titleBar.setAlpha(0);
                    titleBar.animate().alpha(1).start();
                    titleBar.setBackgroundResource(R.color.wifi_singal_level_4_color);
                } else if (state == 1) {
                    busyView.stopAnim();
                    busyView.animate().alpha(0).start();
                    networkFailView.animate().alpha(1).start();
                    titleBar.setAlpha(0);
                    titleBar.animate().alpha(1).start();
                    titleBar.setBackgroundResource(R.color.security_detector_warn_bg);
                } else if (state == 2) {
                    failView.setActions(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApConnection ap = WifiController.getInstance().getCurrentAp();
                            if (ap != null) {
                                ap.disconnect();
                            }
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApConnection ap = WifiController.getInstance().getCurrentAp();
                            if (ap != null) {
                                ap.ignoreRisk();
                            }
                            finish();
                        }
                    });

                    busyView.stopAnim();
                    busyView.animate().alpha(0).start();
                    failView.animate().alpha(1).start();
                    titleBar.setAlpha(0);
                    titleBar.animate().alpha(1).start();
                    titleBar.setBackgroundResource(R.color.security_detector_warn_bg);
                }
            }
        });
        // These are looked up after the listener is created, which works because the listener
        // reads them only when it runs later.
        doneView = (ProgressDoneView) findViewById(R.id.view_done);
        networkFailView = (ProgressNetworkFailView) findViewById(R.id.view_fail_network);
        failView = (ProgressFailView) findViewById(R.id.view_fail);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GIF runs only while the screen is in the foreground; onPause stops it.
        busyView.startAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        busyView.stopAnim();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener means a result still queued after destroy finds it null and does
        // nothing, instead of animating views of a finished activity.
        releaseAd();
        busyView.setBusyListener(null);
        super.onDestroy();
    }

}
