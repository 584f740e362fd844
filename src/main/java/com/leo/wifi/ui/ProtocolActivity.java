/*
 * Shows the service agreement from a local HTML asset in a WebView, loading the Chinese page when
 * the default locale's language is zh (in any letter case) and the English page for every other
 * language; the title bar's left button gets a LeftButtonClickListener bound to this activity.
 */
package com.leo.wifi.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.leo.wifi.R;
import com.leo.wifi.ui.widget.TitleBar;

import java.util.Locale;

/**
 * 服务协议展示Activity
 */
public class ProtocolActivity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        WebView webView = (WebView) findViewById(R.id.webView);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftButtonClickListener(new LeftButtonClickListener(this));
        //显示相应的语言
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
            webView.loadUrl("file:///android_asset/protocol_zh.html");
        } else {
            webView.loadUrl("file:///android_asset/protocol_en.html");
        }
    }
}
