package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the WebView provider's feature checks. Robolectric's WebView has no provider, so
 * every feature reports unsupported unless a test adds its name to supported.
 */
public final class WebViewFeatures {
    public static final Set<String> supported = ConcurrentHashMap.newKeySet();
    public static final WebViewFeatures WEB_MESSAGE_LISTENER = new WebViewFeatures("WEB_MESSAGE_LISTENER");

    public final String name;

    private WebViewFeatures(String name) {
        this.name = name;
    }

    public static boolean isSupported(String name) {
        return supported.contains(name);
    }

    public boolean isSupportedByWebView() {
        return isSupported(name);
    }
}
