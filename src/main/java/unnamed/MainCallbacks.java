/*
 * Routes MainActivity's splash check, pull-to-refresh gating and refresh, and notification
 * permission answer through one object. Each callback reads the activity's fields or view model
 * directly, so these must be set up before the callbacks fire.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvirix.app.ui.main.MainActivity;

/**
 * MainActivity's callbacks: the splash hold (getValue), pull-to-refresh (canChildScrollUp,
 * onRefresh) and the answer to the notification permission request (handle).
 */
public final class MainCallbacks implements ValueProvider, SwipeRefreshLayout.OnChildScrollUpCallback,
        SwipeRefreshLayout.OnRefreshListener, Callback {
    public final MainActivity activity;

    public MainCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    /** The splash stays while the page is not visible and its time is not up. */
    @Override
    public Object getValue() {
        return !activity.pageLoaded && !activity.splashDismissed;
    }

    /** No pull while the page is scrolled, its body overflow is hidden, or the touch is in a no-pull region. */
    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        // Returning true reports that the child can still scroll up, which keeps
        // SwipeRefreshLayout from starting a pull; && binds tighter than ||, so hidden body
        // overflow alone is enough.
        if (activity.webView != null && activity.webView.getScrollY() > 0 || activity.bodyOverflowHidden) {
            return true;
        }
        for (Rect region : activity.noPullRegions) {
            if (region.contains((int) parent.downX, (int) parent.downY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        MutableStateHolder state = activity.getMainViewModel().state;
        Object current;
        // Retries until no other writer changed the state in between. keep 47 is 1+2+4+8+32, so
        // only refreshing changes, to true.
        do {
            current = state.getValue();
        } while (!state.compareAndSet(current, PageState.copy((PageState) current, false, false, false, false, true, false, 47)));
        activity.reloadPage();
    }

    @Override
    public Object handle(Object granted) {
        // Logging is skipped before the container is set up; any answer but Boolean.TRUE, null
        // included, logs as denied.
        AppContainer container = AppContainer.instance;
        if (container != null) {
            container.analytics().log("notifications: permission " + (Boolean.TRUE.equals(granted) ? "granted" : "denied"));
        }
        return Unit.INSTANCE;
    }
}
