package com.leo.wifi.ui.speedup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.ad.speedup.AdHelper;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.speedup.view.ProgressDoneView;
import com.leo.wifi.ui.speedup.view.RocketView;

import java.util.List;

/**
 * Memory speed-up screen (toolbox item "internal_memory_accelerate"): the rocket runs while the
 * background processes of other apps are stopped, then the done view shows the memory released,
 * with the speed-up ad when one is ready.
 */
public class SpeedupActivity extends BaseActivity {
    private Handler handler = new Handler();
    private RocketView rocketView;
    private ProgressDoneView doneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedup);
        rocketView = (RocketView) findViewById(R.id.speedup_rocket);
        doneView = (ProgressDoneView) findViewById(R.id.speedup_done);
        AdHelper.preloadAd();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDone();
            }
        }, 3000);
    }

    private void showDone() {
        rocketView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.done_text)).setText(getResultText(this, releaseMemory(this)));
        LinearLayout adView = null;
        if (AdHelper.isAdReady()) {
            adView = new LinearLayout(this);
            AdHelper.showAd(adView, null);
        }
        doneView.showAd(adView, null);
    }

    /**
     * Stops the background processes of the other running apps and returns the bytes of memory
     * that became available (0 when none did).
     */
    static long releaseMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo before = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(before);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (!context.getPackageName().equals(pkg)) {
                            am.killBackgroundProcesses(pkg);
                        }
                    }
                }
            }
        }
        ActivityManager.MemoryInfo after = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(after);
        return Math.max(0, after.availMem - before.availMem);
    }

    static String getResultText(Context context, long released) {
        if (released <= 0) {
            return context.getString(R.string.speedup_result_in_optimum_state);
        }
        return context.getString(R.string.speedup_result_released, Formatter.formatShortFileSize(context, released));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
