/*
 * Bridge event holding the share's title, text and URL exactly as the page sent them, unchecked.
 */
package unnamed;

/** A share from the page. */
public final class ShareRequest implements BridgeEvent {
    public final String title;
    public final String text;
    public final String url;

    public ShareRequest(String title, String text, String url) {
        this.title = title;
        this.text = text;
        this.url = url;
    }
}
