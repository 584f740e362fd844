package com.leo.wifi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.wificonsole.fetcher.APInfo;

/**
 * Screen title bar: a back button on the left, the title, and optionally (attributes showSwitch /
 * showAppwall) a Wi-Fi switch and the app-wall icon on the right.
 */
public class TitleBar extends RelativeLayout {

    private TextView leftButton;
    private TextView titleView;
    private CheckBox switchView;
    private ImageView appwallImage;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        leftButton = (TextView) findViewById(R.id.titlebar_left_btn);
        titleView = (TextView) findViewById(R.id.titlebar_title);
        switchView = (CheckBox) findViewById(R.id.titlebar_switch);
        appwallImage = (ImageView) findViewById(R.id.titlebar_appwall);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        titleView.setText(a.getString(R.styleable.TitleBar_titleText));
        leftButton.setVisibility(a.getBoolean(R.styleable.TitleBar_showBack, true) ? VISIBLE : GONE);
        switchView.setVisibility(a.getBoolean(R.styleable.TitleBar_showSwitch, false) ? VISIBLE : GONE);
        appwallImage.setVisibility(a.getBoolean(R.styleable.TitleBar_showAppwall, false) ? VISIBLE : GONE);
        a.recycle();
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Titles the bar with the access point's SSID. */
    public void setApInfo(APInfo apInfo) {
        if (apInfo != null) {
            setTitle(apInfo.ssid);
        }
    }

    public CheckBox getSwitch() {
        return switchView;
    }

    public ImageView getAppwallImage() {
        return appwallImage;
    }
}
