/*
 * Checks how BrowserWebViewClient routes the URLs a page opens, how launch intents choose between
 * loading in the WebView and opening a Custom Tab, and how back presses behave. A true answer from
 * shouldOverrideUrlLoading means the app dealt with the URL and the WebView does not load it.
 * isCustomTab recognises a Custom Tab as an ACTION_VIEW for that URL carrying the session extra.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ixvirix.app.ui.main.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppContainer;
import unnamed.BrowserWebViewClient;
import unnamed.CustomTabsSpec;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean isCustomTab(Intent intent, String url) {
        return Intent.ACTION_VIEW.equals(intent.getAction()) && Uri.parse(url).equals(intent.getData())
                && intent.getExtras().containsKey(CustomTabsSpec.EXTRA_SESSION);
    }

    @Test
    public void linksRouteByHostAndScheme() {
        MainActivity activity = Fixtures.launch();
        BrowserWebViewClient client = Fixtures.client(activity);

        // Paths on the app origin, about:blank and relative URLs stay in the WebView, and nothing
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://webapp.example/inbox"));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "about:blank"));
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "/relative"));
        assertNull(started(activity));

        // The external query sends even a URL on the app origin out to a Custom Tab.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://webapp.example/doc?external"));
        assertTrue(isCustomTab(started(activity), "https://webapp.example/doc?external"));
        // Other hosts, here over http, also open in a Custom Tab.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Fixtures.request("http://news.example/a", true)));
        assertTrue(isCustomTab(started(activity), "http://news.example/a"));

        // File, content, script, data, blob and intent-style URLs are answered true with nothing
        // started; each URL is the failure message.
        for (String blocked : new String[]{"file:///sdcard/x", "content://x/y", "javascript:alert(1)", "data:text/html,x",
                "blob:https://webapp.example/1", "intent://x#Intent;end", "android-app://com.x/https/y"}) {
            assertTrue(blocked, client.shouldOverrideUrlLoading(activity.webView, blocked));
        }
        assertNull(started(activity));

        // Other schemes such as mailto go to the system as a browsable intent in a new task.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Fixtures.request("mailto:help@webapp.example", true)));
        Intent mail = started(activity);
        assertEquals(Uri.parse("mailto:help@webapp.example"), mail.getData());
        assertTrue(mail.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Subframe navigations are left to the WebView whatever their host.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, Fixtures.request("https://ads.example/frame", false)));
    }

    @Test
    public void failedLaunchesDropTheUrlAndRecordCustomTabFailures() {
        MainActivity activity = Fixtures.launch();
        BrowserWebViewClient client = Fixtures.client(activity);
        // checkActivities makes startActivity throw when nothing resolves, so both launches below
        // fail.
        shadowOf(Fixtures.app()).checkActivities(true);

        // Both are still reported as handled, but only the Custom Tab failure is recorded, which
        // gives one error.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tel:123"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/"));
        assertEquals(1, AppContainer.instance.crashReporter().errors.size());

        // Without a container the failure can't be recorded, and the WebView loads the URL itself.
        AppContainer.instance = null;
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://other.example/"));
    }

    @Test
    public void launchTargetsLoadAppUrlsAndHandOtherHostsToCustomTabs() {
        // A deep link on the app origin is loaded directly.
        MainActivity deepLink = Fixtures.launch("https://webapp.example/orders/7");
        assertEquals("https://webapp.example/orders/7", shadowOf(deepLink.webView).getLastLoadedUrl());

        // Another host loads the start page and opens the link in a Custom Tab.
        MainActivity external = Fixtures.launch("https://partner.example/offer");
        assertEquals("https://webapp.example/app", shadowOf(external.webView).getLastLoadedUrl());
        assertTrue(isCustomTab(started(external), "https://partner.example/offer"));

        // A new intent with action open_url loads its url extra and becomes the activity's intent.
        Intent tap = new Intent(Fixtures.app(), MainActivity.class).putExtra("action", "open_url")
                .putExtra("url", "https://webapp.example/messages/3");
        deepLink.onNewIntent(tap);
        assertEquals("https://webapp.example/messages/3", shadowOf(deepLink.webView).getLastLoadedUrl());
        assertEquals(tap, deepLink.getIntent());
    }

    @Test
    public void backGoesBackInThePageThenNeedsASecondPressToExit() {
        MainActivity activity = Fixtures.launch();
        // While the page can go back, back navigates in the page and shows no toast.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // On the first page, the first press only shows the exit hint.
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After 3 s the hint has expired, so the next press shows it again instead of exiting,
        // giving two toasts.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
