/*
 * Keeps a bounded, synchronized cache of download-type ads for one slot. refresh() asks
 * AdRequester for ads only when the network is up, no request is in flight and the cache is empty.
 * loadCallback filters the response, wraps as many ads as there are free slots into AdDataItem
 * objects, and updates the loading and loadFailed flags shared with the base class. A local
 * broadcast receiver, registered at construction, removes cached ads whose preparse result is
 * anything but 1. getCachedAds returns a copy of the cache and submits its download-type raw data
 * to AntiSpamPlatform.
 */
package com.duapps.ad.preload.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.duapps.ad.AdCallback;
import com.duapps.ad.base.AdDataFilter;
import com.duapps.ad.base.AdRequester;
import com.duapps.ad.base.AntiSpamPlatform;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.RequestCallback;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdDataItem;
import com.duapps.ad.entity.AdModel;
import com.duapps.ad.entity.common.AdItem;
import com.duapps.ad.entity.common.AdManagerBase;
import com.duapps.ad.stats.FillStats;
import com.duapps.ad.util.system.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 下载广告管理类
 */
public class DownloadAdsManager extends AdManagerBase {

    //广告数据缓存
    private List<AdItem> cache = Collections.synchronizedList(new ArrayList<AdItem>());

    //最大缓存数量
    private int maxCacheSize;

    /**
     * Goes through getCachedAds, so every call also submits the cached type-2 data to
     * AntiSpamPlatform.
     */
    @Override
    public Object getCacheData() {
        return getCachedAds();
    }

    /**
     * 获取广告数据的回调
     */
    RequestCallback<AdModel> loadCallback = new RequestCallback<AdModel>() {
        // refresh also sets loading after requestAds returns; either path marks a request as in
        // flight.
        @Override
        public void onStart() {
            LogHelper.debug("DownloadAdsManager", "start load cache data--");
            loading = true;
        }

        @Override
        public void onSuccess(int status, AdModel item) {
            // A non-200 status or a null model only clears loading; loadFailed stays as it was and
            // no no-fill is reported.
            if (status == 200 && item != null) {
                List<AdData> list = AdDataFilter.filter(context, filterValid(item.list));
                synchronized (cache) {
                    // An empty list after both filters counts as no fill; loading is cleared here
                    // because the return skips the reset below.
                    if (list.size() <= 0) {
                        FillStats.reportNoFill(context, sid);
                        loadFailed = true;
                        loading = false;
                        return;
                    }

                    // Example: maxCacheSize 10 with 3 cached gives 7 free slots; a list of 9 adds
                    // at most the first 7. With a full cache vacantSize is 0 and nothing is added.
                    int vacantSize = maxCacheSize - getCacheCount();
                    int addItemSize = list.size() > vacantSize ? vacantSize : list.size();
                    for (int i = 0; i < addItemSize; i++) {
                        AdData data = list.get(i);
                        // Entries rejected here still use up one of the addItemSize places, so
                        // fewer than vacantSize ads may be added.
                        if (data != null && data.isValid()) {
                            AdItem ad = new AdDataItem(context, list.get(i), null, "");
                            cache.add(ad);
                        }
                    }
                    LogHelper.debug("DownloadAdsManager", "store data into cache list -- list.size = " + cache.size());
                }
                loading = false;
            } else {
                loading = false;
            }
        }

        @Override
        public void onFail(int code, String error) {
            // Sets loadFailed, which refresh clears again before the next request.
            loadFailed = true;
            loading = false;
            LogHelper.debug("DownloadAdsManager", "fail to get cache -" + error);
        }
    };

    /**
     * 预加载广告解析结果广播 监听，以便移除缓存池中解析失败的广告
     */
    private BroadcastReceiver preparseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_notify_preparse_cache_result".equals(intent.getAction())) {
                // A missing ad_id gives -1. A missing parse_result_type gives 0, which is not 1,
                // so a matching cached ad is then removed.
                long adId = intent.getLongExtra("ad_id", -1l);
                int parseResultType = intent.getIntExtra("parse_result_type", 0);
                AdData ad;
                // Iterating a synchronizedList requires holding its lock by hand; without it a
                // concurrent add from loadCallback could break the iteration.
                synchronized (cache) {
                    if (cache.size() > 0) {
                        Iterator<AdItem> itr = cache.iterator();
                        while (itr.hasNext()) {
                            // The cast relies on the cache being filled only by loadCallback,
                            // which adds AdDataItem objects built from AdData.
                            ad = (AdData) itr.next().getRawData();
                            if (ad != null && ad.id == adId && parseResultType != 1) {
                                // Removing through the iterator lets matching ads be dropped
                                // during the loop without a ConcurrentModificationException.
                                itr.remove();
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Registers the receiver before any refresh, so parse results for ads cached later are still
     * handled.
     */
    public DownloadAdsManager(Context context, int slotId, long interval, int size, AdCallback l) {
        super(context, slotId, interval);
        setCacheSize(size);
        adListener = l;
        type = 2;
     
        //注册广播
        registerReceiver();
    }

    public DownloadAdsManager(Context context, int slotId, long interval, int size) {
        this(context, slotId, interval, size, null);
    }

    /**
     * 设置缓存最大数量，最大为10
     */
    private void setCacheSize(int size) {
        // Example: 0 or -3 gives 10, 15 gives 10, and 4 gives 4.
        maxCacheSize = size > 10 || size <= 0 ? 10 : size;
    }

    @Override
    public void refresh(boolean force) {
        // The base refresh runs even when the checks below return early.
        super.refresh(force);
        // 如果没网、正在加载，以及本地已有缓存时，不做刷新
        if (!SystemUtils.isNetworkAvailable(context)) {
            LogHelper.info("DownloadAdsManager", "network error" + " && sid = " + sid);
            return;
        } else if (loading) {
            return;
        } else if (getCacheCount() > 0) {
            LogHelper.info("DownloadAdsManager", "Do not need to load");
            return;
        }
        // 填充广告位，预加载策略
        loadFailed = false;
        AdRequester.getInstance(context).requestAds(Integer.valueOf(sid), 1, loadCallback, 10);
        loading = true;
        requested = true;
    }

    /**
     * 过滤有效的广告数据
     */
    private List<AdData> filterValid(List<AdData> list) {
        List<AdData> _list = new ArrayList<AdData>();
        for (AdData ad : list) {
            if (!SystemUtils.isInstalled(context, ad.packageName) && ad.isValid()) {
                _list.add(ad);
            }
        }
        return _list;
    }

    @Override
    public int getCacheCount() {
        synchronized (cache) {
            return cache.size();
        }
    }

    /**
     * 获取所有预加载的广告并上报
     */
    public List<AdItem> getCachedAds() {
        List<AdItem> list = new ArrayList<AdItem>();
        synchronized (cache) {
            AdItem ad;
            AdData data;
            List<AdData> cacheData = new ArrayList<AdData>();
            for (AdItem item : cache) {
                ad = item;
                data = (AdData) ad.getRawData();
                if (data != null && (data.type == 2)) {
                    cacheData.add(data);
                }
                if (ad != null) {
                    list.add(ad);
                }
            }
            // AntiSpamPlatform is only called when at least one cached ad has raw data of type 2.
            if (cacheData.size() > 0) {
                AntiSpamPlatform antiSpamPlatform = AntiSpamPlatform.getInstance(context);
                antiSpamPlatform.submit(cacheData);
            }
        }
        return list;
    }

    /**
     * Registration errors are ignored; without the receiver, ads that fail preparse stay cached
     * until removed some other way.
     */
    private void registerReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(preparseReceiver, new
                    IntentFilter("action_notify_preparse_cache_result"));
        } catch (Exception e) {
            //ignore
        }
    }

}
