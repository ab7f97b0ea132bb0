/*
 * Wires the retry button straight to MainActivity.reloadPage, unlike pull-to-refresh, which first
 * marks the state refreshing.
 */
package unnamed;

import android.view.View;

import com.ixvirix.app.ui.main.MainActivity;

/** Retry reloads the page. */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reloadPage();
    }
}
