/*
 * A base for bar stylers: subclasses implement the two setters and get two helpers, one over the
 * decor's system UI flags, the other over the insets controller.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/** Light (dark-icon) status and navigation bars for the window. */
public abstract class WindowStyler {
    public final Window window;

    protected WindowStyler(Window window) {
        this.window = window;
    }

    public abstract void setLightStatusBars(boolean light);

    public abstract void setLightNavBars(boolean light);

    /** Sets or clears a system UI visibility flag on the decor view. */
    protected final void setFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // E.g. flags 0x10 with flag 0x2000 on give 0x2010; off clears just that bit.
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }

    /** Sets or clears a system bars appearance bit through the insets controller (API 30+). */
    protected final void setAppearance(int appearance, boolean on) {
        // The second argument is a mask, so only the given bit changes: on sets it, 0 clears it.
        window.getInsetsController().setSystemBarsAppearance(on ? appearance : 0, appearance);
    }
}
