/*
 * LaunchTarget holding a URL string, stored without parsing.
 */
package unnamed;

/** A URL to load in the app. */
public final class UrlTarget extends LaunchTarget {
    public final String url;

    public UrlTarget(String url) {
        this.url = url;
    }
}
