/*
 * Gives NativeAdRenderer the speed-up result layout used by SpeedUpAdProvider.
 */
package com.leo.wifi.ad.speedup;

import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.wifi.R;

public class SpeedUpAdLayout extends NativeAdRenderer {

    @Override
    protected int getAdContentLayoutResourceId2() {
        return R.layout.speedup_progress_done_ad;
    }
}
