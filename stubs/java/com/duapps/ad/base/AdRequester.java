/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

/** Answers on the main looper: count ads made for the slot, or a failure for a slot id <= 0. */
public class AdRequester {
    private static AdRequester instance;

    public static synchronized AdRequester getInstance(Context context) {
        if (instance == null) {
            instance = new AdRequester();
        }
        return instance;
    }

    public void requestAds(final int sid, final int page, final RequestCallback<AdModel> callback, final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                if (sid <= 0) {
                    callback.onFail(1001, "no fill for sid " + sid);
                    return;
                }
                AdModel model = new AdModel();
                for (int i = 0; i < count; i++) {
                    model.list.add(AdData.fill(sid, (page - 1) * count + i, 2));
                }
                callback.onSuccess(200, model);
            }
        });
    }
}
