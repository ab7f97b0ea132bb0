/*
 * Enables the WebView's Safe Browsing setting; setSafeBrowsingEnabled exists only from API 26, so
 * callers check the level.
 */
package unnamed;

import android.webkit.WebView;

/** Safe Browsing checks for the WebView's navigations (API 26+). */
public final class SafeBrowsing {
    private SafeBrowsing() {
    }

    public static void enable(WebView webView) {
        webView.getSettings().setSafeBrowsingEnabled(true);
    }
}
