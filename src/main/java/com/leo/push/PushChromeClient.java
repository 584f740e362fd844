/*
 * Watches load progress for a PushView. At 100 percent it marks the page loaded and calls the
 * listener's onPageLoaded.
 */
package com.leo.push;

import android.webkit.WebView;

import com.leo.push.util.PushLog;

/**
 * 
 * page load progress call back
 * 
 */
final class PushChromeClient extends android.webkit.WebChromeClient {
  PushChromeClient(PushView view2) {
    this.view2 = view2;
  }

  @Override
  public final void onProgressChanged(WebView view, int newProgress) {
    if (newProgress == 100) {
      PushLog.logDebug("PushView", "complete");
      if (view2.mListener != null) {
        // The flag is set only when a listener is attached; PushView.loadUrl resets it for each
        // new load.
        view2.isPageLoaded = true;
        view2.mListener.onPageLoaded();
      }
    }
  }

  final PushView view2;
}
