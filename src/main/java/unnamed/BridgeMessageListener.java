/*
 * Passes each message string unchanged to WebBridge.handleMessage; webView is stored with the
 * bridge but never read here.
 */
package unnamed;

import com.ixvirix.app.ui.main.bridge.WebBridge;

/** The web-message listener: each posted JSON message goes to the bridge. */
public final class BridgeMessageListener {
    public final ContentWebView webView;
    public final WebBridge bridge;

    public BridgeMessageListener(ContentWebView webView, WebBridge bridge) {
        this.webView = webView;
        this.bridge = bridge;
    }

    public void onPostMessage(String message) {
        bridge.handleMessage(message);
    }
}
