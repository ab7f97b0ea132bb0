/*
 * Runs from BaseActivity.onCreate before super.onCreate. It reads the bundle saved under
 * androidx:appcompat and applies NightMode to the activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.ixvirix.app.ui.main.MainActivity;

/** When the activity's context is ready: the night mode, or the saved one when none is set, is applied. */
public final class ContextCallback {
    public final MainActivity activity;

    public ContextCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onContextAvailable(Context context) {
        // Consuming removes the bundle, so a second call during the same restore sees null.
        Bundle saved = activity.registry.consumeRestoredState("androidx:appcompat");
        // The saved value is taken only while NightMode.mode is still UNSET, so a mode set earlier
        // in the process wins.
        if (saved != null && NightMode.mode == NightMode.UNSET) {
            NightMode.setDefault(saved.getInt("nightMode", NightMode.UNSET));
        }
        // Applied every time, whether or not a saved value was taken.
        NightMode.applyTo(activity);
    }
}
