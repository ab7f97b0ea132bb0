/*
 * A Runnable that sets splashDismissed on the activity; run does the same thing whatever kind is.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** Ends the splash hold once its time is up. */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public DelayedAction(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only sets the flag and never clears it, so one run ends the hold for this activity.
        activity.splashDismissed = true;
    }
}
