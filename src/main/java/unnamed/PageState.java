/*
 * An immutable snapshot of six page flags; changes build a new one, often through copy with a keep
 * mask, and swap it into a MutableStateHolder, as MainCallbacks.onRefresh does.
 */
package unnamed;

/** What the page shows. */
public final class PageState {
    public final boolean loading;
    public final boolean hasError;
    public final boolean hasLoaded;
    public final boolean contentShown;
    public final boolean refreshing;
    public final boolean onVpn;

    public PageState(boolean loading, boolean hasError, boolean hasLoaded, boolean contentShown, boolean refreshing, boolean onVpn) {
        this.loading = loading;
        this.hasError = hasError;
        this.hasLoaded = hasLoaded;
        this.contentShown = contentShown;
        this.refreshing = refreshing;
        this.onVpn = onVpn;
    }

    /** A copy with the given values, except that field i keeps its value where bit i of keep is set. */
    public static PageState copy(PageState state, boolean loading, boolean hasError, boolean hasLoaded,
                                 boolean contentShown, boolean refreshing, boolean onVpn, int keep) {
        // Bits: 1 loading, 2 hasError, 4 hasLoaded, 8 contentShown, 16 refreshing, 32 onVpn. E.g.
        // keep 47 keeps all but refreshing, which takes the passed value.
        return new PageState((keep & 1) != 0 ? state.loading : loading, (keep & 2) != 0 ? state.hasError : hasError,
                (keep & 4) != 0 ? state.hasLoaded : hasLoaded, (keep & 8) != 0 ? state.contentShown : contentShown,
                (keep & 16) != 0 ? state.refreshing : refreshing, (keep & 32) != 0 ? state.onVpn : onVpn);
    }
}
