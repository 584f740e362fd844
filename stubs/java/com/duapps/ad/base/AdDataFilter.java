/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.util.system.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class AdDataFilter {
    /** Drops ads whose app is already installed. */
    public static List<AdData> filter(Context context, List<AdData> list) {
        List<AdData> out = new ArrayList<AdData>();
        for (AdData d : list) {
            if (!SystemUtils.isInstalled(context, d.packageName)) {
                out.add(d);
            }
        }
        return out;
    }
}
