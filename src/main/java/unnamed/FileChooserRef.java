/*
 * invoke casts source to FileChooserLauncher, forwards the WebView's callback and params, and
 * returns the launcher's answer to ChromeClient.
 */
package unnamed;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/** FileChooserLauncher.onShowFileChooser as a two-argument reference. */
public final class FileChooserRef extends BaseCallback {

    public FileChooserRef(int arity, Object source, Class owner, String name, String signature, int flags) {
        super(arity, source, owner, name, signature, flags);
    }

    public boolean invoke(ValueCallback callback, WebChromeClient.FileChooserParams params) {
        // source must be a FileChooserLauncher, or this throws ClassCastException.
        return ((FileChooserLauncher) source).onShowFileChooser(callback, params);
    }
}
