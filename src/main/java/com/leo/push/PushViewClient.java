package com.leo.push;

import android.webkit.WebView;

/**
 * 
 * keeps every link inside the push view from loading
 * 
 */
final class PushViewClient extends android.webkit.WebViewClient {
  
  PushViewClient(PushView view) {
    this.view = view;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
    // Returning true keeps the WebView from ever navigating on a link.
    return true;
  }

  final PushView view;
}
