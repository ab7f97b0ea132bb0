/*
 * One callback class whose kind picks the action: history back for the back handler, finishing the
 * activity, or building MainViewModel from the Application passed as arg.
 */
package unnamed;

import android.app.Application;

import com.ixvirix.app.ui.main.MainActivity;

/** 0 goes back in the WebView's history (TRUE when it could), 1 exits, 2 makes the view model. */
public final class ActivityLambda implements Callback {
    public final MainActivity activity;
    public final int kind;

    public ActivityLambda(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object handle(Object arg) {
        switch (kind) {
            case 0:
                ContentWebView webView = activity.webView;
                // A null webView counts as no history, so the back handler falls through to its
                // exit logic.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            case 1:
                activity.finish();
                return Unit.INSTANCE;
            // Every kind other than 0 and 1 builds a view model, so arg must then be an
            // Application.
            default:
                return new MainViewModel((Application) arg);
        }
    }
}
