/*
 * Events BaseNativeAdLoader sends per slot: load failure, prepared without container, click or
 * fallback click, shown in container, released and dismissed.
 */
package com.leo.advertisement.nativead;

import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;

public interface NativeAdListener {

    void onAdFailed(AdSlot entity);

    void onAdPrepared(AdSlot entity, AdResult result);

    void onAdRendered(AdSlot entity, AdResult result);

    void onAdShown(AdSlot entity, ViewGroup viewGroup);

    void onAdReleased(AdSlot entity);

    void onAdDismissed(AdSlot entity);

}
