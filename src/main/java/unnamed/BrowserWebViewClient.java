/*
 * Routes WebView navigations and mirrors page-load progress into the main view model's page state.
 * Lifecycle callbacks update that state with compare-and-set retry loops, so a concurrent writer
 * never loses its change. The callbacks also mark the activity's page as loaded and report first
 * full draw once. When a renderer dies, the activity's web view is destroyed and rebuilt, and
 * repeated deaths stop the automatic reload. Navigation decisions go through shouldOpenExternally:
 * app hosts stay in the WebView, other http(s) pages open in a Custom Tab, and other schemes go to
 * the system or are swallowed.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvirix.app.ui.main.MainActivity;

import java.util.Locale;
import java.util.Set;

/**
 * WebViewClient that routes out-of-app navigations to Chrome Custom Tabs
 * and keeps in-domain navigations inside the app.
 */
public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Used only to start external activities; the page-state callbacks reach the activity through
     * pageCallbacks.owner.
     */
    public final MainActivity mainActivity;
    /**
     * Its owner is cast to MainActivity in every callback, so it must be a MainActivity.
     */
    public final ExternalLinkLambda pageCallbacks;

    /**
     * Schemes in this set make shouldOpenExternally return true without launching anything, so
     * such navigations are dropped. Entries are lowercase because schemes are lowercased before
     * the lookup.
     */
    public static final Set<String> NON_WEB_SCHEMES = SetUtils.setOf(new String[]{"file", "content", "javascript", "data", "blob", "intent", "android-app"});

    public BrowserWebViewClient(final MainActivity mainActivity, final ExternalLinkLambda pageCallbacks) {
        this.mainActivity = mainActivity;
        this.pageCallbacks = pageCallbacks;
    }

    @Override
    public final void onPageCommitVisible(final WebView view, final String url) {
        // Marks the page as loaded as soon as its first frame is committed, before onPageFinished
        // runs.
        super.onPageCommitVisible(view, url);
        MainActivity activity = (MainActivity) pageCallbacks.owner;
        activity.pageLoaded = true;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        MainActivity activity = (MainActivity) this.pageCallbacks.owner;
        // Read before the state update below, so it reflects whether an error was showing when the
        // load finished.
        boolean errorShown = ((PageState) activity.getMainViewModel().uiState.source.getValue()).hasError;
        MutableStateHolder state = activity.getMainViewModel().state;
        Object current;
        PageState pageState;
        boolean hasError;
        // The last argument of copy marks which fields keep their current value.
        do {
            // If another writer changes the state between this read and the compareAndSet, the
            // copy is rebuilt from the fresh value. The third and fourth flags follow the error
            // flag: with no error both are true, and after an error the third keeps the previous
            // hasLoaded while the fourth is false.
            current = state.getValue();
            pageState = (PageState) current;
            hasError = pageState.hasError;
        } while (!state.compareAndSet(current, PageState.copy(pageState, false, false,
                pageState.hasLoaded || !hasError, !hasError, false, false, 34)));
        ContentWebView webView = activity.webView;
        // Pre-raster is switched on after the first finished page and only once per web view; the
        // flag stops later loads from calling the setting again.
        if (!webView.offscreenPreRasterEnabled) {
            webView.offscreenPreRasterEnabled = true;
            webView.getSettings().setOffscreenPreRaster(true);
        }
        // The overflow script folds style and class changes on the body and root into one read per
        // animation frame and calls the bridge only when the hidden or visible result differs from
        // the previous report.
        ContentWebView pageWebView = activity.webView;
        // Unless the document-start scripts are installed, both scripts run on every page finish.
        // The window flags they set make them bind only once per document.
        if (!pageWebView.startScriptsInstalled) {
            // Page scripts report body overflow changes and no-pull regions to the native bridge.
            pageWebView.evaluateJavascript("(function () {\n  function bind() {\n    if (window.__appOverflowBound) return;\n    var body = document.body;\n    if (!body) return;\n    window.__appOverflowBound = true;\n\n    var last = null;\n    var queued = false;\n\n    function read() {\n      queued = false;\n      var s = window.getComputedStyle(document.body);\n      var hidden = s.overflowY === 'hidden' || s.overflow === 'hidden';\n      if (hidden === last) return;\n      last = hidden;\n      var bridge = window.$IxvirixApp;\n      if (bridge) bridge.onBodyOverflowChangedListener(hidden ? 'hidden' : 'visible');\n    }\n\n    function schedule() {\n      if (queued) return;\n      queued = true;\n      requestAnimationFrame(read);\n    }\n\n    var opts = { attributes: true, attributeFilter: ['style', 'class'] };\n    var mo = new MutationObserver(schedule);\n    mo.observe(body, opts);\n    if (document.documentElement) mo.observe(document.documentElement, opts);\n    read();\n  }\n\n  if (document.readyState === 'loading') {\n    document.addEventListener('DOMContentLoaded', bind, { once: true });\n  } else {\n    bind();\n  }\n})();",
                    null);
            // The no-pull script reports each iframe and each tracked scroller scrolled away from
            // its top as a rectangle in device pixels. It keeps at most 24 entries and tracks only
            // 24 scrollers, dropping the oldest. It calls the bridge only when the JSON differs
            // from the last one sent.
            pageWebView.evaluateJavascript("(function () {\n  function bind() {\n    if (window.__appNoPullBound) return;\n    if (!document.documentElement) return;\n    window.__appNoPullBound = true;\n\n    var MAX = 24;\n    var scrollers = [];\n    var queued = false;\n    var last = '';\n\n    function track(el) {\n      if (!el || el.nodeType !== 1) return;\n      if (scrollers.indexOf(el) !== -1) return;\n      if (scrollers.length >= MAX) scrollers.shift();\n      scrollers.push(el);\n    }\n\n    function push(out, el, dpr) {\n      var r = el.getBoundingClientRect();\n      if (r.width <= 0 || r.height <= 0) return;\n      out.push([\n        Math.round(r.left * dpr), Math.round(r.top * dpr),\n        Math.round(r.width * dpr), Math.round(r.height * dpr)\n      ]);\n    }\n\n    function read() {\n      queued = false;\n      var dpr = window.devicePixelRatio || 1;\n      var out = [];\n      var frames = document.getElementsByTagName('iframe');\n      for (var i = 0; i < frames.length && out.length < MAX; i++) {\n        push(out, frames[i], dpr);\n      }\n      for (var j = scrollers.length - 1; j >= 0; j--) {\n        var el = scrollers[j];\n        if (!el.isConnected) { scrollers.splice(j, 1); continue; }\n        if (el.scrollTop > 0 && out.length < MAX) push(out, el, dpr);\n      }\n      var json = JSON.stringify(out);\n      if (json === last) return;\n      last = json;\n      var bridge = window.$IxvirixApp;\n      if (bridge) bridge.onNoPullRegionsChanged(json);\n    }\n\n    function schedule() {\n      if (queued) return;\n      queued = true;\n      requestAnimationFrame(read);\n    }\n\n    // Capture phase: scroll does not bubble, but it does capture, so this is\n    // the one listener that sees every nested scroller on the page.\n    document.addEventListener('scroll', function (e) {\n      track(e.target);\n      schedule();\n    }, true);\n    document.addEventListener(\n      'touchstart', schedule, { capture: true, passive: true }\n    );\n    window.addEventListener('resize', schedule, true);\n    if (window.visualViewport) {\n      window.visualViewport.addEventListener('resize', schedule);\n    }\n    // childList only: an overlay or a widget iframe appears as an insertion,\n    // and attribute churn on a busy page would just burn callbacks.\n    new MutationObserver(schedule).observe(document.documentElement, {\n      childList: true, subtree: true\n    });\n    schedule();\n  }\n\n  if (document.readyState === 'loading') {\n    document.addEventListener('DOMContentLoaded', bind, { once: true });\n  } else {\n    bind();\n  }\n})();",
                    null);
        }
        // Set even when the load ended in an error.
        activity.pageLoaded = true;
        // First full draw is reported at most once per activity, and never from a page that showed
        // an error. Any exception from the report is dropped so it cannot break page handling.
        if (!errorShown && !activity.fullyDrawnReported) {
            activity.fullyDrawnReported = true;
            try {
                activity.reportFullyDrawn();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        MainActivity activity = (MainActivity) pageCallbacks.owner;
        // Records the URL at load start, before any redirect or error changes it.
        activity.currentUrl = url;
        MainViewModel viewModel = activity.getMainViewModel();
        MutableStateHolder state = viewModel.state;
        Object current;
        PageState pageState;
        boolean onVpn;
        do {
            current = state.getValue();
            pageState = (PageState) current;
            // VPN detection runs inside the loop, so a retry recomputes it. Once a page has
            // loaded, the flag is written as false.
            onVpn = false;
            if (!pageState.hasLoaded) {
                ConnectivityManager connectivityManager = viewModel.networkMonitor.connectivityManager;
                Network activeNetwork;
                NetworkCapabilities capabilities;
                // A missing manager, active network or capability set leaves onVpn false.
                if (connectivityManager != null && (activeNetwork = connectivityManager.getActiveNetwork()) != null
                        && (capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)) != null) {
                    onVpn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
        } while (!state.compareAndSet(current, PageState.copy(pageState, true, false, false, false, false, onVpn, 28)));
    }

    @Override
    public final void onReceivedError(final WebView view, final WebResourceRequest request,
                                      final WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures change the page state; errors from images, scripts or iframes
        // are ignored.
        if (request != null && request.isForMainFrame()) {
            MainActivity activity = (MainActivity) pageCallbacks.owner;
            activity.getAppState().crashReporter().log("webview: main frame error");
            MutableStateHolder state = activity.getMainViewModel().state;
            Object current;
            do {
                current = state.getValue();
            } while (!state.compareAndSet(current, PageState.copy((PageState) current, false, true, false, false, false, false, 60)));
            // Marked loaded so the error page counts as a finished load.
            activity.pageLoaded = true;
        }
    }

    @Override
    public final void onReceivedHttpError(final WebView view, final WebResourceRequest request,
                                          final WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Same handling as onReceivedError: an HTTP error status on the main document switches the
        // state to the error view, and subresource errors are ignored.
        if (request != null && request.isForMainFrame()) {
            MainActivity activity = (MainActivity) pageCallbacks.owner;
            activity.getAppState().crashReporter().log("webview: main frame error");
            MutableStateHolder state = activity.getMainViewModel().state;
            Object current;
            do {
                current = state.getValue();
            } while (!state.compareAndSet(current, PageState.copy((PageState) current, false, true, false, false, false, false, 60)));
            activity.pageLoaded = true;
        }
    }

    @Override
    public final boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
        // didCrash exists only from API 26, so older devices always log crashed=false.
        boolean crashed = Build.VERSION.SDK_INT >= 26 && detail != null && detail.didCrash();
        MainActivity activity = (MainActivity) pageCallbacks.owner;
        Log.w("MainActivity", "WebView renderer gone (crashed=" + crashed + "); rebuilding");
        activity.getAppState().crashReporter().log("webview: renderer gone (crashed=" + crashed + ")");
        long now = SystemClock.elapsedRealtime();
        // Deaths more than a minute apart start a new streak.
        activity.rendererDeathCount = now - activity.lastRendererDeathAt > 60000L ? 1 : activity.rendererDeathCount + 1;
        activity.lastRendererDeathAt = now;
        // The dead web view is torn down before setupWebView builds a new one.
        activity.destroyWebView();
        int deaths = activity.rendererDeathCount;
        boolean giveUp = deaths > 3;
        if (giveUp) {
            Log.e("MainActivity", "renderer died " + deaths + " times; leaving recovery to the user");
            CrashReporter reporter = activity.getAppState().crashReporter();
            int count = activity.rendererDeathCount;
            CrashCore core = reporter.crashlytics.core;
            String value = Integer.toString(count);
            // The death count is queued as the renderer_deaths key on the crash reporter's worker
            // before the non-fatal error is recorded.
            core.worker.executor.submit(new CoreTask(core, "renderer_deaths", value, 0));
            activity.getAppState().crashReporter().recordError("WebView.rendererGone",
                    new IllegalStateException("renderer died " + activity.rendererDeathCount + " times in a row"));
            // Reset so the next death starts a new streak, even within the same minute.
            activity.rendererDeathCount = 0;
        }
        // After giving up, the new web view is built with no URL and the state shows an error,
        // leaving the reload to the user. Otherwise the page from resumeUrl is reloaded.
        activity.setupWebView(giveUp ? null : activity.resumeUrl(), null);
        if (giveUp) {
            MutableStateHolder state = activity.getMainViewModel().state;
            Object current;
            do {
                current = state.getValue();
            } while (!state.compareAndSet(current, PageState.copy((PageState) current, false, true, false, false, false, false, 60)));
        }
        // Returning true tells the WebView the loss was handled. Returning false would let the
        // system kill the app process.
        return true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        if (request == null) {
            return false;
        }

        // Subframe navigations always load inside the WebView, whatever their scheme or host.
        if (!request.isForMainFrame()) {
            return false;
        }

        Uri url = request.getUrl();
        return shouldOpenExternally(url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // This older overload has no main-frame flag, so every URL passed to it goes through the
        // same external check.
        if (url != null) {
            Uri uri = Uri.parse(url);
            return shouldOpenExternally(uri);
        } else {
            return false;
        }
    }

    public final boolean shouldOpenExternally(final Uri uri) {
        Object obj;

        String scheme = uri.getScheme();
        if (scheme != null) {
            // Lowercasing with Locale.ROOT makes HTTPS and https match, whatever the device
            // locale.
            String lowerCase = scheme.toLowerCase(Locale.ROOT);
            if (lowerCase != null) {
                scheme = lowerCase;
            }
        }
        String safeScheme = scheme != null ? scheme : "";

        if (!safeScheme.equals("http") && !safeScheme.equals("https")) {
            // A URL with no scheme, or an about URL, returns false and loads in the WebView.
            if (safeScheme.length() != 0 && !safeScheme.equals("about")) {
                if (NON_WEB_SCHEMES.contains(safeScheme)) {
                    return true;
                } else {
                    try {
                        // Other schemes, such as mailto or tel, go to any app that accepts a
                        // browsable VIEW intent. Component and selector are cleared so the intent
                        // cannot name a specific target.
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mainActivity.startActivity(intent);
                        obj = Boolean.TRUE;
                    } catch (Throwable th) {
                        obj = new Failure(th);
                    }

                    // True even when no app handles the intent, so the WebView never tries to load
                    // the unknown scheme itself.
                    return (Boolean) (obj instanceof Failure ? Boolean.TRUE : obj);
                }
            }
            return false;
        }
        boolean forceExternal = false;
        // Opaque URIs have no query to read, so they are never forced external. Any external
        // parameter, even an empty one, counts as present.
        if (uri.isHierarchical()) {
            try {
                obj = uri.getQueryParameter("external");
            } catch (Throwable th) {
                obj = new Failure(th);
            }
            if (!(obj instanceof Failure)) {
                forceExternal = obj != null;
            }
        }
        String host = uri.getHost();

        boolean isTrustedDomain = Hosts.isAppHost(host);

        // Example: https on an app host stays in the WebView, but adding ?external to the same URL
        // opens a Custom Tab.
        if (isTrustedDomain && !forceExternal) {
            return false;
        }
        try {
            CustomTabsSpec tabs = new CustomTabsSpec(18).build();
            Intent tabIntent = tabs.intent;
            tabIntent.setData(uri);
            mainActivity.startActivity(tabIntent, tabs.options);
            obj = Unit.INSTANCE;
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        // If the tab cannot launch, the error is recorded and the navigation is still swallowed.
        // Only without an app container does this return false, letting the WebView load the page.
        Throwable th2 = Results.exceptionOrNull(obj);
        if (th2 != null) {
            AppContainer appContainer = AppContainer.instance;
            if (appContainer != null) {
                appContainer.crashReporter().recordError("CustomTabs.launch", th2);
                return true;
            } else {
                Diagnostics.report("AppContainer not initialised. Call AppContainer.init(context) in Application.onCreate().");
                return false;
            }
        }
        return true;
    }

}
