/*
 * A WebView with extra fields that describe how it was set up; other code sets and reads them, and
 * the class itself only passes its constructor arguments to WebView.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The page's WebView, with how its bridge and scripts were installed. */
public final class ContentWebView extends WebView {
    /**
     * null until it is set.
     */
    public LayerMode layerMode;
    /** The document-start scripts are installed, so page finishes need not inject them. */
    public boolean startScriptsInstalled;
    /** The bridge is the web-message listener rather than the JavaScript interface. */
    public boolean bridgeUsesWebMessage;
    public boolean offscreenPreRasterEnabled;

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
