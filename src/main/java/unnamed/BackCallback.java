/*
 * Decides what one back press does, using the callbacks in BackSpec and the press count and time
 * stored on the owning activity.
 */
package unnamed;

import android.os.SystemClock;

import com.ixvirix.app.ui.main.MainActivity;

/**
 * Back goes back in the page's history when it can. Otherwise the first press shows the exit hint
 * and a second one within two seconds exits.
 */
public final class BackCallback {
    public static final long EXIT_INTERVAL_MS = 2000L;

    public final BackSpec spec;

    public BackCallback(BackSpec spec) {
        this.spec = spec;
    }

    public void handleOnBackPressed() {
        // onBack counts as handled only when it returns TRUE; FALSE, null or anything else moves
        // on to the exit logic.
        if (Boolean.TRUE.equals(spec.onBack.handle(null))) {
            return;
        }
        MainActivity activity = spec.owner;
        long now = SystemClock.elapsedRealtime();
        // Example: a first press at 10000 ms sets the count to 1. A press at 11500 ms is 1500 ms
        // later, within 2000, so the app exits. A press at 12500 ms instead would show the hint
        // again and restart the window.
        if (activity.backPressCount > 0 && now - activity.lastBackPressAt <= EXIT_INTERVAL_MS) {
            // Reset so that a later press starts a fresh two-press sequence.
            activity.backPressCount = 0;
            spec.onExit.handle(null);
        } else {
            activity.backPressCount = 1;
            activity.lastBackPressAt = now;
            spec.exitHint.handle(null);
        }
    }
}
