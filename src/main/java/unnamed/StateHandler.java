/*
 * Collects the network flag: when it turns true while the current page state has an error, the
 * page reloads. Any other value, null included, does nothing.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** When the network is back while the error shows, the page reloads. */
public final class StateHandler implements Callback {
    public final MainActivity activity;
    public final Object continuation;
    public final int kind;

    public StateHandler(MainActivity activity, Object continuation, int kind) {
        this.activity = activity;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public Object handle(Object online) {
        if (Boolean.TRUE.equals(online) && ((PageState) activity.getMainViewModel().uiState.source.getValue()).hasError) {
            activity.reloadPage();
        }
        return Unit.INSTANCE;
    }
}
