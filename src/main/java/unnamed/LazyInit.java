/*
 * Builds a value by kind on every getValue call and never caches it: kinds 0 and 1 construct a
 * fresh ThemeSource or PushState from the stored context, and any other kind hands back
 * AppContainer.instance.
 */
package unnamed;

import android.content.Context;

/** Makes a lazy value: 0 the ThemeSource, 1 the PushState, 3 the AppContainer. */
public final class LazyInit implements ValueProvider {
    public final int kind;
    public final Context context;

    /**
     * Leaves the context null, which suits only kinds that never read it, such as the AppContainer
     * one.
     */
    public LazyInit(int kind) {
        this(kind, null);
    }

    public LazyInit(int kind, Context context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object getValue() {
        switch (kind) {
            case 0:
                return new ThemeSource(context);
            case 1:
                return new PushState(context);
            default:
                // While the container is still null, Diagnostics.error is called with the setup
                // hint before instance is returned.
                if (AppContainer.instance == null) {
                    Diagnostics.error("AppContainer not initialised. Call AppContainer.init(context) in Application.onCreate().");
                }
                return AppContainer.instance;
        }
    }
}
