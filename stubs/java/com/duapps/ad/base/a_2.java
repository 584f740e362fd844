/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.base;

import android.content.Context;

/** SDK init with the configuration JSON (renamed). */
public class a_2 {
    public static void a(Context context, String configJson) {
        PidConfig.getInstance(context).load(configJson == null ? "" : configJson);
    }
}
