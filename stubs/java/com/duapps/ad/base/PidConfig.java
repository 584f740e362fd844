/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** The pids listed in the configuration JSON given to the SDK at init (a_2.a). */
public class PidConfig {
    private static PidConfig instance;
    private final Set<Integer> pids = new HashSet<Integer>();

    public static synchronized PidConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PidConfig();
        }
        return instance;
    }

    synchronized void load(String json) {
        pids.clear();
        try {
            JSONObject root = new JSONObject(json);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                JSONArray arr = root.optJSONArray(keys.next());
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o != null && o.has("pid")) {
                        pids.add(o.optInt("pid"));
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.info("DAP", "bad config: " + e.getMessage());
        }
    }

    public synchronized boolean containsPid(int pid) {
        return pids.contains(pid);
    }
}
