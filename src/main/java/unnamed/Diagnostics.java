/*
 * Both methods log under one tag. error logs the message alone; report also attaches an
 * IllegalStateException, so the log shows the calling stack.
 */
package unnamed;

import android.util.Log;

/** Reports an unexpected state to the log; never throws, so callers go on after it. */
public final class Diagnostics {
    private Diagnostics() {
    }

    public static void error(String message) {
        Log.e("Ixvirix", message);
    }

    public static void report(String message) {
        Log.w("Ixvirix", message, new IllegalStateException(message));
    }
}
