/*
 * Shared helper of the ad-network stand-ins in stubs/java (com.facebook.ads, com.google.android.gms.ads,
 * com.mopub.nativeads, com.flurry.android, com.inmobi, com.appnext, net.pubnative, com.mobpower,
 * com.cloudtech). Not part of any real SDK. A stand-in makes its fill from the request: text named
 * after the network and the placement, and images the stub server serves (stubs/server/AdRoute.java,
 * host api.ads.example). A placement id that is empty, "0", or contains "nofill" gets the network's
 * no-fill error instead. Answers arrive on the main looper, as the SDKs deliver them.
 */
package adstub;

import android.os.Handler;
import android.os.Looper;

import java.net.URLEncoder;

public final class AdStub {
    public static final String IMAGE_HOST = "http://api.ads.example";

    private AdStub() {
    }

    public static boolean fails(String placement) {
        return placement == null || placement.isEmpty() || placement.equals("0")
                || placement.toLowerCase().contains("nofill");
    }

    public static String title(String network, String placement) {
        return network + " ad " + placement;
    }

    public static String body(String network, String placement) {
        return "Sponsored by " + network + " for " + placement;
    }

    public static String cta() {
        return "Install";
    }

    /** kind: icon or cover. */
    public static String image(String network, String placement, String kind) {
        String p;
        try {
            p = URLEncoder.encode(placement == null ? "" : placement, "UTF-8");
        } catch (Exception e) {
            p = "";
        }
        return IMAGE_HOST + "/creative/" + network + "/" + kind + ".png?unit=" + p;
    }

    public static String packageName(String network, String placement) {
        return "com.example." + network + ".p" + Math.abs((placement == null ? "" : placement).hashCode());
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
