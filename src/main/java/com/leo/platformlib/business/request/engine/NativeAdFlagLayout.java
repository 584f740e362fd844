package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container an ad layout reserves for the network's ad-choices flag. */
public class NativeAdFlagLayout extends FrameLayout {
    public NativeAdFlagLayout(Context context) {
        super(context);
    }

    public NativeAdFlagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
