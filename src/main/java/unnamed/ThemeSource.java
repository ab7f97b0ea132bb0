/*
 * Opens the private preferences file named by PREFERENCES, the same file PushState keeps the token
 * in, and exposes it with its context; prefs points back at the object itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the theme choice is kept: the app's preferences. */
public final class ThemeSource {
    public static final String PREFERENCES = "ixvirix";

    public final Context context;
    /** The source and its preference store are one object here. */
    public final ThemeSource prefs = this;
    public final SharedPreferences preferences;

    public ThemeSource(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
