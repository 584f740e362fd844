/*
 * Process-wide singleton that keeps one Loader per pid in a SparseArray. getInstance uses
 * double-checked locking and stores the first caller's application context. getLoader creates a
 * DelegatingLoader the first time a pid is requested and returns that same object afterwards.
 */
package com.duapps.ad.preload.loader;

import android.content.Context;
import android.util.SparseArray;

/**
 * 广告数据预加载器缓存管理
 */
public class PreloadManager {

    private static PreloadManager instance;

    /**
     * 广告数据预加载器
     */
    private SparseArray<Loader> loaders = new SparseArray<Loader>();

    private Context context;

    private PreloadManager(Context context) {
        this.context = context;
    }

    public static PreloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    // Contexts passed on later calls are ignored once the instance exists.
                    instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 根据广告位id 获取对应广告数据加载器
     */
    public Loader getLoader(int pid, int marketSid) {
        Loader loader;
        synchronized (loaders) {
            // Example: getLoader(5, 100) followed by getLoader(5, 200) returns the loader built
            // with marketSid 100; the second marketSid is not used.
            if (loaders.indexOfKey(pid) >= 0) {
                loader = loaders.get(pid);
            } else {
                loader = new DelegatingLoader(context, pid, marketSid);
                loaders.put(pid, loader);
            }
        }
        return loader;
    }
}
