/*
 * Turns on algorithmic darkening, which the WebView applies when the app's theme is dark.
 */
package unnamed;

import android.os.Build;
import android.webkit.WebSettings;

/** Lets the WebView darken pages that have no dark theme of their own. */
public final class DarkeningHelper {
    private DarkeningHelper() {
    }

    public static void apply(WebSettings settings) {
        // setAlgorithmicDarkeningAllowed exists only from API 33; below that the settings are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 33) {
            settings.setAlgorithmicDarkeningAllowed(true);
        }
    }
}
