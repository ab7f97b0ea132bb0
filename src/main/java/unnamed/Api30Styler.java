/*
 * Sets both the system UI flag, through the superclass, and the matching WindowInsetsController
 * appearance bit, so both mechanisms agree on light or dark icons.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/** API 30 to 34: the insets controller's appearance, with the flags kept in step. */
public final class Api30Styler extends Api26Styler {
    public Api30Styler(Window window) {
        super(window);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        // The flag is set first, then the controller bit, for the same value of light.
        super.setLightStatusBars(light);
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavBars(boolean light) {
        super.setLightNavBars(light);
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }
}
