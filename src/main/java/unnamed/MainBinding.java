/*
 * A plain holder for the activity_main views that MainActivity reads; every field is null until
 * something assigns it.
 */
package unnamed;

import android.view.View;

/** The views of activity_main that MainActivity uses. */
public final class MainBinding {
    public View root;
    public View btnRetry;
    public View llError;
    public View llLoading;
    public View swipeRefresh;
    public View txtLoadingFooter;
}
