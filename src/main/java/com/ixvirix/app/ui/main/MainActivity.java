/*
 * Runs the app's single screen around a full-window WebView and links the page to native features.
 * onCreate settles the theme, then binds the layout and fails with the ID of the first required
 * view it cannot find. It then styles the system bars and resolves the launch URL. It builds the
 * WebView through setupWebView, collects the view model, bridge and token flows for the activity's
 * lifetime, and installs back handling. The page reaches native code through one WebBridge, over
 * either a web-message channel with document-start scripts or addJavascriptInterface.
 * handleBridgeEvent turns what the page sends into field updates, intents and prompts, and native
 * code answers the page with evaluateJavascript calls. Most methods use webView, so they need
 * setupWebView to have run first.
 */
package com.ixvirix.app.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ixvirix.app.R;
import com.ixvirix.app.ui.main.bridge.WebBridge;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.ActivityHelper;
import unnamed.ActivityLambda;
import unnamed.ActivityLauncher;
import unnamed.ActivityLifecycle;
import unnamed.Analytics;
import unnamed.AnalyticsStore;
import unnamed.Api26Styler;
import unnamed.Api30Styler;
import unnamed.Api35Styler;
import unnamed.AppContainer;
import unnamed.BackCallback;
import unnamed.BackSpec;
import unnamed.BodyOverflowChanged;
import unnamed.BridgeEvent;
import unnamed.BaseActivity;
import unnamed.BaseStyler;
import unnamed.BindingErrors;
import unnamed.BridgeMessageListener;
import unnamed.BrowserWebViewClient;
import unnamed.ChromeClient;
import unnamed.ContentWebView;
import unnamed.ContextCallback;
import unnamed.CustomTabsSpec;
import unnamed.DarkeningHelper;
import unnamed.DataFlow;
import unnamed.DelayedAction;
import unnamed.Diagnostics;
import unnamed.ExitHintRef;
import unnamed.Equality;
import unnamed.ExternalLinkLambda;
import unnamed.Failure;
import unnamed.FileChooserLauncher;
import unnamed.FileChooserRef;
import unnamed.FlowSpec;
import unnamed.IntentTarget;
import unnamed.LaunchResolver;
import unnamed.LaunchTarget;
import unnamed.LayerMode;
import unnamed.LazyHolder;
import unnamed.LazyInit;
import unnamed.LazyValue;
import unnamed.LifecycleScopes;
import unnamed.LifecycleUtils;
import unnamed.MainBinding;
import unnamed.MainCallbacks;
import unnamed.MainViewModel;
import unnamed.MethodReference;
import unnamed.NoPullRegionsChanged;
import unnamed.NightMode;
import unnamed.Origins;
import unnamed.PageState;
import unnamed.PermissionCallback;
import unnamed.PickContract;
import unnamed.RegisteredReceiver;
import unnamed.ResultLauncher;
import unnamed.RetryClickListener;
import unnamed.SafeBrowsing;
import unnamed.SavedStateCallback;
import unnamed.ShareRequest;
import unnamed.SimpleEvents;
import unnamed.SplashScreenHelper;
import unnamed.StateHandler;
import unnamed.StateStream;
import unnamed.StoreProvider;
import unnamed.StringUtils;
import unnamed.ThemeSource;
import unnamed.ThemeChanged;
import unnamed.TransportEvent;
import unnamed.TypeRefs;
import unnamed.UnsupportedTargetException;
import unnamed.UrlTarget;
import unnamed.ViewBinds;
import unnamed.ViewModelLambda;
import unnamed.WebViewBridgeApi;
import unnamed.WebViewFeatures;
import unnamed.WindowStyler;

/**
 * Its public fields are read and written from several places. Bridge events, lifecycle callbacks
 * and the view model flows all meet in these fields.
 */
public final class MainActivity extends BaseActivity {

    public static final int STABLE;

    // region State

    public MainBinding binding;

    /**
     * Created and assigned in setupWebView. onPause, onResume, onNewIntent, onSaveInstanceState,
     * reloadPage and the JavaScript calls all use this field directly.
     */
    public ContentWebView webView;
    /**
     * Starts as the saved preference or the system night mode in onCreate. Updated by a
     * ThemeChanged bridge event and passed to LaunchResolver whenever a launch target is resolved.
     */
    public boolean darkTheme;
    /**
     * Set to true when the page reports its callback registered. Both sendFcmToken and the lock
     * check in onResume do nothing while it is false.
     */
    public boolean lockEnabled;
    /**
     * The last token pushed to the page. sendFcmToken compares against it to skip sending the same
     * token twice.
     */
    public String fcmToken;
    /**
     * Mirrors the page's report of whether its body overflow is hidden, as delivered by a
     * BodyOverflowChanged event.
     */
    public boolean bodyOverflowHidden;

    /**
     * The elapsedRealtime reading at the last onPause. Zero means no pause has been recorded yet,
     * so onResume skips the lock check.
     */
    public long pausedAtMillis;
    /**
     * When non-null, getStartUrl returns it as is, without resolving a launch target.
     */
    public String cachedStartUrl;
    public int backPressCount;
    public long lastBackPressAt;
    public boolean splashDismissed;
    public boolean pageLoaded;
    /**
     * Read by resumeUrl. A null or blank value makes resumeUrl fall back to the start URL.
     */
    public String currentUrl;
    public int rendererDeathCount;
    public long lastRendererDeathAt;
    public boolean fullyDrawnReported;
    /**
     * Chosen by API level in onCreate and reused by handleBridgeEvent on a theme change. A theme
     * event therefore needs onCreate to have assigned it.
     */
    public WindowStyler windowStyler;
    /** Where a pull must not refresh, in the WebView's pixels. */
    public List<Rect> noPullRegions = new ArrayList<>();

    /**
     * The application container, produced by getAppState on first use.
     */
    public final LazyValue appState;
    /**
     * Resolved through getMainViewModel. The uiState, stateFlow and tokenFlow collected in
     * onCreate all come from this one view model.
     */
    public final LazyHolder mainViewModel;
    /**
     * One bridge for the activity's whole life. It is either attached under $IxvirixApp or fed by
     * the web-message listener, and its events flow is collected into handleBridgeEvent.
     */
    public final WebBridge webBridge;
    /**
     * Target of the WebView's file chooser and permission requests, wired into the chrome client
     * in setupWebView.
     */
    public final FileChooserLauncher webChromeHandler;
    /**
     * getValue is called just before the SMS user-consent flow starts. onDestroy unregisters
     * whatever receiver this holds and then clears it.
     */
    public final LazyHolder receiverRegistration;
    public final ActivityLauncher activityLauncher;
    /**
     * Launched with the notification permission name once the page registers its callback on API
     * 33 and above.
     */
    public final ResultLauncher resultLauncher;

    // endregion

    static {
        STABLE = 0;
    }

    /**
     * Everything is wired in the constructor, so it exists before onCreate runs. The lazy holders
     * defer the real work until their first getValue call.
     */
    public MainActivity() {
        savedStateController.registry.registerProvider("androidx:appcompat", new SavedStateCallback(this));
        addContextCallback(new ContextCallback(this));
        LazyInit containerInit = new LazyInit(3);
        appState = new LazyValue(containerInit);
        ActivityLambda viewModelFactory = new ActivityLambda(this, 2);
        mainViewModel = new LazyHolder(TypeRefs.of(MainViewModel.class), new ViewModelLambda(this, 0), viewModelFactory, new ViewModelLambda(this, 1));
        webBridge = new WebBridge();
        webChromeHandler = new FileChooserLauncher(this);
        receiverRegistration = new LazyHolder(this, new ActivityCallback(this, 0));
        activityLauncher = new ActivityLauncher(this, new ActivityCallback(this, 1));
        PickContract contract = new PickContract(1);
        resultLauncher = registerForResult(new MainCallbacks(this), contract);
    }

    // region Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read once and used both to pick the splash helper here and the window styler further
        // down.
        int sdk = Build.VERSION.SDK_INT;
        ActivityHelper splashScreen;
        // API 31 and above get the platform-style splash helper, and older devices get the plain
        // one. The rest of onCreate uses either through the same ActivityHelper calls.
        if (sdk >= 31) {
            splashScreen = new SplashScreenHelper(this);
        } else {
            splashScreen = new ActivityHelper(this);
        }
        // Installed before super.onCreate and setContentView, the order a splash screen setup
        // expects.
        splashScreen.install();
        // A saved theme wins; otherwise follow the system night mode.
        ThemeSource themeSource = (ThemeSource) getAppState().themeStore.getValue();
        SharedPreferences preferences = themeSource.prefs.preferences;
        Boolean savedDark;
        // contains separates "never chosen" from a stored false. A missing key means follow the
        // system rather than force light.
        if (preferences.contains("darkTheme")) {
            savedDark = preferences.getBoolean("darkTheme", false);
        } else {
            savedDark = null;
        }
        boolean isDarkMode;
        if (savedDark != null) {
            // A saved choice is passed to NightMode as a fixed mode picked by the boolean. With no
            // saved choice the -1 branch below is used instead.
            NightMode.setDefault(savedDark.booleanValue() ? 2 : 1);
            isDarkMode = savedDark;
        } else {
            NightMode.setDefault(-1);
            // Masks uiMode down to its night bits. For example, a device in system dark mode
            // yields UI_MODE_NIGHT_YES, and so true.
            isDarkMode = (themeSource.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        // Settled before super.onCreate and before any view is inflated. LaunchResolver below also
        // reads it.
        darkTheme = isDarkMode;
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingId always holds the ID about to be checked and advances only after a lookup
        // succeeds. If any lookup returns null, the failure at the end names exactly that view;
        // for example, a layout without llLoading fails with missingId equal to R.id.llLoading.
        int missingId = R.id.btnRetry;
        MaterialButton btnRetry = (MaterialButton) ViewBinds.find(root, R.id.btnRetry);
        if (btnRetry != null) {
            missingId = R.id.imgDisconnect;
            // imgDisconnect, loadingLogo, txtErrorDescription and txtErrorTitle are only checked
            // for presence and are not kept in the binding.
            if (ViewBinds.find(root, R.id.imgDisconnect) != null) {
                missingId = R.id.llError;
                ConstraintLayout llError = (ConstraintLayout) ViewBinds.find(root, R.id.llError);
                if (llError != null) {
                    missingId = R.id.llLoading;
                    ConstraintLayout llLoading = (ConstraintLayout) ViewBinds.find(root, R.id.llLoading);
                    if (llLoading != null) {
                        missingId = R.id.loadingLogo;
                        if (ViewBinds.find(root, R.id.loadingLogo) != null) {
                            ConstraintLayout rootLayout = (ConstraintLayout) root;
                            missingId = R.id.swipeRefresh;
                            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBinds.find(root, R.id.swipeRefresh);
                            if (swipeRefresh != null) {
                                missingId = R.id.txtErrorDescription;
                                if (ViewBinds.find(root, R.id.txtErrorDescription) != null) {
                                    missingId = R.id.txtErrorTitle;
                                    if (ViewBinds.find(root, R.id.txtErrorTitle) != null) {
                                        missingId = R.id.txtLoadingFooter;
                                        AppCompatTextView txtLoadingFooter = (AppCompatTextView) ViewBinds.find(root, R.id.txtLoadingFooter);
                                        if (txtLoadingFooter != null) {
                                            // Reached only when all nine lookups succeeded. Only
                                            // the root and the five views used later are stored.
                                            MainBinding mainBinding = new MainBinding();
                                            mainBinding.root = rootLayout;
                                            mainBinding.btnRetry = btnRetry;
                                            mainBinding.llError = llError;
                                            mainBinding.llLoading = llLoading;
                                            mainBinding.swipeRefresh = swipeRefresh;
                                            mainBinding.txtLoadingFooter = txtLoadingFooter;
                                            binding = mainBinding;
                                            setContentView(rootLayout);

                                            // The splash stays on screen for as long as the
                                            // condition passed here holds.
                                            splashScreen.setKeepOnScreenCondition(new MainCallbacks(this));
                                            binding.root.postDelayed(new DelayedAction(6, this), 700L);

                                            boolean dark = darkTheme;
                                            Window window = getWindow();
                                            getWindow().getDecorView();
                                            WindowStyler windowStyler;
                                            // The styler is picked from the highest matching
                                            // level: 35, then 30, then 26, and otherwise the base
                                            // styler.
                                            if (sdk >= 35) {
                                                windowStyler = new Api35Styler(window);
                                            } else if (sdk >= 30) {
                                                windowStyler = new Api30Styler(window);
                                            } else if (sdk >= 26) {
                                                windowStyler = new Api26Styler(window);
                                            } else {
                                                windowStyler = new BaseStyler(window);
                                            }
                                            // Light bars mean dark icons, so they are used only
                                            // when the theme is not dark. handleBridgeEvent
                                            // repeats this pair on every theme change.
                                            boolean lightBars = !dark;
                                            windowStyler.setLightStatusBars(lightBars);
                                            windowStyler.setLightNavBars(lightBars);
                                            this.windowStyler = windowStyler;

                                            // resolveUrl may start another app for an intent
                                            // target. Here it still returns a URL for the WebView
                                            // to load.
                                            String startUrl = resolveUrl(LaunchResolver.resolve(getIntent(), null, darkTheme));

                                            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) binding.swipeRefresh;
                                            swipeRefreshLayout.setColorSchemeColors(getColor(R.color.logoBlue), getColor(R.color.logoRed), getColor(R.color.logoYellow), getColor(R.color.logoGreen));
                                            // SwipeRefreshLayout asks this callback whether its
                                            // child can scroll up, and a true answer blocks the
                                            // pull-to-refresh gesture.
                                            swipeRefreshLayout.setOnChildScrollUpCallback(new MainCallbacks(this));

                                            // This bundle was written under the same key by
                                            // onSaveInstanceState. When it is present,
                                            // setupWebView restores it instead of loading
                                            // startUrl.
                                            Bundle bundle = savedInstanceState != null ? savedInstanceState.getBundle("webViewState") : null;
                                            setupWebView(startUrl, bundle);

                                            // Observe view model
                                            StateStream uiState = getMainViewModel().uiState;
                                            ActivityLifecycle lifecycle = this.lifecycleRegistry;
                                            DataFlow uiStateFlow = LifecycleUtils.withLifecycle(uiState, lifecycle);
                                            // render is reached through this name and signature
                                            // string. Renaming or retyping the method means
                                            // updating these strings too, and the same holds for
                                            // handleBridgeEvent below.
                                            MethodReference renderRef = new MethodReference(this, MainActivity.class, "render",
                                                    "render(Lcom/ixvirix/app/ui/main/MainUiState;)V", 1);
                                            LaunchTarget.launchIn(new FlowSpec(uiStateFlow, renderRef, 29, false), LifecycleScopes.scopeOf(this));
                                            // Every event the page sends through the bridge
                                            // arrives in handleBridgeEvent, on the activity's
                                            // lifecycle scope.
                                            DataFlow bridgeEvents = LifecycleUtils.withLifecycle(webBridge.getEvents(), lifecycle);
                                            MethodReference bridgeEventRef = new MethodReference(this, MainActivity.class, "handleBridgeEvent",
                                                    "handleBridgeEvent(Lcom/ixvirix/app/ui/main/bridge/WebBridgeEvent;)V", 0);
                                            LaunchTarget.launchIn(new FlowSpec(bridgeEvents, bridgeEventRef, 29, false), LifecycleScopes.scopeOf(this));
                                            DataFlow stateFlow = LifecycleUtils.withLifecycle(getMainViewModel().stateFlow, lifecycle);
                                            // stateFlow goes to a separate handler rather than to
                                            // render.
                                            StateHandler stateHandler = new StateHandler(this, null, 0);
                                            LaunchTarget.launchIn(new FlowSpec(stateFlow, stateHandler, 29, false), LifecycleScopes.scopeOf(this));
                                            DataFlow tokenFlow = LifecycleUtils.withLifecycle(getMainViewModel().tokenFlow, lifecycle);
                                            // tokenFlow has its own handler. handleBridgeEvent
                                            // also reads its current value directly when the page
                                            // registers.
                                            StoreProvider tokenHandler = new StoreProvider(this, null, 4);
                                            LaunchTarget.launchIn(new FlowSpec(tokenFlow, tokenHandler, 29, false), LifecycleScopes.scopeOf(this));

                                            // Setup buttons
                                            binding.btnRetry.setOnClickListener(new RetryClickListener(this));

                                            ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new MainCallbacks(this));

                                            // Intercept back button
                                            ActivityLambda onBack = new ActivityLambda(this, 0);
                                            ActivityLambda onExit = new ActivityLambda(this, 1);
                                            // The back handler reaches showExitHintSnackbar by
                                            // name, so that method's name and signature must match
                                            // these strings.
                                            ExitHintRef exitHint = new ExitHintRef(0, this, MainActivity.class, "showExitHintSnackbar",
                                                    "showExitHintSnackbar()V", 0, 2);
                                            BackSpec backSpec = new BackSpec();
                                            backSpec.owner = this;
                                            backSpec.onBack = onBack;
                                            backSpec.onExit = onExit;
                                            backSpec.exitHint = exitHint;
                                            // The callback is registered with this activity as its
                                            // owner, so back presses go through BackSpec's onBack,
                                            // onExit and exitHint.
                                            backDispatcher().addCallback(new BackCallback(backSpec), this);
                                            // Setup is complete. Returning here is the only way to
                                            // skip the failure below.
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The message carries the full resource name of
        // the view still held in missingId.
        BindingErrors.fail("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        LazyHolder registration = receiverRegistration;
        // A receiver is present only if the SMS flow ever created one through getValue.
        RegisteredReceiver receiver = (RegisteredReceiver) registration.receiver;
        if (receiver != null) {
            try {
                // Unregistering can throw, for example when the receiver is no longer registered.
                // Any such failure is ignored so that destruction carries on.
                registration.owner.unregisterReceiver(receiver);
            } catch (Throwable ignored) {
            }
            // Cleared so that a second pass finds nothing to unregister.
            registration.receiver = null;
        }
        // The WebView is torn down before super.onDestroy, while the activity still owns it.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent makes later getIntent calls see this one instead of the
        // launch intent.
        setIntent(intent);
        // Unlike onCreate, this passes the intent's data URI to the resolver. An intent target
        // opens its app here, and the WebView then loads the fallback URL that resolveUrl returns.
        String startUrl = resolveUrl(LaunchResolver.resolve(intent, intent.getData(), darkTheme));
        webView.loadUrl(startUrl);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes
        // cannot shorten or stretch the gap measured in onResume.
        pausedAtMillis = SystemClock.elapsedRealtime();
        webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
        long now = SystemClock.elapsedRealtime();
        long pausedSince = pausedAtMillis;
        // The page is locked only after a pause of at least 6000 ms, and only while lockEnabled is
        // set. For example, pausing at 10000 and resuming at 15999 gives 5999 and no lock, while
        // resuming at 16000 locks.
        if (pausedSince != 0L && now - pausedSince >= 6000L && lockEnabled) {
            webView.evaluateJavascript("$Ixvirix.lockApp();", null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle webViewState = new Bundle();
        // The WebView's history goes into its own bundle under "webViewState", the key onCreate
        // reads back.
        webView.saveState(webViewState);
        outState.putBundle("webViewState", webViewState);
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Flushing writes in-memory cookies to storage, so a session survives if the process
            // is killed while stopped. Any failure is ignored.
            CookieManager.getInstance().flush();
        } catch (Throwable throwable) { /* ignore */ }
    }

    /**
     * Falls back in three steps: the cached URL, then a URL target resolved with no intent and no
     * data, then the built-in default address.
     */
    public final String getStartUrl() {
        String url = cachedStartUrl;
        if (url == null) {
            LaunchTarget launchTarget = LaunchResolver.resolve(null, null, darkTheme);
            // Only a URL target counts here. Any other kind of target falls through to the default
            // address and nothing is launched.
            UrlTarget target = launchTarget instanceof UrlTarget ? (UrlTarget) launchTarget : null;
            if (target != null) {
                url = target.url;
            }
            if (url == null) {
                return "https://webapp.example/app";
            }
        }
        return url;
    }

    // endregion

    // region WebView

    /**
     * Releases the page and its JS bridge, detaches the WebView and destroys it.
     */
    public final void destroyWebView() {
        // The whole teardown sits in one try block, so a failure at any step skips the steps after
        // it. The order is stop loading, remove the bridge, drop the chrome client, detach from
        // the parent and destroy, with destroy last because the view must already be out of the
        // hierarchy.
        WebView webview = webView;
        if (webview != null) {
            try {
                webview.stopLoading();
                ContentWebView webview2 = webView;
                // The bridge is removed the same way setupWebView installed it.
                // "$IxvirixAppNative" is the listener name the start script posts to.
                if (!webview2.bridgeUsesWebMessage) {
                    webview2.removeJavascriptInterface("$IxvirixApp");
                } else if (WebViewFeatures.isSupported("WEB_MESSAGE_LISTENER")) {
                    try {
                        // On a WebView that lacks the listener feature this throws into the empty
                        // catch, which skips the removal.
                        if (!WebViewFeatures.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                        }
                        WebViewBridgeApi.adapterFor(webview2).boundary.removeWebMessageListener("$IxvirixAppNative");
                    } catch (Throwable ignored) {
                    }
                }
                // Dropping the chrome client stops file chooser and permission callbacks from
                // reaching webChromeHandler during teardown.
                webView.setWebChromeClient(null);
                ViewParent parent = webView.getParent();
                ViewGroup viewGroup;
                if (parent instanceof ViewGroup) {
                    viewGroup = (ViewGroup) parent;
                } else {
                    viewGroup = null;
                }
                if (viewGroup != null) {
                    viewGroup.removeView(webView);
                }
                webView.destroy();
            } catch (Throwable th) { /* ignore */ }
        }
    }

    public final AppContainer getAppState() {
        // The first call creates the container through the lazy value, and later calls return the
        // same instance.
        return (AppContainer) appState.getValue();
    }

    public final MainViewModel getMainViewModel() {
        // The first call creates the view model through the lazy holder's factory.
        return (MainViewModel) mainViewModel.getValue();
    }

    /**
     * Builds a new WebView on each call and replaces the webView field. It needs binding to be
     * set, because the view is added to binding.swipeRefresh.
     */
    public final void setupWebView(String startUrl, Bundle savedState) {
        ContentWebView webView = new ContentWebView(this, null, 0);
        webView.layerMode = LayerMode.DEFAULT;
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setNestedScrollingEnabled(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Takes focus at once so that text fields in the page can receive keyboard input.
        webView.requestFocus(View.FOCUS_DOWN);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage must be on for the bridge scripts and for the page itself.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows turned off, a page's window.open or target=_blank navigates in
        // this same WebView rather than opening a new one.
        settings.setSupportMultipleWindows(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // Fixing text zoom at 100 keeps the system font-size setting from rescaling the page's
        // text.
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // http subresources are blocked on https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The page's scripts and its server see this suffix on every request the WebView makes.
        String userAgent = settings.getUserAgentString() + " IxvirixAndroidApp/362-3.6.2";
        settings.setUserAgentString(userAgent);

        // Honor the app theme for web content too, where the platform supports it.
        if (WebViewFeatures.isSupported("ALGORITHMIC_DARKENING")) {
            try {
                DarkeningHelper.apply(webView.getSettings());
            } catch (Throwable th) { /* unsupported on this build — no-op */ }
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, so embedded frames from other
        // sites keep their sessions.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // A scale of zero leaves scaling at its default, which works together with the wide
        // viewport and overview mode set above.
        webView.setInitialScale(0);
        // The SafeBrowsing call is made only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            SafeBrowsing.enable(webView);
        }
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Assigned before the container check below. If that check fails, the field still holds a
        // WebView that is never attached or loaded.
        this.webView = webView;

        // Handlers.
        FileChooserLauncher chromeHandler = webChromeHandler;
        // File chooser and permission requests are routed by method reference into
        // webChromeHandler's onShowFileChooser and onWebPermissionRequest.
        webView.setWebChromeClient(new ChromeClient(
            new FileChooserRef(2, chromeHandler, FileChooserLauncher.class, "onShowFileChooser", "onShowFileChooser(Landroid/webkit/ValueCallback;Landroid/webkit/WebChromeClient$FileChooserParams;)Z", 0),
            new PermissionCallback(1, chromeHandler, FileChooserLauncher.class, "onWebPermissionRequest", "onWebPermissionRequest(Landroid/webkit/PermissionRequest;)V", 0, 1)
        ));

        webView.setWebViewClient(new BrowserWebViewClient(this, new ExternalLinkLambda(15, this)));

        WebBridge bridge = webBridge;
        // Without an initialised container, nothing is attached, no transport is chosen and no
        // page is loaded. Only the diagnostic at the end runs.
        AppContainer appContainer = AppContainer.instance;
        if (appContainer != null) {
            Analytics analytics = appContainer.analytics();
            // Prefer the web-message transport with document-start scripts; fall back to
            // addJavascriptInterface when the WebView lacks support or the setup fails.
            boolean webMessage;
            // The web-message path needs both the listener feature and document-start scripts. If
            // either is missing, the legacy interface is used.
            if (!WebViewFeatures.isSupported("WEB_MESSAGE_LISTENER") || !WebViewFeatures.isSupported("DOCUMENT_START_SCRIPT")) {
                webMessage = false;
            } else {
                Object result;
                try {
                    // The same origin set limits both the message listener and all three start
                    // scripts.
                    LinkedHashSet allowedOrigins = Origins.allowed;
                    WebViewBridgeApi.addMessageListener(webView, allowedOrigins, new BridgeMessageListener(webView, bridge));
                    // Defines window.$IxvirixApp on top of the native channel and packs each call
                    // as JSON {m: method, a: args}, with every argument turned into a string. It
                    // returns early when $IxvirixApp already exists. It also defines
                    // navigator.share and navigator.canShare when the page has no share of its
                    // own.
                    WebViewBridgeApi.addStartScript(webView,
                            "(function () {\n  if (window.$IxvirixApp) return;\n  var NATIVE = '$IxvirixAppNative';\n  function call(m, a) {\n    var n = window[NATIVE];\n    if (!n) return;\n    try { n.postMessage(JSON.stringify({ m: m, a: a })); } catch (e) {}\n  }\n  window.$IxvirixApp = {\n    onThemeChange: function (t) { call('onThemeChange', [String(t)]); },\n    startSmsRetriever: function () { call('startSmsRetriever', []); },\n    onCallbackRegistered: function () { call('onCallbackRegistered', []); },\n    onBodyOverflowChangedListener: function (o) {\n      call('onBodyOverflowChangedListener', [String(o)]);\n    },\n    onNoPullRegionsChanged: function (r) {\n      call('onNoPullRegionsChanged', [String(r)]);\n    },\n    onRequestBiometric: function () { call('onRequestBiometric', []); },\n    openAppSettings: function () { call('openAppSettings', []); },\n    share: function (t, x, u) {\n      call('share', [String(t || ''), String(x || ''), String(u || '')]);\n    }\n  };\n\n  // WebView has no Web Share API \u2014 navigator.share is a Chrome-browser\n  // feature. Define it here so the page's existing feature detection and\n  // share callsites work unchanged. Files are explicitly unsupported\n  // (they need a FileProvider content:// grant), so canShare() reports\n  // false for them and the page can fall back on its own.\n  try {\n    if (!navigator.share) {\n      Object.defineProperty(navigator, 'share', {\n        value: function (d) {\n          d = d || {};\n          if (d.files && d.files.length) {\n            return Promise.reject(\n              new DOMException('files are not shareable', 'NotAllowedError')\n            );\n          }\n          if (!d.title && !d.text && !d.url) {\n            return Promise.reject(new TypeError('nothing to share'));\n          }\n          window.$IxvirixApp.share(d.title, d.text, d.url);\n          // Resolves once the chooser is launched: the native side cannot\n          // report a dismissal, so a cancel looks like a success here.\n          return Promise.resolve();\n        }\n      });\n      Object.defineProperty(navigator, 'canShare', {\n        value: function (d) { return !(d && d.files && d.files.length); }\n      });\n    }\n  } catch (e) {}\n})();",
                            allowedOrigins);
                    // Binds once the body exists and watches style and class attribute changes on
                    // the body and the root element. It batches reads to one per animation frame
                    // and reports 'hidden' or 'visible' through onBodyOverflowChangedListener,
                    // only when the value changes.
                    WebViewBridgeApi.addStartScript(webView,
                            "(function () {\n  function bind() {\n    if (window.__ixvirixOverflowBound) return;\n    var body = document.body;\n    if (!body) return;\n    window.__ixvirixOverflowBound = true;\n\n    var last = null;\n    var queued = false;\n\n    function read() {\n      queued = false;\n      var s = window.getComputedStyle(document.body);\n      var hidden = s.overflowY === 'hidden' || s.overflow === 'hidden';\n      if (hidden === last) return;\n      last = hidden;\n      var bridge = window.$IxvirixApp;\n      if (bridge) bridge.onBodyOverflowChangedListener(hidden ? 'hidden' : 'visible');\n    }\n\n    function schedule() {\n      if (queued) return;\n      queued = true;\n      requestAnimationFrame(read);\n    }\n\n    var opts = { attributes: true, attributeFilter: ['style', 'class'] };\n    var mo = new MutationObserver(schedule);\n    mo.observe(body, opts);\n    if (document.documentElement) mo.observe(document.documentElement, opts);\n    read();\n  }\n\n  if (document.readyState === 'loading') {\n    document.addEventListener('DOMContentLoaded', bind, { once: true });\n  } else {\n    bind();\n  }\n})();",
                            allowedOrigins);
                    // Tracks up to 24 scrolled elements, dropping the oldest. It reports iframes
                    // and any tracked scroller whose scrollTop is above zero, with at most 24
                    // entries, each as [left, top, width, height] rounded to device pixels. For
                    // example, a 100×50 CSS box at left 10, top 20 with a devicePixelRatio of 2.5
                    // becomes [25, 50, 250, 125]. The JSON is sent only when it differs from the
                    // last one sent.
                    result = WebViewBridgeApi.addStartScript(webView,
                            "(function () {\n  function bind() {\n    if (window.__ixvirixNoPullBound) return;\n    if (!document.documentElement) return;\n    window.__ixvirixNoPullBound = true;\n\n    var MAX = 24;\n    var scrollers = [];\n    var queued = false;\n    var last = '';\n\n    function track(el) {\n      if (!el || el.nodeType !== 1) return;\n      if (scrollers.indexOf(el) !== -1) return;\n      if (scrollers.length >= MAX) scrollers.shift();\n      scrollers.push(el);\n    }\n\n    function push(out, el, dpr) {\n      var r = el.getBoundingClientRect();\n      if (r.width <= 0 || r.height <= 0) return;\n      out.push([\n        Math.round(r.left * dpr), Math.round(r.top * dpr),\n        Math.round(r.width * dpr), Math.round(r.height * dpr)\n      ]);\n    }\n\n    function read() {\n      queued = false;\n      var dpr = window.devicePixelRatio || 1;\n      var out = [];\n      var frames = document.getElementsByTagName('iframe');\n      for (var i = 0; i < frames.length && out.length < MAX; i++) {\n        push(out, frames[i], dpr);\n      }\n      for (var j = scrollers.length - 1; j >= 0; j--) {\n        var el = scrollers[j];\n        if (!el.isConnected) { scrollers.splice(j, 1); continue; }\n        if (el.scrollTop > 0 && out.length < MAX) push(out, el, dpr);\n      }\n      var json = JSON.stringify(out);\n      if (json === last) return;\n      last = json;\n      var bridge = window.$IxvirixApp;\n      if (bridge) bridge.onNoPullRegionsChanged(json);\n    }\n\n    function schedule() {\n      if (queued) return;\n      queued = true;\n      requestAnimationFrame(read);\n    }\n\n    // Capture phase: scroll does not bubble, but it does capture, so this is\n    // the one listener that sees every nested scroller on the page.\n    document.addEventListener('scroll', function (e) {\n      track(e.target);\n      schedule();\n    }, true);\n    document.addEventListener(\n      'touchstart', schedule, { capture: true, passive: true }\n    );\n    window.addEventListener('resize', schedule, true);\n    if (window.visualViewport) {\n      window.visualViewport.addEventListener('resize', schedule);\n    }\n    // childList only: an overlay or a widget iframe appears as an insertion,\n    // and attribute churn on a busy page would just burn callbacks.\n    new MutationObserver(schedule).observe(document.documentElement, {\n      childList: true, subtree: true\n    });\n    schedule();\n  }\n\n  if (document.readyState === 'loading') {\n    document.addEventListener('DOMContentLoaded', bind, { once: true });\n  } else {\n    bind();\n  }\n})();",
                            allowedOrigins);
                } catch (Throwable e) {
                    // Wrapping the exception lets one instanceof check below decide between the
                    // two transports.
                    result = new Failure(e);
                }
                // Any exception from the listener or from any of the three start scripts lands
                // here as a Failure. Success therefore means the whole web-message setup went
                // in, not only the last script.
                boolean failed = result instanceof Failure;
                webMessage = !failed;
                if (!failed) {
                    // Set only when the listener and all three scripts went in without an
                    // exception.
                    webView.startScriptsInstalled = true;
                }
                if (failed) {
                    try {
                        if (!WebViewFeatures.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                            throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                        }
                        // On failure the listener is removed again, so the page does not keep a
                        // native channel while the app falls back to the interface. On builds
                        // without the feature this is skipped through the empty catch.
                        WebViewBridgeApi.adapterFor(webView).boundary.removeWebMessageListener("$IxvirixAppNative");
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (webMessage) {
                webView.bridgeUsesWebMessage = true;
                AnalyticsStore store = analytics.tracker.store;
                // Both branches post a bridge_transport event, so analytics records which
                // transport each WebView ended up with.
                store.dispatcher.queue.post(new TransportEvent(store, "bridge_transport", "web-message", 0));
            } else {
                AnalyticsStore store = analytics.tracker.store;
                store.dispatcher.queue.post(new TransportEvent(store, "bridge_transport", "legacy-interface", 0));
                analytics.log("bridge: legacy addJavascriptInterface transport");
                // The interface name matches the object the page calls as $IxvirixApp, so page
                // code works the same over either transport.
                webView.addJavascriptInterface(bridge, "$IxvirixApp");
            }

            // Placing the WebView inside the swipe layout lets the layout's pull-to-refresh
            // gesture wrap the page.
            ViewGroup swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            swipeRefresh.addView(webView);
            // Saved state wins over startUrl, so a recreated activity returns to its history
            // instead of reloading the start page.
            if (savedState != null) {
                webView.restoreState(savedState);
            } else if (startUrl != null) {
                webView.loadUrl(startUrl);
            }
            return;
        }
        // Reached only when AppContainer.instance is null. The WebView built above is then never
        // added to the layout.
        Diagnostics.error("AppContainer not initialised. Call AppContainer.init(context) in Application.onCreate().");
    }

    /**
     * Turns a resolved launch target into the URL to load. An external target is
     * handed to its app first; its fallback URL is returned either way.
     */
    public final String resolveUrl(LaunchTarget target) {
        if (target instanceof UrlTarget) {
            return ((UrlTarget) target).url;
        }
        // Any target that is neither a URL nor an intent target ends in
        // UnsupportedTargetException.
        if (!(target instanceof IntentTarget)) {
            throw new UnsupportedTargetException();
        }
        try {
            // Any failure in building or starting the intent is ignored, and the method still
            // returns the fallback URL.
            CustomTabsSpec spec = new CustomTabsSpec(18).build();
            Uri uri = ((IntentTarget) target).uri;
            Intent intent = spec.intent;
            intent.setData(uri);
            startActivity(intent, spec.options);
        } catch (Throwable e) {}
        return ((IntentTarget) target).fallbackUrl;
    }

    /**
     * Sends the FCM token to the page while lockEnabled is set. A token equal to
     * the last one sent is skipped unless force is true.
     */
    public final void sendFcmToken(String token, boolean force) {
        // Returns early when lockEnabled is false, or when force is false and the token equals the
        // last one sent. For example, with fcmToken "a", a token of "a" is skipped unless force is
        // true.
        if (!lockEnabled || !force && Equality.same(token, fcmToken)) {
            return;
        }
        fcmToken = token;
        // JSONObject.quote wraps the token in quotes and escapes it, so it reaches the page as a
        // single JavaScript string literal.
        String quoted = JSONObject.quote(token);
        webView.evaluateJavascript("$Ixvirix.onFCMTokenReceive(" + quoted + ");", null);
    }

    /** Reloads the page, falling back to the start URL. */
    public final void reloadPage() {
        String url = webView.getUrl();
        // A null or blank URL means nothing has loaded yet, so the start URL is loaded instead of
        // reloading.
        if (url == null || StringUtils.isBlank(url)) {
            webView.loadUrl(getStartUrl());
        } else {
            webView.reload();
        }
    }

    /** The URL to come back to: the current one, or the start URL when there is none. */
    public final String resumeUrl() {
        String url = currentUrl;
        // A blank currentUrl is treated the same as null.
        return url != null && !StringUtils.isBlank(url) ? url : getStartUrl();
    }

    // endregion

    // region UI

    /**
     * The loading panel shows while the first page loads, the error panel on error; the spinner
     * follows refreshing, and the loading footer hints at an active VPN.
     */
    public final void render(PageState state) {
        // The loading panel shows only while loading, before any successful load and without an
        // error. A later navigation with hasLoaded already true keeps it hidden.
        binding.llLoading.setVisibility(state.loading && !state.hasLoaded && !state.hasError ? View.VISIBLE : View.GONE);
        // The error panel follows hasError alone, regardless of whether a load is in progress.
        binding.llError.setVisibility(state.hasError ? View.VISIBLE : View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(state.refreshing);
        ((AppCompatTextView) binding.txtLoadingFooter).setText(state.onVpn ? getString(R.string.vpn_hint) : "");
    }

    public final void showExitHintSnackbar() {
        // A short toast, reached through the exitHint reference registered with the back handler
        // in onCreate.
        Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();
    }

    /**
     * Data events are matched by type, and parameterless events by identity with the SimpleEvents
     * constants. Any other event falls through every branch and does nothing.
     */
    public final void handleBridgeEvent(BridgeEvent event) {
        if (event instanceof ThemeChanged) {
            // Only the exact string "dark" selects the dark theme, and any other value means
            // light. The choice is stored under the "darkTheme" key that onCreate reads on the
            // next launch.
            boolean dark = "dark".equals(((ThemeChanged) event).theme);
            darkTheme = dark;
            ((ThemeSource) getAppState().themeStore.getValue()).prefs.preferences.edit().putBoolean("darkTheme", dark).apply();
            windowStyler.setLightStatusBars(!dark);
            windowStyler.setLightNavBars(!dark);
        } else if (event instanceof BodyOverflowChanged) {
            bodyOverflowHidden = ((BodyOverflowChanged) event).hidden;
        } else if (event instanceof NoPullRegionsChanged) {
            // A new list is built and swapped in whole. If the payload is malformed, the list is
            // cleared rather than left partly filled, which removes every no-pull region.
            List<Rect> regions = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(((NoPullRegionsChanged) event).regions);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray r = array.getJSONArray(i);
                    // Each entry is [left, top, width, height], while Rect takes right and bottom.
                    // So [25, 50, 250, 125] becomes Rect(25, 50, 275, 175).
                    regions.add(new Rect(r.getInt(0), r.getInt(1), r.getInt(0) + r.getInt(2), r.getInt(1) + r.getInt(3)));
                }
            } catch (Exception malformed) {
                regions.clear();
            }
            noPullRegions = regions;
        } else if (event instanceof ShareRequest) {
            ShareRequest share = (ShareRequest) event;
            String text = share.text == null || share.text.isEmpty() ? share.url
                    : share.url == null || share.url.isEmpty() ? share.text : share.text + "\n" + share.url;
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, share.title).putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(send, share.title));
        } else if (event == SimpleEvents.OPEN_APP_SETTINGS) {
            // Opens the system details page for this package, where the user can change the app's
            // permissions.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
        } else if (event == SimpleEvents.CALLBACK_REGISTERED) {
            // lockEnabled is set before the token is sent, because sendFcmToken returns early
            // while it is false. force makes the token go out even if it equals the last one sent.
            lockEnabled = true;
            String token = (String) getMainViewModel().tokenFlow.getValue();
            if (token != null) {
                sendFcmToken(token, true);
            }
            // On API 33 and above, posting notifications is a runtime permission, so it is
            // requested here.
            if (Build.VERSION.SDK_INT >= 33) {
                resultLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
        } else if (event == SimpleEvents.REQUEST_BIOMETRIC) {
            showBiometricPrompt();
        } else if (event == SimpleEvents.START_SMS_RETRIEVER) {
            // The receiver holder is touched before the consent flow starts, so that whatever it
            // registers exists when the consent result is delivered.
            receiverRegistration.getValue();
            SmsRetriever.startSmsUserConsent(this, null);
        }
    }

    /** The system biometric prompt; its outcome goes to the page. */
    private void showBiometricPrompt() {
        // BiometricPrompt exists only from API 28. Older devices answer false at once, so the page
        // still gets a result.
        if (Build.VERSION.SDK_INT < 28) {
            answerBiometric(false);
            return;
        }
        Executor main = getMainExecutor();
        // Pressing the negative button reports failure to the page.
        DialogInterface.OnClickListener cancel = (dialog, which) -> answerBiometric(false);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this).setTitle(getString(R.string.app_name))
                .setNegativeButton(getString(R.string.biometric_cancel), main, cancel).build();
        // No onAuthenticationFailed override exists, so an unrecognised attempt leaves the prompt
        // open. Only success or an error sends an answer.
        prompt.authenticate(new CancellationSignal(), main, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                answerBiometric(true);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                answerBiometric(false);
            }
        });
    }

    private void answerBiometric(boolean success) {
        // The boolean is concatenated as the literal true or false in the script call.
        webView.evaluateJavascript("$Ixvirix.onBiometricResult(" + success + ");", null);
    }

    // endregion
}
