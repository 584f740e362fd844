/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.d;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.offerwall.ui.OfferWallAct;

import java.util.ArrayList;
import java.util.List;

/** Offer-wall preload (renamed): a() fetches count offers for the pid into the wall's store. */
public class b_2 {
    private final Context context;
    private final int pid;
    private final int count;

    public b_2(Context context, int pid, int count) {
        this.context = context;
        this.pid = pid;
        this.count = count;
    }

    public void a() {
        List<AdData> offers = new ArrayList<AdData>();
        for (int i = 0; i < count; i++) {
            offers.add(AdData.fill(pid, i, 3));
        }
        OfferWallAct.store(pid, offers);
        LogHelper.debug("DAP", "offer wall preloaded " + count + " offers for pid " + pid);
    }
}
