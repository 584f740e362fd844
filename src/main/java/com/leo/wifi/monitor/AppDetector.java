package com.leo.wifi.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.detector.AppDetectorConfig;
import com.leo.wifi.toolbox.detector.AppLaunchListener;
import com.leo.wifi.toolbox.detector.BaseAppDetector;
import com.leo.wifi.toolbox.detector.LegacyAppDetector;
import com.leo.wifi.toolbox.detector.LollipopAppDetector;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.DeviceUtils;

import java.util.List;

public class AppDetector implements AppLaunchListener {

	private volatile static AppDetector mInstance;
	private Context mContext;
	private String launchedPackage = "";
	private String launchedClass = "";
	private String lastPackage;
	private Runnable detectRunnable;
	private HandlerThread detectThread;
	private Handler detectHandler;

	public static AppDetector getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AppDetector.class) {
				if (mInstance == null) {
					mInstance = new AppDetector(context.getApplicationContext());
				}
			}
		}
		return mInstance;
	}

	private AppDetector(Context context) {
		mContext = context;
		final BaseAppDetector detector = createDetector();
		detector.setListener(this);
		detectRunnable = new Runnable() {
			@Override
			public void run() {
				detector.run();
				detectHandler.postDelayed(detectRunnable, detector.intervalMillis);
			}
		};
		detectThread = new HandlerThread("app-detector");
		detectThread.start();
		detectHandler = new Handler(detectThread.getLooper());
		AppDetectorConfig.init();
	}

	private void setLaunched(String componentPackageName, String className) {
		launchedPackage = componentPackageName;
		launchedClass = className;
	}

	/**
	 * 当前用户正在使用的APP应用包名
	 */
	public String getForegroundPackage() {
		String foregroundPackage = "";

		if (DeviceUtils.canGetRunningTasks()) {
			ActivityManager am = (ActivityManager) WMApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
			if (runningTaskInfos.size() > 0) {
				ComponentName runningTopActivity = runningTaskInfos.get(0).topActivity;
				foregroundPackage = runningTopActivity.getPackageName();
			}
		} else {
			foregroundPackage = launchedPackage;
		}

		return foregroundPackage;
	}

	@Override
	public void onAppLaunch(String packageName, String className, String intent) {
		DebugLog.log("AppDetector", "handleAppLaunch pkg = " + packageName);
		if (!TextUtils.isEmpty(packageName) && className != null && !packageName.equals("android")) {
			setLaunched(packageName, className);
		}

	}

	@Override
	public void onPackageChanged(String componentPackageName) {
		if ("what ever.".equals(componentPackageName) || ("com.lenovo.coverapp.simpletime2").equals(componentPackageName)) {
			return;
		}

		if (mContext.getPackageName().equals(componentPackageName)) {
			return;
		}

		lastPackage = componentPackageName;
	}

	public void startDetect() {
		DebugLog.traceBegin();

		if (!DeviceUtils.canGetRunningTasks()) {
			detectHandler.removeCallbacks(detectRunnable);
			detectHandler.post(detectRunnable);
		}

		DebugLog.traceEnd();
	}

	public void stopDetect() {
		DebugLog.traceBegin();

		if (!DeviceUtils.canGetRunningTasks()) {
			detectHandler.removeCallbacks(detectRunnable);
		}
		DebugLog.traceEnd();
	}

	public BaseAppDetector createDetector() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUtils.hasManyRunningProcesses()) {
			return new LollipopAppDetector(mContext, 3000L);
		}
		return new LegacyAppDetector(mContext, 3000L);
	}
}
