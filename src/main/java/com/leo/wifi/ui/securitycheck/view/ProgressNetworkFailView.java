/*
 * Network failure page with no logic of its own; the hosting screen only fades it in when the scan
 * reports an error.
 */
package com.leo.wifi.ui.securitycheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgressNetworkFailView extends RelativeLayout {

    public ProgressNetworkFailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressNetworkFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressNetworkFailView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
    }
}
