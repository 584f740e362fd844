/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.preload.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdDataItem;
import com.duapps.ad.entity.common.AdItem;
import com.duapps.ad.preload.PreloadListener;

import java.util.ArrayList;
import java.util.List;

/** The SDK's loader for one pid: answers on the main looper with ads made for the pid (no fill for pid <= 0). */
public class DefaultLoader implements Loader {
    private final Context context;
    private final int pid;
    private final int marketSid;
    private PreloadListener listener;

    public DefaultLoader(Context context, int pid, int marketSid) {
        this.context = context;
        this.pid = pid;
        this.marketSid = marketSid;
    }

    @Override
    public void setListener(PreloadListener l) {
        listener = l;
    }

    @Override
    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PreloadListener l = listener;
                if (l == null) {
                    return;
                }
                if (pid <= 0) {
                    l.onError(AdError.NO_FILL_ERROR);
                    return;
                }
                List<AdItem> ads = new ArrayList<AdItem>();
                for (int i = 0; i < 3; i++) {
                    ads.add(new AdDataItem(context, AdData.fill(pid, i, 1), null, "dl"));
                }
                l.onAdsLoaded(ads);
            }
        });
    }
}
