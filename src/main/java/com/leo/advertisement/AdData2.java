/*
 * Pairs an ad's slot with the result that filled it.
 */
package com.leo.advertisement;

public class AdData2 {
    public AdSlot slot;
    public AdResult result;

    public AdData2(AdSlot adSlot, AdResult adResult) {
        this.slot = adSlot;
        this.result = adResult;
    }
}
