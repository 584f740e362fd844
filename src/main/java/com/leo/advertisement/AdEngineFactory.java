/*
 * Creates each engine once, calls its init, and keeps it in a static map so later lookups return
 * the same instance.
 */
package com.leo.advertisement;

import android.util.SparseArray;

public class AdEngineFactory {

    private static SparseArray<AdEngine> engines = new SparseArray<AdEngine>();

    public static AdEngine getEngine(int adType) {

        // The native engine is stored and looked up under key 1, and init runs before the engine
        // is cached.
        AdEngine adEngine = engines.get(1);
        if (adEngine == null) {
            adEngine = new NativeAdEngine();
            adEngine.init();
            engines.put(1, adEngine);
        }

        return adEngine;
    }

    /**
     * Creates and starts the engine for the type (the app start calls this).
     */
    public static void init(int adType) {
        getEngine(adType);
    }

    public static OfferWallEngine getOfferWallEngine() {
        // Key 2 is only ever filled with an OfferWallEngine here, so the cast holds.
        AdEngine adEngine = engines.get(2);
        if (adEngine == null) {
            adEngine = new OfferWallEngine();
            adEngine.init();
            engines.put(2, adEngine);
        }

        return (OfferWallEngine) adEngine;
    }
}
