/*
 * Keeps one process-wide night mode in a volatile field; setDefault changes it, and applyTo must
 * run afterwards for an activity to pick it up.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

/** The app's night mode: 2 night, 1 day, -1 the system's. */
public final class NightMode {
    /**
     * Holds until setDefault is called; applyTo leaves resources alone for it, as for -1.
     */
    public static final int UNSET = -100;
    public static volatile int mode = UNSET;

    private NightMode() {
    }

    public static void setDefault(int nightMode) {
        mode = nightMode;
    }

    /** Puts a day or night choice into the activity's resources; otherwise they follow the system. */
    public static void applyTo(Activity activity) {
        if (mode != 1 && mode != 2) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // Clears only the night bits of uiMode, then sets YES or NO.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (mode == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
