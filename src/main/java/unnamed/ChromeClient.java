/*
 * A WebChromeClient that overrides only two hooks. File chooser requests go through FileChooserRef
 * to the launcher, and web permission requests go to a callback. All other hooks keep
 * WebChromeClient's default behavior.
 */
package unnamed;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Hands file chooser and web permission requests to their two references. */
public final class ChromeClient extends WebChromeClient {
    public final FileChooserRef fileChooser;
    public final Callback permissionRequests;

    public ChromeClient(FileChooserRef fileChooser, Callback permissionRequests) {
        this.fileChooser = fileChooser;
        this.permissionRequests = permissionRequests;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Returning true tells the WebView that the callback will be called later; the launcher's
        // own return value decides this.
        return fileChooser.invoke(callback, params);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The handler has to grant or deny the request itself; the value handle returns is
        // ignored.
        permissionRequests.handle(request);
    }
}
