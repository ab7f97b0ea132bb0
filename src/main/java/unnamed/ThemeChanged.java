/*
 * Bridge event carrying the page's theme string as sent.
 */
package unnamed;

/** The page's theme, "dark" or "light". */
public final class ThemeChanged implements BridgeEvent {
    public final String theme;

    public ThemeChanged(String theme) {
        this.theme = theme;
    }
}
