/*
 * Draws the Capacitor web view edge to edge and passes the system bar and cutout insets to the
 * page. An insets listener stores them in a shared field and pushes them, and each page load
 * pushes the stored values again.
 */
package com.solvetro.app;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {

  /**
   * Stays zero on every side until the first insets dispatch, so an earlier page load sends 0px.
   */
  private Insets safeInsets = Insets.NONE;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Content now draws under the system bars, so the page must pad itself using the variables set
    // below.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    WindowCompat.getInsetsController(getWindow(), bridge.getWebView()).setAppearanceLightStatusBars(true);

    final WebView webView = bridge.getWebView();
    ViewCompat.setOnApplyWindowInsetsListener(webView, (view, windowInsets) -> {
      safeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
      updateSafeArea(webView);
      return windowInsets;
    });

    bridge.addWebViewListener(new WebViewListener() {
      @Override
      public void onPageLoaded(WebView view) {
        updateSafeArea(view);
      }
    });

    ViewCompat.requestApplyInsets(webView);
  }

  // Exposes the system bar / cutout insets to the page as CSS variables in CSS pixels.
  private void updateSafeArea(WebView webView) {
    // For example, a top inset of 96 device pixels at ratio 3 gives '96' / 3 = 32, set as 32px.
    String script =
      "(() => { const s = document.documentElement.style; const d = window.devicePixelRatio || 1;" +
      "s.setProperty('--native-safe-top', '" + safeInsets.top + "' / d + 'px');" +
      "s.setProperty('--native-safe-bottom', '" + safeInsets.bottom + "' / d + 'px');" +
      "s.setProperty('--native-safe-left', '" + safeInsets.left + "' / d + 'px');" +
      "s.setProperty('--native-safe-right', '" + safeInsets.right + "' / d + 'px');})()";
    webView.evaluateJavascript(script, null);
  }
}
