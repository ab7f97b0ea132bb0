/*
 * Starts MainActivity once under Robolectric and prints what it ended up showing: the URL the
 * WebView last loaded, the visible panel, and any activity started in its place.
 */
package com.ixvirix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixvirix.app.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, outside the default test run:
 * mvn -q test -Dtest=AppRunner [-Durl=https://webapp.example/some/page]
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() {
        String url = System.getProperty("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // With a url property, the intent becomes a VIEW of that URL, as a link opening the app
        // would; without one, the activity starts plain.
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        // setup drives the activity through create, start and resume, so the first load has been
        // requested before state is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The error panel wins over loading; if neither is visible, the page counts as shown.
        String panel = activity.binding.llError.getVisibility() == View.VISIBLE ? "error"
                : activity.binding.llLoading.getVisibility() == View.VISIBLE ? "loading" : "page";
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("Panel shown: " + panel);
        // Only the first started activity is read; non-null means the launch went to another app.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("Handed to another app: " + started.getData());
        }
    }
}
