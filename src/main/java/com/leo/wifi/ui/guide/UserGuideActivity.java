package com.leo.wifi.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.leo.wifi.ui.HomeActivity;

/**
 * Target of the home-screen shortcut that AppUtils.addUserGuideShortcut installs: it opens the
 * home screen and closes itself.
 */
public class UserGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
