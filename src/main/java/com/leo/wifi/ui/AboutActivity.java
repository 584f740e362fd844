/*
 * Shows the app's version and, from the button, opens a bundled HTML page in BrowserActivity,
 * choosing a Chinese or English asset by the device language. Tapping the logo quickly enough
 * opens ConfigurationOverviewActivity. onLogoClicked counts taps against an anchor time kept in
 * logoClickCount and lastLogoClickTime. Both onCreate and onResume reset that state, so each visit
 * starts a fresh series.
 */
package com.leo.wifi.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.browser.BrowserActivity;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.widget.TitleBar;

import java.util.Locale;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The count that must be reached before the overview screen opens; the tap that starts a new
     * window leaves the count at zero.
     */
    private final int logoClickThreshold = 7;
    /**
     * The window is measured from the anchor time, not from the previous tap, so every counted tap
     * must land within three seconds of it.
     */
    private final long clickIntervalMillis = 3*1000;

    private TitleBar titleBar;
    private Button checkUpdateButton;
    private TextView appVersionText;
    private ImageView logoImage;
    private int logoClickCount;
    private long lastLogoClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        checkUpdateButton = (Button) findViewById(R.id.check_update_button);
        checkUpdateButton.setOnClickListener(this);

        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        appVersionText = (TextView) findViewById(R.id.app_version);
        // If the package lookup fails, the text keeps whatever the layout set and only an error is
        // logged.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            appVersionText.setText("V" + versionName);

        } catch (PackageManager.NameNotFoundException e) {
           DebugLog.logError("AboutActivity", e.getMessage());
        }

        logoImage = (ImageView) findViewById(R.id.app_logo);
        logoImage.setOnClickListener(this);

        logoClickCount = 0;
        lastLogoClickTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_update_button:
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("title", getResources().getString(R.string
                        .titlebar_protocol_title));
                // Any language code other than zh, compared ignoring case, gets the English page.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    intent.putExtra("url", "file:///android_asset/protocol_zh.html");
                }else{
                    intent.putExtra("url", "file:///android_asset/protocol_en.html");
                }
                startActivity(intent);
                break;
            case R.id.app_logo:
                onLogoClicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logoClickCount = 0;
        lastLogoClickTime = System.currentTimeMillis();
    }

    private void onLogoClicked(){
        long currentTime = System.currentTimeMillis();
        // Both bounds matter: a tap in the same millisecond as the anchor, or with the clock moved
        // backwards, also starts a new window, and lastLogoClickTime moves only then. Example: a
        // late tap at t resets the count, and taps from t+200 ms to t+1400 ms raise it from 1 to
        // 7, so the eighth tap opens the screen. If the screen was resumed less than three seconds
        // earlier, seven taps are enough.
        if (currentTime - lastLogoClickTime > 0
                && currentTime - lastLogoClickTime < clickIntervalMillis) {
            logoClickCount++;
        } else {
            logoClickCount = 0;
            lastLogoClickTime = currentTime;
        }
        DebugLog.log("AboutActivity", "mClickLogoCount:" + logoClickCount + " interval:"
                + (currentTime - lastLogoClickTime));
        // Both fields are reset before the activity starts, so coming back needs a full new series
        // of taps.
        if (logoClickCount >= logoClickThreshold) {
            logoClickCount = 0;
            lastLogoClickTime = currentTime;
            startActivity(new Intent(this, ConfigurationOverviewActivity.class));
        }
    }
}
