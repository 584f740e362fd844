/*
 * Stores time-limited material entries from a network config in a database table and serves, per
 * numeric type, the one whose window contains the last reload time. updateFromConfig replaces the
 * whole table, re-reads it into an in-memory map and then notifies registered listeners. Since the
 * map is filtered only at reload, an entry that starts or ends later isn't reflected until the
 * next reload. Splash entries also have their images fetched into Volley's image cache ahead of
 * use.
 */
package com.leo.wifi.business;

import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.Business;
import com.leo.wifi.dao.BusinessDao;
import com.leo.wifi.network.protocol.data.BusinessConfig;
import com.leo.wifi.network.protocol.data.ConfigResult;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BusinessManager {

    private static volatile BusinessManager instance;

    private BusinessDao businessDao;

    /**
     * Type number to active entry; SparseArray keeps int keys unboxed.
     */
    private SparseArray<Business> businessMap;

    /**
     * Created lazily as a synchronized list by the first addListener.
     */
    private List<BusinessUpdateListener> listeners;

    public static BusinessManager getInstance() {
        if (instance == null) {
            synchronized (BusinessManager.class) {
                if (instance == null) {
                    instance = new BusinessManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the map at once so getBusiness works before any config update; DatabaseManager's
     * session must be usable when this runs.
     */
    public BusinessManager() {
        businessDao = DatabaseManager.getInstance().getDaoSession().getBusinessDao();
        reloadBusinessMap();
    }

    public void updateFromConfig(ConfigResult configResult) {
        try {
            // The table is wiped only when a materials block is present; a category missing from
            // it then has no rows, so its old entries are gone. If any step throws, the error is
            // logged and neither the reload nor the notification happens.
            if (configResult != null && configResult.data != null && configResult.data.materials != null) {
                businessDao.deleteAll();
                if (configResult.data.materials.pull_to_refresh_loading != null) {
                    saveRefreshLoadingConfigs(configResult.data.materials.pull_to_refresh_loading);
                }
                if (configResult.data.materials.connected_banner_bg != null) {
                    saveBannerConfigs(configResult.data.materials.connected_banner_bg);
                }
                if (configResult.data.materials.splash_bg != null) {
                    saveSplashConfigs(configResult.data.materials.splash_bg);
                }
                if (configResult.data.materials.pull_to_refresh_finish != null) {
                    saveRefreshFinishConfigs(configResult.data.materials.pull_to_refresh_finish);
                }
                reloadBusinessMap();
                notifyListeners();
            }
        } catch (Exception e) {
            DebugLog.error("Business", e.getMessage());
        }
    }

    private void saveRefreshLoadingConfigs(List<BusinessConfig> refreshLoadingConfig) {
        saveConfigs(refreshLoadingConfig, 3);
    }

    private void saveSplashConfigs(List<BusinessConfig> splashConfig) {
        saveConfigs(splashConfig, 1);
    }

    private void saveBannerConfigs(List<BusinessConfig> bannerConfig) {
        saveConfigs(bannerConfig, 2);
    }

    private void saveRefreshFinishConfigs(List<BusinessConfig> refreshFinishConfig) {
        saveConfigs(refreshFinishConfig, 4);
    }

    /**
     * type is the number saveConfigs stored: 1 splash, 2 banner, 3 refresh loading, 4 refresh
     * finish; returns null when none is active.
     */
    public Business getBusiness(int type) {
        if (businessMap != null) {
            return businessMap.get(type);
        }
        return null;
    }

    /**
     * Start is inclusive and end exclusive: for start 1000 and end 2000, now 1000 is kept and now
     * 2000 is dropped. When several active entries share a type, the last one loadAll returns
     * wins.
     */
    private void reloadBusinessMap() {
        if (businessMap == null) {
            businessMap = new SparseArray<Business>();
        } else {
            businessMap.clear();
        }
        List<Business> businesses = businessDao.loadAll();
        DebugLog.log("Business", "initBusinessData " + businesses.toString());
        long now = System.currentTimeMillis();
        for (Business business : businesses) {
            if (now >= business.getStartTime() && now < business.getEndTime()) {
                businessMap.put(business.getType(), business);
            }
        }
    }

    /**
     * Keeps configs whose end date is still ahead, including ones not yet started, which become
     * active at a later reload; the URL fills both url and storePath, and all rows go in one
     * transaction.
     */
    private void saveConfigs(List<BusinessConfig> configs, int type) {
        if (configs != null) {
            List<Business> list = new LinkedList<Business>();
            long now = System.currentTimeMillis();
            for (BusinessConfig config : configs) {
                if (now < config.getEndDate()) {
                    final String storePath = config.getUrl();
                    Business business = new Business();
                    business.setStartTime(config.getStartDate());
                    business.setEndTime(config.getEndDate());
                    business.setType(type);
                    business.setUrl(config.getUrl());
                    business.setStorePath(storePath);
                    list.add(business);
                    // 开屏图片提前缓存
                    if (type == 1) {
                        // Volley's ImageLoader must be called on the main thread; isCached with 0,
                        // 0 checks the unscaled entry, and the empty listener means the fetch only
                        // fills the cache.
                        WMApplication.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!WMApplication.getInstance().imageLoader.isCached(storePath, 0, 0)) {
                                    WMApplication.getInstance().imageLoader.get(storePath, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {

                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {

                                        }
                                    }, 0, 0);
                                }
                            }
                        });
                    }
                }
            }
            businessDao.insertInTx(list);
        }
    }

    /**
     * Listeners run on the thread that called updateFromConfig, in registration order.
     */
    private void notifyListeners() {
        DebugLog.mark();
        if (listeners != null) {
            for (BusinessUpdateListener listener : listeners) {
                listener.onBusinessChanged();
            }
        }
    }

    /**
     * A listener already present, by equals, is not added twice.
     */
    public void addListener(BusinessUpdateListener listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<BusinessUpdateListener>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BusinessUpdateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface BusinessUpdateListener {
        void onBusinessChanged();
    }
}
