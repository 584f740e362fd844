/*
 * Picks and shows one of three lazily inflated home screens (Wi-Fi list, default, hotspot) from a
 * wifi state number and the hotspot flag. The state travels as a StateHolder in
 * ViewParams.showData. resetCurrentView maps it to a view id, showView inflates that view's stub
 * on first use, and switchView hides the old view and shows the new one. currentView is the shared
 * state that pause, resume and refresh calls forward to. bindStubs must run before any switch,
 * because it finds the stubs and makes the first choice.
 */
package com.leo.wifi.ui.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ExceptionUtils;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

public class HomeViewController {
    private Activity activity;
    private ViewStub wifiListStub;
    private ViewStub hotspotStub;
    private ViewStub defaultStub;
    /**
     * The view last shown, null until the first switch; pause, resume and Wi-Fi list refresh go
     * only to it.
     */
    private HomeView currentView;
    private HomeView wifiListView;
    private HomeView hotspotView;
    private HomeView defaultView;

    /**
     * Carries the wanted state inside ViewParams.showData; the chosen view receives the same
     * holder in show or update.
     */
    public class StateHolder {
        public int state;
    }

    public HomeViewController(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return this.activity;
    }

    /**
     * Passing -1 makes the first choice follow the live wifi state rather than a given one.
     */
    public void bindStubs(View container) {
        wifiListStub = (ViewStub) container.findViewById(R.id.home_wifi_list_stub);
        defaultStub = (ViewStub) container.findViewById(R.id.home_default_stub);
        hotspotStub = (ViewStub) container.findViewById(R.id.home_hotspot_stub);
        resetCurrentView(createTransition(-1));
    }

    /**
     * The animation flags stay false and hideData stays null unless the caller sets them.
     */
    public HomeView.ViewParams createTransition(int state) {
        HomeView.ViewParams params = new HomeView.ViewParams();
        StateHolder holder = new StateHolder();
        params.showData = holder;
        holder.state = state;
        return params;
    }

    public void resetCurrentView(HomeView.ViewParams params) {
        DebugLog.traceBegin();
        int state = ((StateHolder) params.showData).state;
        // A negative state means the current wifi state is read
        if (state < 0) {
            state = WifiUtils.getWifiState();
        }
        DebugLog.log("asynEnableWifi", "resetCurrentView state = " + state);
        // Example: state 3 shows the Wi-Fi list and 2 the default view. For any other value the
        // hotspot view wins if the hotspot is on; otherwise 0 or 1 show the default view, and a
        // value such as 4 changes nothing.
        if (state == 3) {
            showView(R.id.home_wifi_list, params);
        } else if (state == 2) {
            showView(R.id.home_default, params);
        } else {
            boolean isWorkingMode = WifiController.getInstance().getHotspotManager().isHotspotEnabled();
            if (isWorkingMode) {
                showView(R.id.home_hotspot, params);
            } else if ((state == 1) || (state == 0)) {
                showView(R.id.home_default, params);
            }
        }
    }

    public void switchViewByState(int state) {
        resetCurrentView(createTransition(state));
    }

    /**
     * Each stub is inflated only while its cached field is null, and later calls reuse the result;
     * a ViewStub removes itself when inflated and cannot be inflated a second time.
     */
    public void showView(int viewId, HomeView.ViewParams params) {
        HomeView view = null;
        switch (viewId) {
            case R.id.home_default:
                if (defaultView == null) {
                    defaultView = ((DefaultHomeView) defaultStub.inflate());
                    defaultView.setViewController(this);
                }
                view = defaultView;
                break;
            case R.id.home_hotspot:
                if (hotspotView == null) {
                    hotspotView = ((HomeHotSpotView) hotspotStub.inflate());
                    hotspotView.setViewController(this);
                }
                view = hotspotView;
                break;
            case R.id.home_wifi_list:
                if (wifiListView == null) {
                    wifiListView = ((HomeWifiView) wifiListStub.inflate());
                    wifiListView.setViewController(this);
                }
                view = wifiListView;
                break;
            default:
                // An unknown id leaves view null, so the switchView call below changes nothing.
                ExceptionUtils.checkParameterFound(Integer.valueOf(viewId));
                break;
        }
        switchView(view, params);
    }

    /**
     * Showing the view that is already current calls update instead of hide and show. Otherwise
     * the old view is hidden using the hide fields before the new one is shown using the show
     * fields.
     */
    private void switchView(HomeView view, HomeView.ViewParams params) {
        if (view != null) {
            if (currentView == view) {
                currentView.update(params.showAnimated, params.showData);
            } else {
                if (currentView != null) {
                    currentView.hide(params.hideAnimated, params.hideData);
                }
                view.show(params.showAnimated, params.showData);
                currentView = view;
            }
        }
    }

    public void onPause() {
        if (currentView != null) {
            currentView.onPause();
        }
    }

    public void onResume() {
        if (currentView != null) {
            currentView.onResume();
        }
    }

    public void refreshWifiList() {
        if ((currentView != null) && ((currentView instanceof HomeWifiView))) {
            ((HomeWifiView) currentView).refreshWifiList();
        }
    }

    /** New business (banner) configs: the Wi-Fi list is drawn again. */
    public void updateBusiness() {
        refreshWifiList();
    }

    /**
     * Each inflated view is released and its cached reference dropped.
     */
    public void releaseViews() {
        if (wifiListView != null) {
            wifiListView.release();
            wifiListView = null;
        }
        if (hotspotView != null) {
            hotspotView.release();
            hotspotView = null;
        }
        if (defaultView != null) {
            defaultView.release();
            defaultView = null;
        }
    }
}
