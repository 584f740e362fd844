/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.entity.common;

import android.content.Context;

import com.duapps.ad.AdCallback;

public abstract class AdManagerBase {
    protected Context context;
    protected int sid;
    protected long interval;
    protected boolean loading;
    protected boolean loadFailed;
    protected boolean requested;
    protected int type;
    protected AdCallback adListener;
    protected long lastRefreshTime;

    public AdManagerBase(Context context, int slotId, long interval) {
        this.context = context;
        this.sid = slotId;
        this.interval = interval;
    }

    public abstract Object getCacheData();

    public abstract int getCacheCount();

    public void refresh(boolean force) {
        lastRefreshTime = System.currentTimeMillis();
    }
}
