/*
 * Collects push tokens and passes each non-null one to MainActivity.sendFcmToken with false; null,
 * the holder's value before any token exists, is skipped.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** Sends each push token to the page. */
public final class StoreProvider implements Callback {
    public final MainActivity activity;
    public final Object continuation;
    public final int kind;

    public StoreProvider(MainActivity activity, Object continuation, int kind) {
        this.activity = activity;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object handle(Object token) {
        if (token != null) {
            activity.sendFcmToken((String) token, false);
        }
        return Unit.INSTANCE;
    }
}
