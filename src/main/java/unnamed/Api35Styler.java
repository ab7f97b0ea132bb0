/*
 * Extends WindowStyler directly and skips the flag-based stylers, so only the
 * WindowInsetsController appearance bits decide light status and navigation bar icons.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 35 and later: the insets controller's appearance only. */
public final class Api35Styler extends WindowStyler {
    public Api35Styler(Window window) {
        super(window);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }
}
