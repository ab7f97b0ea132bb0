/*
 * A single choice, DEFAULT, stored in ContentWebView.layerMode.
 */
package unnamed;

/** The WebView's layer type choice. */
public enum LayerMode {
    DEFAULT
}
