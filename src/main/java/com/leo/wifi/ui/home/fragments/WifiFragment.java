/*
 * Runs the home screen's WiFi switch and keeps it in step with WiFi and hotspot state, together
 * with the views owned by HomeViewController. WiFi state events from ConnectionManager and taps on
 * the switch become numbered messages on one Handler, so WiFi state steps reach the views on that
 * handler's thread in the order they were posted. The field wifiState records the last step
 * handled and decides when the follow-up check polls for scan results. The fragment also spins the
 * app-wall icon for five seconds on each resume, shows a mask while the sliding menu is open, and
 * passes business updates on to the controller.
 */
package com.leo.wifi.ui.home.fragments;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.leo.commonadimpl.appwall.AppWallLauncher;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.business.BusinessManager;
import com.leo.wifi.bootstrp.AppBootstrap;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.dialog.TextDialog;
import com.leo.wifi.ui.guide.BaseFragment;
import com.leo.wifi.ui.home.HomeViewController;
import com.leo.wifi.ui.widget.TitleBar;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

public class WifiFragment extends BaseFragment implements View.OnClickListener, SlidingMenu.OnCloseListener,
		SlidingMenu.OnOpenListener, BusinessManager.BusinessUpdateListener, ConnectionManager.ConnectionListener {

	private static final String			TAG					= "WifiFragment";

	private TitleBar					titleBar;

	private CheckBox					wifiSwitch;

	private HomeViewController			homeViewController;

	private FrameLayout					maskView;

	private ImageView					appwallImage;

	/**
	 * Last step handled by the message handlers: 2 on enable start, 3 on enabled, 0 on disable
	 * start, 1 on disabled; onWifiEnabled and checkWifiState read it as a guard.
	 */
	private int							wifiState;

	/**
	 * Holds all queued and delayed work, including the 200 ms scan poll and the stop of the icon
	 * animation five seconds after resume.
	 */
	private Handler						handler;

	public static WifiFragment newInstance() {
		WifiFragment fragment = new WifiFragment();
		// A retained fragment keeps the same object, with its fields, when the activity is
		// recreated.
		fragment.setRetainInstance(true);
		Bundle bundle = new Bundle();
		bundle.putInt("resId", R.layout.fragment_wifi);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected void initUI(View root) {

		initHandlerAndListeners();

		titleBar = (TitleBar) root.findViewById(R.id.titlebar);
		maskView = (FrameLayout) root.findViewById(R.id.mask);
		homeViewController = new HomeViewController(getActivity());
		homeViewController.bindStubs(root);

		// WiFi on/off switch
		wifiSwitch = titleBar.getSwitch();

		wifiSwitch.setOnClickListener(this);
		// Checked when the reported state is 3 or 2, the same test used on resume and after WiFi
		// is disabled or found enabled.
		wifiSwitch.setChecked(WifiUtils.getWifiState() == 3 || WifiUtils.getWifiState() == 2);

		appwallImage = titleBar.getAppwallImage();

		appwallImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //  Add UBC
                UbcEventReporter.reportAppwallClick();
                AppWallLauncher.open(getActivity());
                AppUtils.addAppWallShortcut(getActivity());
            }
        });

		AppWallLauncher.prefetch();
	}

	private void initHandlerAndListeners() {
		// The no-argument Handler binds to the looper of the thread running initUI, so each on*
		// step below runs on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				DebugLog.log(TAG, "handleMessage(), msg = " + msg.what);

				// 11: enable start, 12: disable start, 13: enabled, 14: disabled,
				// 15: check state, 16: stop appwall icon animation
				switch (msg.what) {
				case 11:
					onWifiEnableStart();
					break;
				case 12:
					onWifiDisableStart();
					break;
				case 13:
					onWifiEnabled();
					break;
				case 14:
					onWifiDisabled();
					break;
				case 15:
					checkWifiState();
					break;
				case 16:
					stopAppwallIconAnimation();
					break;

				default:
					break;
				}
			}

		};

		// Registered only after handler is assigned, because onWifiStateChanged posts to handler
		// without a null check.
		BusinessManager.getInstance().addListener(this);

		ConnectionManager.getInstance().addListener(this);

		AppBootstrap.init();
	}

	@Override
	protected void updateUI() {

	}

	@Override
	public void onResume() {
		super.onResume();

		if (homeViewController != null) {
			homeViewController.onResume();
		}
		// Synced again here because WiFi may have changed while the fragment was paused.
		wifiSwitch.setChecked(WifiUtils.getWifiState() == 3 || WifiUtils.getWifiState() == 2);

		startAppwallIconAnimation();

		// stop the appwall icon animation after 5 seconds
		handler.sendEmptyMessageDelayed(16, 5000L);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (homeViewController != null) {
			homeViewController.onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		stopAppwallIconAnimation();

		if (handler != null) {
			// Drops the pending stop message; the animation is already cleared above, and the next
			// onResume posts a new one.
			handler.removeMessages(16);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		ConnectionManager.getInstance().removeListener(this);

		BusinessManager.getInstance().removeListener(this);

		// Clears every queued step, including a pending 15 that could otherwise post itself again
		// every 200 ms after destruction.
		removeAllMessages();

		if (homeViewController != null) {
			homeViewController.releaseViews();
		}
	}

	private void removeAllMessages() {

		if (handler != null) {
			handler.removeMessages(11);
			handler.removeMessages(12);
			handler.removeMessages(13);
			handler.removeMessages(14);
			handler.removeMessages(15);
			handler.removeMessages(16);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == wifiSwitch && wifiSwitch.isEnabled()) {
			// A CheckBox toggles itself before it calls its click listener, so this undoes that
			// toggle; the shown state then follows the WiFi messages instead of the tap.
			wifiSwitch.setChecked(!wifiSwitch.isChecked());

			// With the hotspot on, the user must confirm in a dialog whose OK button calls
			// tryEnableWifi; otherwise the switch acts at once.
			if (WifiController.getInstance().getHotspotManager().isHotspotEnabled()) {
				wifiSwitch.setEnabled(false);

				showCloseHotspotDialog();

				wifiSwitch.setEnabled(true);
			} else {
				tryEnableWifi();
			}

            if (wifiSwitch.isChecked()) {
                UbcEventReporter.reportWifiSwitchOn();
            } else {
                UbcEventReporter.reportWifiSwitchOff();
            }
		}
	}

	private void tryEnableWifi() {

		// Acts as a toggle: at state 3 it turns WiFi off asynchronously and posts 12 from the
		// callback; otherwise it calls enableWifi(true) and, only if that returns true, locks the
		// switch and posts 11.
		if (WifiUtils.getWifiState() == 3) {
			DebugLog.log("asynEnableWifi", "start");

			wifiSwitch.setEnabled(false);
			WifiUtils.enableWifiAsync(false, new Runnable() {

				@Override
				public void run() {
					DebugLog.log("asynEnableWifi", "callback");
					// Removing before sending keeps at most one copy of the message queued when a
					// callback and a state event arrive close together.
					handler.removeMessages(12);
					handler.sendEmptyMessage(12);
				}
			});
		} else {
			if (WifiUtils.enableWifi(true)) {
				wifiSwitch.setEnabled(false);

				if (handler != null) {
					handler.removeMessages(11);
					handler.sendEmptyMessage(11);
				}
			}
		}

	}

	private void onWifiEnableStart() {
		DebugLog.log("asynEnableWifi", "handleWifiEnableStart");

		// The switch stays locked until checkWifiState runs after WiFi is enabled, or until WiFi is
		// reported disabled.
		wifiSwitch.setEnabled(false);

		// wifiState is set even when homeViewController is null; only the view switch and the
		// checkmark depend on it.
		wifiState = 2;
		if (homeViewController != null) {
			homeViewController.switchViewByState(2);
			wifiSwitch.setChecked(true);
		}
	}

	private void onWifiEnabled() {
		DebugLog.log("asynEnableWifi", "handleWifiEnabled");
		// Only the first 13 after another state starts the scan check, so repeated enabled events
		// do nothing, and removing 15 first keeps a single check queued.
		if (wifiState != 3) {
			wifiState = 3;
			if (homeViewController != null && handler != null) {
				handler.removeMessages(15);
				handler.sendEmptyMessage(15);
			}
		}
	}

	private void onWifiDisableStart() {
		DebugLog.log("asynEnableWifi", "handleWifiDisableStart");

		wifiState = 0;
		homeViewController.switchViewByState(0);
		wifiSwitch.setChecked(false);
	}

	private void onWifiDisabled() {
		wifiState = 1;
		DebugLog.log("asynEnableWifi", "handleWifiDisabled");

		homeViewController.switchViewByState(1);
		wifiSwitch.setChecked(WifiUtils.getWifiState() == 3 || WifiUtils.getWifiState() == 2);

		// Unlocks the switch that tryEnableWifi or onWifiEnableStart locked.
		wifiSwitch.setEnabled(true);
	}

	private void checkWifiState() {
		DebugLog.log("asynEnableWifi", "checkWifiState");
		WifiManager wm = (WifiManager) homeViewController.getContext().getSystemService(Context.WIFI_SERVICE);
		// View 3 is shown only when scan results already exist and isWifiEnabled2 agrees; for
		// example, right after enabling an empty list leads to the else branch, which retries
		// every 200 ms.
		if ((wm.getScanResults() != null && wm.getScanResults().size() > 0 && WifiUtils.isWifiEnabled2())) {
			homeViewController.switchViewByState(3);

			wifiSwitch.setChecked(WifiUtils.getWifiState() == 3 || WifiUtils.getWifiState() == 2);

			wifiSwitch.setEnabled(true);
		} else {
			// no scan results yet: the switch stays usable, and the poll goes on while WiFi stays enabled
			wifiSwitch.setEnabled(true);
			if (wifiState == 3 && WifiUtils.isWifiEnabled2()) {
				handler.sendEmptyMessageDelayed(15, 200L);
			}
		}
	}

	@Override
	public void onConnectionChanged(int connectState, WifiInfo wifiInfo) {

	}

	@Override
	public void onWifiStateChanged(int event) {
		DebugLog.log(TAG, "event = " + event);

		// Maps events to messages: 0 to 12, 1 to 14, 3 to 13, and 2 to 11 and then, running on
		// into case 3, also 13; each send first removes any queued copy.
		switch (event) {
		case 0:
			handler.removeMessages(12);
			handler.sendEmptyMessage(12);

			break;
		case 1:
			handler.removeMessages(14);
			handler.sendEmptyMessage(14);

			break;
		case 2:
			handler.removeMessages(11);
			handler.sendEmptyMessage(11);
		case 3:
			handler.removeMessages(13);
			handler.sendEmptyMessage(13);
			break;
		default:
			// no handle.
			break;
		}

	}

	@Override
	public void onWifiApStateChanged(int wifiApState) {
		// States 13 and 11 both switch the controller to view -1; any other hotspot state leaves
		// the views as they are.
		if (wifiApState == 13) {
			homeViewController.switchViewByState(-1);
		} else if (wifiApState == 11) {
			homeViewController.switchViewByState(-1);
		}
	}

	private void showCloseHotspotDialog() {
		String content = getResources().getString(R.string.dlg_open_wifi_close_hotspot);
		String ok_btn = getResources().getString(R.string.common_ok);
		String cancel_btn = getResources().getString(R.string.common_cancel);

		TextDialog dlg = new TextDialog(getActivity());

		dlg.setDialogTitle(getResources().getString(R.string.dlg_open_wifi_warning_title));

		// Only the OK button has a listener, so only that path goes on to tryEnableWifi.
		dlg.setLeftButton(cancel_btn, null);

		dlg.setRightButton(ok_btn, new BaseDialog.ButtonClickListener() {

			@Override
			public void onClick2(View v) {

				tryEnableWifi();
			}
		});

		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setMessageText(content);

		dlg.show();
	}

	@Override
	public void onOpen() {
		//  Add UBC
		UbcEventReporter.reportMenuOpen();

		// Brought to the front before it is shown, so it covers its sibling views while the menu
		// is open.
		maskView.bringToFront();
		maskView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClose() {
		maskView.setVisibility(View.GONE);
	}

	@Override
	public void onBusinessChanged() {
		DebugLog.traceBegin();
		homeViewController.updateBusiness();
		DebugLog.traceEnd();
	}

	private void startAppwallIconAnimation() {
		if (appwallImage.getVisibility() == View.VISIBLE) {
			Animation roundRotate = AnimationUtils.loadAnimation(WMApplication.getInstance(),
					R.anim.appwall_icon_round_rotate);
			// A linear interpolator keeps the rotation speed constant and replaces any
			// interpolator set in the animation resource.
			roundRotate.setInterpolator(new LinearInterpolator());
			appwallImage.startAnimation(roundRotate);
		}
	}

	private void stopAppwallIconAnimation() {
		// Only a visible icon is cleared, the same check that startAppwallIconAnimation uses.
		if (appwallImage.getVisibility() == View.VISIBLE) {
			appwallImage.clearAnimation();
		}
	}

}
