/*
 * Robolectric tests start MainActivity with a faked WebView package and a shadow that reports full
 * page progress. They check the first URL loaded, the status bar appearance and how window insets
 * reach the page. Each test either dispatches insets or simulates a finished page load, then reads
 * the last script the WebView evaluated. That script should set one '--native-safe-' CSS property
 * per side.
 */
package com.solvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LoadedWebView.class)
public class MainActivityTest {

  // Host state: a device's WebView exists and reports progress 100 once its page has loaded.
  @Implements(WebView.class)
  public static class LoadedWebView extends ShadowWebView {
    @Implementation
    protected int getProgress() {
      return 100;
    }
  }

  private MainActivity activity;
  private WebView webView;

  @Before
  public void startApp() {
    PackageInfo webViewPackage = new PackageInfo();
    webViewPackage.packageName = "com.google.android.webview";
    webViewPackage.versionName = "131.0.6778.39";
    // Set before the activity is built, so the package is already in place when MainActivity
    // creates its WebView.
    ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
  }

  @Test
  public void startsAndLoadsItsPage() {
    assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
    assertTrue(WindowCompat.getInsetsController(activity.getWindow(), webView).isAppearanceLightStatusBars());
  }

  @Test
  public void pushesTheInsetsOnEachDispatch() {
    dispatchInsets();
    // System bars give top 96, bottom 48 and right 12, and the left cutout of 30 is larger than
    // the bars' left of 0, so the expected values are 96, 48, 30 and 12.
    assertPushed(96, 48, 30, 12);
  }

  @Test
  public void pushesTheStoredInsetsAgainOnEachPageLoad() {
    loadPage();
    // A page load before any dispatch still pushes all four sides, with each set to zero.
    assertPushed(0, 0, 0, 0);
    dispatchInsets();
    loadPage();
    assertPushed(96, 48, 30, 12);
  }

  // System bars at the top, right and bottom, a cutout on the left.
  private void dispatchInsets() {
    ViewCompat.dispatchApplyWindowInsets(webView, new WindowInsetsCompat.Builder()
      .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 96, 12, 48))
      .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(30, 0, 0, 0))
      .build());
  }

  // Clears what the page got before, so that only a new push is seen.
  private void loadPage() {
    webView.evaluateJavascript("", null);
    // The client's onPageFinished is called directly, as a real load would, so its re-push lands
    // as the last evaluated script.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost");
  }

  private void assertPushed(int... topBottomLeftRight) {
    String script = shadowOf(webView).getLastEvaluatedJavascript();
    String[] sides = {"top", "bottom", "left", "right"};
    for (int i = 0; i < 4; i++) {
      // The script doubles as the failure message, so a mismatch shows exactly what was sent to
      // the page.
      assertTrue(script, script.contains("'--native-safe-" + sides[i] + "', '" + topBottomLeftRight[i] + "' / d + 'px'"));
    }
  }
}
