/*
 * Reports a stat event and opens the app wall in onCreate, then closes itself on its first resume,
 * so it only passes the user through.
 */
package com.leo.wifi.ad.appwall;

import android.os.Bundle;

import com.leo.commonadimpl.appwall.AppWallLauncher;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.ui.BaseActivity;

public class AppWallProxyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateState.reportEvent("012301", "");
        AppWallLauncher.open(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here, after AppWallLauncher.open has run in onCreate, keeps this activity from
        // staying behind the app wall.
        finish();
    }
}
