package com.leo.wifi.ui.speedup;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.leo.wifi.R;
import com.leo.wifi.ad.speedup.AdHelper;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.speedup.view.ShortcutRocketView;
import com.leo.wifi.ui.speedup.view.ShortcutSpeedupResultView;

/**
 * Launcher shortcut for the memory speed-up (action com.leo.wifi.action.SPEEDUP), shown as a
 * popup: the small rocket runs while memory is released, then the result card shows what was
 * released, with the speed-up ad when one is ready. The card's close button finishes it.
 */
public class SpeedupShortcutActivity extends BaseActivity {
    private Handler handler = new Handler();
    private ShortcutRocketView rocketView;
    private ShortcutSpeedupResultView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedup_shortcut);
        rocketView = (ShortcutRocketView) findViewById(R.id.speedup_rocket);
        resultView = (ShortcutSpeedupResultView) findViewById(R.id.speedup_result);
        AdHelper.preloadAd();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResult();
            }
        }, 2000);
    }

    private void showResult() {
        rocketView.setVisibility(View.GONE);
        resultView.setResultText(SpeedupActivity.getResultText(this, SpeedupActivity.releaseMemory(this)));
        if (AdHelper.isAdReady()) {
            LinearLayout adView = new LinearLayout(this);
            AdHelper.showAd(adView, null);
            resultView.showAdView(adView);
        }
        resultView.setVisibility(View.VISIBLE);
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
