package com.leo.wifi.toolbox.browser;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.leo.wifi.R;
import com.leo.wifi.ui.BaseActivity;
import com.leo.wifi.ui.widget.TitleBar;

/**
 * In-app browser. Extras: "title", "url", "show_titlebar" (default true), "show_loading" (a
 * progress bar until the page has loaded). Links open inside the same WebView; back goes back in
 * its history first.
 */
public class BrowserActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
        String title = getIntent().getStringExtra("title");
        titleBar.setTitle(title != null ? title : "");
        titleBar.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setVisibility(getIntent().getBooleanExtra("show_titlebar", true) ? View.VISIBLE : View.GONE);

        final ProgressBar loading = (ProgressBar) findViewById(R.id.browser_loading);
        loading.setVisibility(getIntent().getBooleanExtra("show_loading", false) ? View.VISIBLE : View.GONE);

        webView = (WebView) findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
