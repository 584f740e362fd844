package com.leo.wifi.ui;

import android.app.Activity;
import android.view.View;

/**
 * Title bar back button: closes the given activity.
 */
class LeftButtonClickListener implements View.OnClickListener {

    private final Activity activity;

    LeftButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
