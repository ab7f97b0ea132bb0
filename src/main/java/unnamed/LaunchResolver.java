/*
 * Picks one URL in priority order, then sorts it by scheme and host into a UrlTarget for an in-app
 * load or an IntentTarget for another app.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/** Resolves what a launch opens. */
public final class LaunchResolver {
    public static final String START_URL = "https://webapp.example/app";

    private LaunchResolver() {
    }

    /**
     * The URL is uri, else the intent's data, else its "url" extra. An http(s) URL on an app host
     * loads in the app; one on another host goes to another app; anything else loads the start URL.
     */
    public static LaunchTarget resolve(Intent intent, Uri uri, boolean darkTheme) {
        Uri target = uri;
        if (target == null && intent != null) {
            target = intent.getData();
            // The extra is used only when the intent has no data URI.
            String extra = intent.getStringExtra("url");
            if (target == null && extra != null) {
                target = Uri.parse(extra);
            }
        }
        // A missing URL or a missing scheme gives an empty scheme, which falls through to the
        // start URL.
        String scheme = target != null && target.getScheme() != null ? target.getScheme().toLowerCase(Locale.ROOT) : "";
        // Example: https on a host in APP_HOSTS loads as given; https on any other host becomes an
        // IntentTarget; a mailto URI or a value with no scheme loads START_URL.
        if (scheme.equals("http") || scheme.equals("https")) {
            // getHost can be null for an opaque URI such as "https:foo"; isAppHost rejects null,
            // so the result is an IntentTarget.
            if (Hosts.isAppHost(target.getHost())) {
                return new UrlTarget(target.toString());
            }
            return new IntentTarget(target, START_URL);
        }
        return new UrlTarget(START_URL);
    }
}
