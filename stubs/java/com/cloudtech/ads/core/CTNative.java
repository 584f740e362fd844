/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.core;

import android.content.Context;
import android.widget.FrameLayout;

public class CTNative extends FrameLayout {
    String errorsMsg;
    final CTAdEventListener listener;

    public CTNative(Context context, CTAdEventListener listener) {
        super(context);
        this.listener = listener;
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }
}
