/*
 * Base for the app's screens. It traces every lifecycle callback with the subclass's local class
 * name and keeps WMApplication's activity lists current. onCreate and onDestroy add the activity
 * to the started list and remove it. onResume and onPause notify UpdateState and add it to or
 * remove it from the resumed list, so subclasses that override these must call super.
 */
package com.leo.wifi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.leo.wifi.WMApplication;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.toolbox.debug.DebugLog;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.trace(getLocalClassName());
		super.onCreate(savedInstanceState);
		// Registration comes after super.onCreate and removal after super.onDestroy, so the list
		// holds the activity only between those two points.
		WMApplication.getInstance().addStartedActivity(this);
	}

    @Override
    protected void onDestroy() {
        DebugLog.trace(getLocalClassName());
        super.onDestroy();
        WMApplication.getInstance().removeStartedActivity(this);
    }

	@Override
    protected void onResume() {
		DebugLog.trace(getLocalClassName());
        super.onResume();
        UpdateState.onActivityResumed(this);
        WMApplication.getInstance().addResumedActivity(this);
    }

    @Override
    protected void onPause() {
    	DebugLog.trace(getLocalClassName());
        super.onPause();
        UpdateState.onActivityPaused(this);
        WMApplication.getInstance().removeResumedActivity(this);
    }

    @Override
    protected void onStart() {
    	DebugLog.trace(getLocalClassName());
    	super.onStart();
    }

    @Override
	protected void onRestart() {
		DebugLog.trace(getLocalClassName());
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		DebugLog.trace(getLocalClassName());
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		DebugLog.trace(getLocalClassName());
		super.onStop();
	}
}
