/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.base;

import android.content.Context;

import com.duapps.ad.entity.AdData;

import java.util.ArrayList;
import java.util.List;

/** Records the ads submitted for checking. */
public class AntiSpamPlatform {
    private static AntiSpamPlatform instance;
    public final List<AdData> submitted = new ArrayList<AdData>();

    public static synchronized AntiSpamPlatform getInstance(Context context) {
        if (instance == null) {
            instance = new AntiSpamPlatform();
        }
        return instance;
    }

    public synchronized void submit(List<AdData> list) {
        submitted.addAll(list);
    }
}
