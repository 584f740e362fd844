/*
 * Describes where an ad goes. AdEngine uses the slot id and keySet for event reporting,
 * AdCacheManager2 uses the position as a cache key, and AdCacheManager2 also checks nativeAd for
 * validity.
 */
package com.leo.advertisement;

import com.leo.platformlib.business.request.engine.MNativeAd;

public class AdSlot {

    public String id;

    public int position;
    public String unitId;

    public MNativeAd nativeAd;

    public AdEventKeys.KeySetBase keySet;

    @Override
    public String toString() {
        return "[unitId: " + unitId + " , adpos: " + position + "]";
    }

    public static class AdSlotBuilder {
        private int position;

        public AdSlotBuilder withPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * Only position is set; id, unitId, nativeAd and keySet stay null, so a built slot reports
         * no events until they are filled.
         */
        public AdSlot build() {
            AdSlot adSlot = new AdSlot();
            adSlot.position = position;
            return adSlot;
        }
    }
}
