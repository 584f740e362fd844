/*
 * Maps an ad-source name from configuration to a new engine instance. prepareAdEngines in
 * MNativeAd calls this once per configured source and skips any source for which it returns null.
 */
package com.leo.platformlib.business.request.engine;

import android.text.TextUtils;

import com.leo.platformlib.business.request.engine.admob.AdMobEngine;
import com.leo.platformlib.business.request.engine.appnext.AppNextEngine;
import com.leo.platformlib.business.request.engine.facebook.FacebookEngine;
import com.leo.platformlib.business.request.engine.flurry.FlurryEngine;
import com.leo.platformlib.business.request.engine.inmobi.InMobiEngine;
import com.leo.platformlib.business.request.engine.max.MaxEngine;
import com.leo.platformlib.business.request.engine.mobpower.MobpowerEngine;
import com.leo.platformlib.business.request.engine.mopub.MoPubEngine;
import com.leo.platformlib.business.request.engine.pubnative.PubNativeEngine;
import com.leo.platformlib.business.request.engine.yeahmobi.YeahmobiEngine;

public class EngineFactory {

    /**
     * Matching is exact and case-sensitive against a fixed set of names, and every call builds a
     * new engine. A null or empty name, or any name outside the set, yields null rather than an
     * exception, so callers must check the result.
     */
    public static BaseEngine createEngine(String adSource) {

        BaseEngine engine = null;
        if (!TextUtils.isEmpty(adSource)) {
            if (adSource.equals("facebook")) {
                engine = new FacebookEngine();
            } else if (adSource.equals("max")) {
                engine = new MaxEngine();
            } else if (adSource.equals("yeahmobi")) {
                engine = new YeahmobiEngine();
            } else if (adSource.equals("pubnative")) {
                engine = new PubNativeEngine();
            } else if (adSource.equals("admob")) {
                engine = new AdMobEngine();
            } else if (adSource.equals("inmobi")) {
                engine = new InMobiEngine();
            } else if (adSource.equals("flurry")) {
                engine = new FlurryEngine();
            } else if (adSource.equals("mopub")) {
                engine = new MoPubEngine();
            } else if (adSource.equals("appnext")) {
                engine = new AppNextEngine();
            } else if (adSource.equals("mobpower")) {
                engine = new MobpowerEngine();
            }
        }

        // Still null here when no branch matched.
        return engine;
    }
}
