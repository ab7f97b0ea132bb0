/*
 * Light status bar icons come from a system UI flag through WindowStyler.setFlag. The navigation
 * bar is painted black instead.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/** Before API 26: light status bars by flag; the navigation bar can't have dark icons, so it stays dark. */
public class BaseStyler extends WindowStyler {
    public BaseStyler(Window window) {
        super(window);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavBars(boolean light) {
        // Black is set whatever light is, so even a light page gets a dark navigation bar on these
        // versions.
        window.setNavigationBarColor(Color.BLACK);
    }
}
