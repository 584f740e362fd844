/*
 * Implements every NativeAdListener method as an empty body, so callers can extend it and override
 * only the events they care about; all arguments are ignored.
 */
package com.leo.advertisement.nativead;

import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;

public class NativeAdListenerAdapter implements NativeAdListener {

    @Override
    public void onAdFailed(AdSlot slot) {

    }

    @Override
    public void onAdPrepared(AdSlot slot, AdResult result) {

    }

    @Override
    public void onAdRendered(AdSlot slot, AdResult result) {

    }

    @Override
    public void onAdShown(AdSlot slot, ViewGroup viewGroup) {

    }

    @Override
    public void onAdReleased(AdSlot slot) {

    }

    @Override
    public void onAdDismissed(AdSlot slot) {

    }

}
