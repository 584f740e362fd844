/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.entity;

public class AdData {
    public long id;
    public String packageName;
    public int type;
    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public long loadTime;

    /** An ad stays valid for an hour after it was served. */
    public boolean isValid() {
        long age = System.currentTimeMillis() - loadTime;
        return packageName != null && age >= 0 && age < 60 * 60 * 1000L;
    }

    /** Builds the fill for one request: text from the slot, images the stub server serves. */
    public static AdData fill(int sid, int index, int type) {
        AdData d = new AdData();
        d.id = sid * 100L + index;
        d.packageName = "com.example.du.s" + sid + ".a" + index;
        d.type = type;
        d.title = "DU offer " + (index + 1) + " for " + sid;
        d.description = "Sponsored by DU for slot " + sid;
        d.iconUrl = "http://api.ads.example/creative/du/icon.png?unit=" + sid + "-" + index;
        d.imageUrl = "http://api.ads.example/creative/du/cover.png?unit=" + sid + "-" + index;
        d.loadTime = System.currentTimeMillis();
        return d;
    }
}
