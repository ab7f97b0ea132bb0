/*
 * Replaces the base styler's forced black bar: the navigation bar gets dark icons through the
 * light-navigation-bar system UI flag.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** API 26 to 29: both bars by flag. */
public class Api26Styler extends BaseStyler {
    public Api26Styler(Window window) {
        super(window);
    }

    @Override
    public void setLightNavBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }
}
