/*
 * Checks how the activity's panels and WebView react to page lifecycle events, load errors,
 * connectivity changes, pull-to-refresh, renderer crashes, recreation and destroy. Events are fed
 * by calling the installed BrowserWebViewClient directly or through the network and WebView
 * shadows. Results are read from view visibility, the shadow WebView's load and reload counters,
 * and the crash reporter in the container.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvirix.app.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import unnamed.AppContainer;
import unnamed.BrowserWebViewClient;
import unnamed.ContentWebView;

@RunWith(RobolectricTestRunner.class)
public class PageStatesTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    /**
     * One fixed error serves every test; whether it counts as a main-frame failure comes from the
     * request it is paired with.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() {
            return -2;
        }

        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    @Test
    public void pageLifecycleShowsLoadingWithVpnHintThenThePage() {
        // The active network reports a VPN transport before launch, so the first load shows the
        // VPN hint under the loading panel.
        ConnectivityManager cm = Fixtures.app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        MainActivity activity = Fixtures.launch();
        BrowserWebViewClient client = Fixtures.client(activity);

        client.onPageStarted(activity.webView, "https://webapp.example/app", null);
        assertEquals(View.VISIBLE, activity.binding.llLoading.getVisibility());
        assertEquals(activity.getString(R.string.vpn_hint), ((TextView) activity.binding.txtLoadingFooter).getText().toString());

        // Finishing the first load hides loading, turns on offscreen pre-raster, reports fully
        // drawn and injects the page script, recognised by the __appNoPullBound name it contains.
        client.onPageFinished(activity.webView, "https://webapp.example/app");
        assertEquals(View.GONE, activity.binding.llLoading.getVisibility());
        assertTrue(activity.webView.offscreenPreRasterEnabled);
        assertTrue(activity.fullyDrawnReported);
        assertTrue(Fixtures.lastJs(activity).contains("__appNoPullBound"));

        // A later load neither shows the loading panel nor checks the VPN again.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The current URL still follows the new page.
        client.onPageStarted(activity.webView, "https://webapp.example/next", null);
        assertEquals(View.GONE, activity.binding.llLoading.getVisibility());
        assertEquals("https://webapp.example/next", activity.currentUrl);
    }

    @Test
    public void pageScriptsAreNotInjectedWhenStartScriptsAreInstalled() {
        MainActivity activity = Fixtures.launch();
        // When the scripts already run at document start, onPageFinished evaluates nothing.
        activity.webView.startScriptsInstalled = true;
        Fixtures.client(activity).onPageFinished(activity.webView, "https://webapp.example/app");
        assertNull(Fixtures.lastJs(activity));
    }

    @Test
    public void mainFrameErrorsShowTheErrorPanelAndRetryReloads() {
        MainActivity activity = Fixtures.launch();
        BrowserWebViewClient client = Fixtures.client(activity);
        // A subresource failure leaves the error panel hidden.
        client.onReceivedError(activity.webView, Fixtures.request("https://cdn.example/a.js", false), ERROR);
        assertEquals(View.GONE, activity.binding.llError.getVisibility());

        // A main-frame HTTP error shows the error panel and hides loading; a null response is
        // accepted.
        client.onReceivedHttpError(activity.webView, Fixtures.request("https://webapp.example/app", true), null);
        assertEquals(View.VISIBLE, activity.binding.llError.getVisibility());
        assertEquals(View.GONE, activity.binding.llLoading.getVisibility());

        // Retry reloads exactly once.
        activity.binding.btnRetry.performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void networkComingBackWhileTheErrorShowsReloads() {
        MainActivity activity = Fixtures.launch();
        // The single network callback that the view model registered.
        ConnectivityManager.NetworkCallback callback = shadowOf(activity.getMainViewModel().connectivityManager).getNetworkCallbacks().iterator().next();
        // Losing and regaining the network while no error shows does not reload.
        callback.onLost(null);
        callback.onAvailable(null);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());

        // After a main-frame error, regaining the network reloads once.
        Fixtures.client(activity).onReceivedError(activity.webView, Fixtures.request("https://webapp.example/app", true), ERROR);
        callback.onLost(null);
        callback.onAvailable(null);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    /** Drags down 300 px from (x, y) on the layout. */
    private static void pull(SwipeRefreshLayout layout, float x, float y) {
        // Sent through the layout so that SwipeRefreshLayout handles the gesture; x stays fixed,
        // so the drag is purely vertical.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + 300, 0));
    }

    @Test
    public void pullToRefreshReloadsOnlyFromTheTopOutsideNoPullRegions() {
        MainActivity activity = Fixtures.launch();
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.binding.swipeRefresh;

        // Hidden body overflow blocks the pull, and the start point (50, 10) also lies inside the
        // no-pull region.
        activity.webBridge.onBodyOverflowChangedListener("hidden");
        activity.webBridge.onNoPullRegionsChanged("[[0,0,200,100]]");
        Fixtures.idle();
        pull(layout, 50, 10);
        // Overflow is visible again, but the start point is still inside the region, so no
        // refresh.
        activity.webBridge.onBodyOverflowChangedListener(" visible ");
        Fixtures.idle();
        pull(layout, 50, 10);
        // The start point at y 300 is outside the region, but the page is scrolled down 40 px, so
        // there is still no refresh.
        activity.webView.scrollTo(0, 40);
        pull(layout, 50, 300);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
        assertFalse(layout.isRefreshing());

        // At the top and outside the region, the pull refreshes and reloads once.
        activity.webView.scrollTo(0, 0);
        pull(layout, 50, 300);
        assertTrue(layout.isRefreshing());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void rendererDeathsRebuildTheWebViewAndTheFourthInAMinuteGivesUp() {
        MainActivity activity = Fixtures.launch();
        // Sets the URL that each rebuilt WebView must load again.
        Fixtures.client(activity).onPageStarted(activity.webView, "https://webapp.example/inbox", null);
        // Each of the first three deaths destroys the old WebView, installs a new one and reloads
        // the last started URL.
        for (int death = 1; death <= 3; death++) {
            ContentWebView dead = activity.webView;
            Fixtures.client(activity).onRenderProcessGone(dead, null);
            assertTrue(shadowOf(dead).wasDestroyCalled());
            assertNotSame(dead, activity.webView);
            assertEquals("https://webapp.example/inbox", shadowOf(activity.webView).getLastLoadedUrl());
        }
        // The fourth death loads nothing, shows the error panel, records 4 under renderer_deaths
        // and reports one error.
        Fixtures.client(activity).onRenderProcessGone(activity.webView, null);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.binding.llError.getVisibility());
        assertEquals("4", AppContainer.instance.crashReporter().core.customKeys.get("renderer_deaths"));
        assertEquals(1, AppContainer.instance.crashReporter().errors.size());
    }

    @Test
    public void recreationRestoresTheWebViewAndDestroyTearsItDown() {
        ActivityController<MainActivity> controller = Fixtures.controller(null);
        // The pushed history entry survives recreation and is what the new WebView shows.
        shadowOf(controller.get().webView).pushEntryToHistory("https://webapp.example/settings");
        controller.recreate();
        MainActivity recreated = controller.get();
        assertEquals("https://webapp.example/settings", shadowOf(recreated.webView).getLastLoadedUrl());

        // Registers an SMS receiver so that destroy has one to remove.
        recreated.webBridge.startSmsRetriever();
        Fixtures.idle();
        // Kept so that the old WebView can still be checked after destroy.
        ContentWebView webView = recreated.webView;
        // Destroy unregisters every receiver, removes the named interface, detaches the WebView
        // from its parent and destroys it.
        controller.destroy();
        assertEquals(0, shadowOf(Fixtures.app()).getRegisteredReceivers().size());
        assertNull(shadowOf(webView).getJavascriptInterface("$IxvirixApp"));
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
