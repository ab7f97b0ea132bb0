/*
 * LaunchResolver makes one for an http or https URL on a host outside the app, always with the
 * start URL as the fallback.
 */
package unnamed;

import android.net.Uri;

/** A URI to hand to another app, and the URL the app loads meanwhile. */
public final class IntentTarget extends LaunchTarget {
    public final Uri uri;
    public final String fallbackUrl;

    public IntentTarget(Uri uri, String fallbackUrl) {
        this.uri = uri;
        this.fallbackUrl = fallbackUrl;
    }
}
