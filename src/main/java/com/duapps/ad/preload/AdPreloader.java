/*
 * Builds an ad preloader for one pid on top of the shared loader that PreloadManager keeps for
 * that pid, and relays the loader's results to a listener the caller sets. The constructor gets or
 * creates the loader, attaches a forwarding listener and checks the pid against PidConfig once.
 * load() starts the loader only if that check passed. Instances built with the same pid share one
 * loader object.
 */
package com.duapps.ad.preload;

import android.content.Context;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.base.PidConfig;
import com.duapps.ad.entity.common.AdItem;
import com.duapps.ad.preload.loader.Loader;
import com.duapps.ad.preload.loader.PreloadManager;

import java.util.List;

/**
 * 广告数据加载器
 */
public class AdPreloader {
    /**
     * Reads callback each time a result arrives, so setListener works whether it is called before
     * or after load(), and results arriving while callback is null are dropped.
     */
    private class ForwardingListener implements PreloadListener {
        @Override
        public void onError(AdError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public void onAdsLoaded(List<AdItem> ads) {
            if (callback != null) {
                callback.onAdsLoaded(ads);
            }
        }

    }

    private Context context;
    private int pid;
    private PreloadManager cacheManager;
    private Loader loader;
    private ForwardingListener forwardingListener = new ForwardingListener();
    private PreloadListener callback;
    private static PreloadListener emptyListener = new PreloadListener() {
        @Override
        public void onError(AdError error) {
        }

        @Override
        public void onAdsLoaded(List<AdItem> ads) {
        }
    };
    /**
     * Computed once in the constructor, so later changes to PidConfig do not affect an existing
     * instance.
     */
    private boolean pidValid;

    public AdPreloader(Context context, int pid, int marketSid) {
        this.context = context;
        this.pid = pid;
        cacheManager = PreloadManager.getInstance(context.getApplicationContext());
        loader = cacheManager.getLoader(pid, marketSid);
        // The forwarding listener goes onto the shared loader, so another AdPreloader built later
        // for the same pid also sets its own listener on this same object.
        loader.setListener(forwardingListener);
        pidValid = PidConfig.getInstance(context).containsPid(pid);

    if (!pidValid) {
		Log.e("DAP","DAP Pid:" +this.pid + "cannot found in List configuration json file");
	}	
    }

    public void setListener(PreloadListener listener) {
        this.callback = listener;
    }

    /**
     * 开启加载
     */
    public void load() {
		// An unknown pid never starts the loader, so neither listener method is called for it.
		if (!pidValid) {
			Log.e("DAP", "DAP Pid:" + this.pid + "cannot found in List configuration json file");
		} else {
			loader.start();
		}
    }
}
