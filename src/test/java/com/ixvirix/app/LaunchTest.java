/*
 * Checks what a fresh launch sets up: the start URL, the user agent suffix, the legacy bridge, a
 * theme taken from the saved preference or else the system night mode, the splash-screen hold, and
 * the looping loading logo. The timing tests move the main-looper clock forward with idleFor.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ixvirix.app.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppContainer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void launchShowsLoadingAndLoadsStartUrlOverLegacyBridge() {
        // Built without the Fixtures helpers, to check the plain default launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://webapp.example/app", webView.getLastLoadedUrl());
        // The app tag is appended to the WebView's default user agent.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" IxvirixAndroidApp/362-3.6.2"));
        // With no WebView features reported, the bridge object is registered as the named
        // interface.
        assertSame(activity.webBridge, webView.getJavascriptInterface("$IxvirixApp"));
        assertEquals("legacy-interface", AppContainer.instance.analytics().store.userProperties.get("bridge_transport"));
        // Before any page event, loading shows and the error panel stays hidden.
        assertEquals(View.VISIBLE, activity.binding.llLoading.getVisibility());
        assertEquals(View.GONE, activity.binding.llError.getVisibility());
    }

    private static boolean lightStatusBars(MainActivity activity) {
        int appearance = activity.getWindow().getInsetsController().getSystemBarsAppearance();
        return (appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }

    @Test
    @Config(qualifiers = "night")
    public void savedThemeWinsOverTheSystemNightMode() {
        MainActivity followsSystem = Fixtures.launch();
        assertTrue(followsSystem.darkTheme);
        assertFalse(lightStatusBars(followsSystem));

        // An explicitly saved false overrides the night qualifier and gives light status bars.
        Fixtures.app().getSharedPreferences("ixvirix", Context.MODE_PRIVATE).edit().putBoolean("darkTheme", false).commit();
        MainActivity saved = Fixtures.launch();
        assertFalse(saved.darkTheme);
        assertTrue(lightStatusBars(saved));
    }

    @Test
    public void splashHoldsUntilThePageIsVisibleOrTimeIsUp() {
        MainActivity timedOut = Fixtures.launch();
        View content = timedOut.findViewById(android.R.id.content);
        // dispatchOnPreDraw answers whether the draw is cancelled.
        assertTrue(content.getViewTreeObserver().dispatchOnPreDraw());
        // After 700 ms the hold ends even though the page never became visible.
        shadowOf(timedOut.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());

        MainActivity visible = Fixtures.launch();
        // A visible page commit releases the hold at once.
        Fixtures.client(visible).onPageCommitVisible(visible.webView, "https://webapp.example/app");
        assertFalse(visible.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void loadingLogoRestartsTwoHundredMillisecondsAfterEachRun() {
        MainActivity activity = Fixtures.launch();
        AnimatedVectorDrawableCompat logo = (AnimatedVectorDrawableCompat) activity.findViewById(R.id.loadingLogo).getBackground();
        assertTrue(logo.isRunning());
        // The animation has stopped by 1250 ms and runs again 200 ms later.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertFalse(logo.isRunning());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(logo.isRunning());
    }
}
