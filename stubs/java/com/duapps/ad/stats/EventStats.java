/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Records show and click reports as "show:sid:placement" / "click:sid:placement". */
public class EventStats {
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void reportShow(Context context, int sid, String placementId) {
        events.add("show:" + sid + ":" + placementId);
    }

    public static synchronized void reportClick(Context context, int sid, String placementId) {
        events.add("click:" + sid + ":" + placementId);
    }
}
