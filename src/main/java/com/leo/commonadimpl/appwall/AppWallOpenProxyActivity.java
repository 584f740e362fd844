/*
 * An activity that sets no content view: it opens the app wall as soon as it is created and then
 * finishes.
 */
package com.leo.commonadimpl.appwall;

import android.app.Activity;
import android.os.Bundle;

/**
 * 通过中间 Activity 打开应用墙。
 */

public class AppWallOpenProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppWallLauncher.open(this); // 打开应用墙
        finish();
    }
}
