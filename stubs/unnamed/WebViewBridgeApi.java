package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the WebView provider's web-message API. Per WebView it keeps the message listener,
 * installed as "$IxvirixAppNative", and the document-start scripts, each with its origin rules;
 * postMessage delivers a message as a page of that origin would.
 */
public final class WebViewBridgeApi {
    public static final String LISTENER_NAME = "$IxvirixAppNative";
    private static final Map<WebView, WebViewBridgeApi> ADAPTERS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The adapter and its boundary are one object here. */
    public final WebViewBridgeApi boundary = this;
    public final Map<String, BridgeMessageListener> listeners = new LinkedHashMap<>();
    public final Map<String, Set<String>> listenerOrigins = new LinkedHashMap<>();
    public final List<String> startScripts = new ArrayList<>();

    public static WebViewBridgeApi adapterFor(WebView webView) {
        return ADAPTERS.computeIfAbsent(webView, w -> new WebViewBridgeApi());
    }

    public static void addMessageListener(WebView webView, Set<String> origins, BridgeMessageListener listener) {
        require("WEB_MESSAGE_LISTENER", origins);
        WebViewBridgeApi adapter = adapterFor(webView);
        // The listener is always stored under LISTENER_NAME and replaces any earlier one, whereas
        // androidx.webkit's addWebMessageListener takes the JavaScript object name as an argument.
        adapter.listeners.put(LISTENER_NAME, listener);
        adapter.listenerOrigins.put(LISTENER_NAME, origins);
    }

    /** Returns the script's handle, its index among the WebView's start scripts. */
    public static Object addStartScript(WebView webView, String script, Set<String> origins) {
        require("DOCUMENT_START_SCRIPT", origins);
        WebViewBridgeApi adapter = adapterFor(webView);
        adapter.startScripts.add(script);
        // A plain index cannot remove the script, where androidx.webkit's
        // addDocumentStartJavaScript returns a ScriptHandler whose remove() does.
        return adapter.startScripts.size() - 1;
    }

    public void removeWebMessageListener(String name) {
        listeners.remove(name);
        listenerOrigins.remove(name);
    }

    /** Delivers a message from a page of the given origin; returns whether a listener took it. */
    public boolean postMessage(String origin, String message) {
        BridgeMessageListener listener = listeners.get(LISTENER_NAME);
        // Origins match here only by exact string, while androidx.webkit matches rules such as "*"
        // or wildcard subdomains.
        if (listener == null || !listenerOrigins.get(LISTENER_NAME).contains(origin)) {
            return false;
        }
        listener.onPostMessage(message);
        return true;
    }

    /** Origin rules are scheme://host[:port] with no path, as the provider requires. */
    private static void require(String feature, Set<String> origins) {
        if (!WebViewFeatures.isSupported(feature)) {
            throw new UnsupportedOperationException(feature + " is not supported by this WebView");
        }
        for (String rule : origins) {
            Uri uri = Uri.parse(rule);
            // A bare "*" has no scheme here and throws, though androidx.webkit accepts it as a
            // rule that allows every origin.
            if (uri.getScheme() == null || uri.getHost() == null || !uri.getPath().isEmpty()) {
                throw new IllegalArgumentException("Invalid origin rule: " + rule);
            }
        }
    }
}
