/*
 * Saves the process-wide NightMode.mode under "nightMode", so UNSET (-100) is stored when no mode
 * was ever set.
 */
package unnamed;

import android.os.Bundle;

import com.ixvirix.app.ui.main.MainActivity;

/** Saves the activity's night mode with its state. */
public final class SavedStateCallback {
    public final MainActivity activity;

    public SavedStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putInt("nightMode", NightMode.mode);
        return state;
    }
}
