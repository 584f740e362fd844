/*
 * Engine for an offer wall. init loads a bundled JSON config on a background thread and passes the
 * text to the external call a_2.a on the main thread. openOfferWall starts the wall's activity,
 * and runOfferWallTask starts an external task, both with the same fixed number.
 */
package com.leo.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duapps.ad.offerwall.ui.OfferWallAct;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

public class OfferWallEngine extends AdEngine {

    @Override
    public void init() {

        // The asset is read off the main thread; only the handoff of the resulting text runs on
        // the main thread.
        MainThreads.runInBackground(new Runnable() {
            @Override
            public void run() {

                final String newConfigStr = readDefaultConfig(appContext);

                MainThreads.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        com.duapps.ad.base.a_2.a(appContext, newConfigStr);
                    }
                });
            }
        });
    }

    /**
     * Returns the whole asset as text decoded with the platform default charset. On an IOException
     * it logs and returns whatever bytes were read, possibly an empty string.
     */
    private String readDefaultConfig(Context context) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(context.getAssets().open("baidu_ad_default_config.json"));
            byte[] str = new byte[4096];
            int n;
            // Copies in chunks of up to 4096 bytes until read reports end of stream.
            while ((n = bufferedInputStream.read(str)) > 0) {
                byteArrayOutputStream.write(str, 0, n);
            }
            return byteArrayOutputStream.toString();
        } catch (IOException e) {
            Logger.error("native ad", "IOException :" + e.getMessage());
        } finally {
            // Runs on both the success and failure paths, so the asset stream is closed either
            // way.
            com.nostra13.universalimageloader.utils.IoUtils.closeSilently((Closeable) bufferedInputStream);
        }
        return byteArrayOutputStream.toString();
    }

    @Override
    public void loadAd(Context context, AdSlot adSlot, AdEngineListener adListener) {


    }

    @Override
    public void bindAd(View clickableView, AdSlot adSlot, AdResult adResult) {

    }

    @Override
    public void onAdFailed(AdSlot adSlot, AdResult adResult) {

    }

    public void openOfferWall(Context context) {

        Intent i = new Intent(context, OfferWallAct.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pid", 137934);
        i.putExtras(bundle);

        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    public void runOfferWallTask() {

        // Passes the app context and the same number used by openOfferWall.
        new com.duapps.ad.d.b_2(appContext, 137934, 10).a();
    }
}
