package com.leo.wifi.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.leo.wifi.R;

/**
 * Home view while Wi-Fi is off or changing state: a message for the state (0 turning off,
 * 1 off, 2 turning on) and a progress bar while it changes. The title bar's switch turns Wi-Fi on.
 */
public class DefaultHomeView extends LinearLayout implements HomeView {

    private TextView stateText;
    private ProgressBar progress;

    public DefaultHomeView(Context context) {
        super(context);
    }

    public DefaultHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stateText = (TextView) findViewById(R.id.home_default_text);
        progress = (ProgressBar) findViewById(R.id.home_default_progress);
    }

    private void showState(Object data) {
        int state = data instanceof HomeViewController.StateHolder
                ? ((HomeViewController.StateHolder) data).state : 1;
        if (state == 2) {
            stateText.setText(R.string.home_default_wifi_enabling);
        } else if (state == 0) {
            stateText.setText(R.string.home_default_wifi_disabling);
        } else {
            stateText.setText(R.string.home_default_wifi_off);
        }
        progress.setVisibility(state == 0 || state == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setViewController(HomeViewController controller) {
    }

    @Override
    public void show(boolean animated, Object showData) {
        setVisibility(VISIBLE);
        showState(showData);
    }

    @Override
    public void hide(boolean animated, Object hideData) {
        setVisibility(GONE);
    }

    @Override
    public void update(boolean animated, Object showData) {
        showState(showData);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
    }
}
