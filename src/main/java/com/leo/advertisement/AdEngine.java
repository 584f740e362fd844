/*
 * Base class for ad engines. Subclasses supply init, loadAd, bindAd and onAdFailed, and may
 * override the rendering hooks, onAdReady and getEngineName, which by default do nothing or return
 * a fixed name. The report methods turn a slot into event ids and send them through
 * AdEventReporter together with a reason. Each event goes out under up to two ids: the slot id
 * with a one-digit suffix, and the matching key from the slot's keySet, each sent only when that
 * part is present.
 */
package com.leo.advertisement;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;

import java.util.List;
import java.util.Map;

public abstract class AdEngine {

    public abstract void init();

    public abstract void loadAd(Context context, AdSlot adSlot, AdEngineListener adListener);

    public void renderAd(View rootView, ViewGroup viewGroup, AdSlot adSlot, AdResult adResult) {

    }

    public void renderAdComponents(View rootView, Map<NativeAdViewComponent, View> adViewComponentMap, List<NativeAdViewComponent> ignoreComponents, AdSlot adSlot, AdResult adResult) {

    }

    /**
     * Taken from AppContext when the engine object is created.
     */
    protected Context appContext = AppContext.get();

    /**
     * Empty here; subclasses fill it with int keys, as SdkAdEngine does.
     */
    protected SparseArray<String> eventNames = new SparseArray<String>();

    public abstract void bindAd(View clickableView, AdSlot adSlot, AdResult adResult);

    public abstract void onAdFailed(AdSlot adSlot, AdResult adResult);

    public void onAdReady(AdSlot adSlot, AdResult adResult) {
    }

    protected String getEngineName() {
        return "AdEngine";
    }

    /**
     * Ignores the slot and returns the engine name, which serves as the reason for fill failures.
     */
    private String engineNameFor(AdSlot adSlot) {
        return getEngineName();
    }

    /**
     * adSlot must not be null, since its fields are read directly. The suffixes are 1 for request,
     * 2 fill, 3 impression, 4 fill failed and 6 click, so slot id "x9" reports a request as "x91".
     */
    protected void reportRequest(AdSlot adSlot, String reason) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "1";
            Logger.debug("native ad", "ad event request id=" + event_id + ", des=" + reason);
            AdEventReporter.report(event_id, reason);
        }

        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.requestKey();

            Logger.debug("native ad", "ad event request id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }
    }

    protected void reportFill(AdSlot adSlot, String reason) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "2";

            Logger.debug("native ad", "ad event fill id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }

        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.fillKey();

            Logger.debug("native ad", "ad event fill id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }
    }

    /**
     * Unlike reportFillFailure, this uses the engine name as the reason and skips an empty keySet
     * id.
     */
    protected void reportFillFailed(AdSlot adSlot) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "4";
            String reason = engineNameFor(adSlot);

            Logger.debug("native ad", "ad event fill failed id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }

        // 对于相应的库, 没设置keySet的, 对应的事件不进行上报
        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.fillFailedKey();

            if (!TextUtils.isEmpty(event_id)) {
                String reason = engineNameFor(adSlot);

                Logger.debug("native ad", "ad event fill failed id=" + event_id + ", des=" + reason);

                AdEventReporter.report(event_id, reason);
            }
        }
    }

    /**
     * Uses the same suffix 4 as reportFillFailed but takes the caller's reason, and sends the
     * keySet id even when it is empty.
     */
    protected void reportFillFailure(AdSlot adSlot, String reason) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "4";

            Logger.debug("native ad", "ad event fill failed id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }

        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.fillFailedKey();

            Logger.debug("native ad", "ad event fill failed id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }
    }

    protected void reportImpression(AdSlot adSlot, String reason) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "3";

            Logger.debug("native ad", "ad event imp id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }

        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.impressionKey();

            // Empty keySet ids are skipped for impressions, as in reportFillFailed.
            if (!TextUtils.isEmpty(event_id)) {
                Logger.debug("native ad", "ad event imp id=" + event_id + ", des=" + reason);

                AdEventReporter.report(event_id, reason);
            }
        }
    }

    protected void reportClick(AdSlot adSlot, String reason) {

        if (!TextUtils.isEmpty(adSlot.id)) {
            String event_id = adSlot.id + "6";

            Logger.debug("native ad", "ad event click id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }

        if (adSlot.keySet != null) {
            String event_id = adSlot.keySet.clickKey();

            Logger.debug("native ad", "ad event click id=" + event_id + ", des=" + reason);

            AdEventReporter.report(event_id, reason);
        }
    }

    /**
     * Callback for loadAd. The error side receives an AdContent rather than the slot.
     */
    public interface AdEngineListener {
        void onAdSuccess(AdSlot adSlot, AdResult adResult);

        void onAdError(AdContent adContent, String errorMessage);
    }
}
