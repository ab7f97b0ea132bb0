/*
 * Test helpers shared by all the suites. reset restores the static state, the launch helpers build
 * and fully set up MainActivity, and the remaining helpers read shadow state or fake platform
 * objects and callbacks.
 */
package com.ixvirix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.net.Uri;

import com.ixvirix.app.ui.main.MainActivity;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppContainer;
import unnamed.BrowserWebViewClient;
import unnamed.NightMode;
import unnamed.WebViewFeatures;

/** Shared set-up: a fresh container per test (statics outlive Robolectric's per-test app), and launches. */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * Robolectric provides a new application for each test, so this is not cached.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Call before any launch. It binds a new container to this test's application, empties the
     * feature set so the legacy bridge is used by default, and puts night mode back to UNSET.
     */
    static void reset() {
        AppContainer.instance = new AppContainer(app());
        WebViewFeatures.supported.clear();
        NightMode.mode = NightMode.UNSET;
    }

    static ActivityController<MainActivity> controller(Intent intent) {
        // setup() runs the activity through create, start, resume and visible; a null intent gives
        // the default launch intent.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity launch() {
        return controller(null).get();
    }

    /**
     * Builds an ACTION_VIEW deep link aimed explicitly at MainActivity.
     */
    static MainActivity launch(String url) {
        return controller(new Intent(Intent.ACTION_VIEW, Uri.parse(url), app(), MainActivity.class)).get();
    }

    static BrowserWebViewClient client(MainActivity activity) {
        return (BrowserWebViewClient) shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Null until the WebView has evaluated any script, which several tests rely on.
     */
    static String lastJs(MainActivity activity) {
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock; timed work needs
     * idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A GET with a user gesture and no redirect; mainFrame chooses between main-frame and subframe
     * handling.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /** Answers the activity's pending permission request the way the platform does. */
    static void answerPermissions(Activity activity, int... results) {
        Intent request;
        // Pops started intents, newest first, until it reaches the permission request; any intent
        // popped on the way is discarded.
        do {
            request = shadowOf(activity).getNextStartedActivity();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction()));
        // Returns the requested names unchanged with the given results, which must follow the same
        // order as the names.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
