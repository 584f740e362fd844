/*
 * Gives NativeAdRenderer the checking-result layout that SecurityCheckAdLoader uses to render the
 * security-result ad.
 */
package com.leo.wifi.ad.securityresult;

import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.wifi.R;

public class SecurityResultAdLayout extends NativeAdRenderer {

    @Override
    protected int getAdContentLayoutResourceId2() {
        return R.layout.ad_layout_checking_result_common;
    }
}
