package unnamed;

import android.os.Bundle;

/** Stand-in for Firebase's notification-payload reader: the payload is the extras under "gcm.n.". */
public final class BundleParser {
    public static final String PREFIX = "gcm.n.";

    private final Bundle extras;

    public BundleParser(Bundle extras) {
        this.extras = extras;
    }

    /** A message carries a notification when it is flagged so ("gcm.n.e" = "1") or has a title or body. */
    public static boolean isNotification(Bundle extras) {
        return "1".equals(extras.getString(PREFIX + "e")) || extras.getString(PREFIX + "title") != null
                || extras.getString(PREFIX + "body") != null;
    }

    public String getString(String key) {
        return extras.getString(PREFIX + key);
    }
}
