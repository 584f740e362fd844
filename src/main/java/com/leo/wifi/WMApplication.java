/*
 * Application subclass that sets up multidex and keeps a static instance. Only in the process
 * named "com.leo.wifi" does it build the image loaders, run AppBootstrap and register an ad
 * broadcast receiver. It also offers a lazily created main-thread Handler for posting Runnables,
 * and two weakly referenced activity lists, started and resumed, that lifecycle code adds to and
 * removes from.
 */
package com.leo.wifi;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.leo.wifi.ad.CustomAdEventReceiver;
import com.leo.wifi.bootstrp.AppBootstrap;
import com.leo.wifi.toolbox.cache.DiskCacheHelper;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WMApplication extends MultiDexApplication {

	/**
	 * Volley image loader backed by a cache built from getCacheDir(); it stays null in other
	 * processes.
	 */
	public static ImageLoader imageLoader;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the process check, so getInstance works in every process of the app.
		instance = this;

		DebugLog.markStart();
		// Other processes skip this setup, leaving imageLoader and both activity lists null, so
		// the activity methods below need the main process.
		if (!TextUtils.isEmpty(Utility.getCurrentProcessName())
				&& Utility.getCurrentProcessName().equals("com.leo.wifi")) {

			startedActivities = new ArrayList<WeakReference<Activity>>();
			resumedActivities = new ArrayList<WeakReference<Activity>>();
			imageLoader = new ImageLoader(RequestManager.getRequestQueue(),
					DiskCacheHelper.createImageCache(getCacheDir()));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
			AppBootstrap.init();

			registerAdReceiver();
		}
		DebugLog.markEnd();
	}

	public static WMApplication getInstance() {
		return instance;
	}

	private static WMApplication instance = null;

	private Handler mainHandler;

	public void postToMainThread(Runnable r) {
		if (mainHandler == null) {
			mainHandler = new Handler(instance.getMainLooper());
		} else {
			// Removing pending copies of the same Runnable first means a repeated post leaves
			// exactly one copy queued on this handler.
			mainHandler.removeCallbacks(r);
		}
		mainHandler.post(r);
	}

	public void postToMainThreadDelayed(Runnable r, int delay) {
		if (mainHandler == null) {
			mainHandler = new Handler(instance.getMainLooper());
		} else {
			mainHandler.removeCallbacks(r);
		}
		// The delay is in milliseconds.
		mainHandler.postDelayed(r, delay);
	}

	public void removeFromMainThread(Runnable r) {
		if (mainHandler != null) {
			mainHandler.removeCallbacks(r);
		}
	}

	private static List<WeakReference<Activity>> startedActivities;
	private static List<WeakReference<Activity>> resumedActivities;

	public synchronized void addStartedActivity(Activity a) {
		// Scans for the activity by identity. Cleared references met before a match are pruned,
		// and a match returns without adding a duplicate.
		for (Iterator<WeakReference<Activity>> it = startedActivities
				.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			if (activity != null && activity == a) {
				return;
			}

			if (activity == null) {
				// remove garbage activity
				it.remove();
			}
		}
		startedActivities.add(new WeakReference<Activity>(a));
	}

	public synchronized void removeStartedActivity(Activity a) {
		for (Iterator<WeakReference<Activity>> it = startedActivities
				.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			// Drops the given activity and every cleared reference in one pass.
			if (activity == null || activity == a) {
				it.remove();
			}
		}
	}

	public synchronized void finishStartedActivities() {
		for (Iterator<WeakReference<Activity>> it = startedActivities
				.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			if (activity != null) {
				activity.finish();
			}
			// Every entry is removed, so the list is empty afterward, including entries whose
			// activities were already collected.
			it.remove();
		}
	}

	public synchronized void addResumedActivity(Activity a) {
		for (Iterator<WeakReference<Activity>> it = resumedActivities
				.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			if (activity != null && activity == a) {
				return;
			}

			if (activity == null) {
				// remove garbage activity
				it.remove();
			}
		}
		resumedActivities.add(new WeakReference<Activity>(a));
	}

	public synchronized void removeResumedActivity(Activity a) {
		for (Iterator<WeakReference<Activity>> it = resumedActivities
				.iterator(); it.hasNext();) {
			Activity activity = it.next().get();
			if (activity == null || activity == a) {
				it.remove();
			}
		}
	}

	public boolean hasResumedActivity() {
		for (Iterator<WeakReference<Activity>> it = resumedActivities
				.iterator(); it.hasNext();) {
			// Cleared references are skipped here, not pruned, so only a live activity returns
			// true.
			Activity activity = it.next().get();
			if (activity != null) {
				return true;
			}
		}

		return false;
	}

	private void registerAdReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.leo.wifi.ad.ACTION_NATIVE_AD_PRELOAD");
		// Routes broadcasts with this action to a new CustomAdEventReceiver.
		registerReceiver(new CustomAdEventReceiver(), filter);
	}
}
