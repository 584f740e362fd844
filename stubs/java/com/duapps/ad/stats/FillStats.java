/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Records the no-fill reports. */
public class FillStats {
    public static final List<Integer> noFills = new ArrayList<Integer>();

    public static synchronized void reportNoFill(Context context, int sid) {
        noFills.add(sid);
    }
}
