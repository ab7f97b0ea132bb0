/*
 * Holds the app context and two values made lazily by LazyInit kinds 0 and 1 from that context. It
 * also holds one Analytics and one CrashReporter. The static volatile instance lets any thread
 * read the container once it has been set.
 */
package unnamed;

import android.content.Context;

/** The app's shared objects, made once in IxvirixApplication. */
public final class AppContainer {
    public static volatile AppContainer instance;
    public static final Lock lock = new Lock();

    public final Context context;
    public final LazyValue themeStore;
    public final LazyValue state;
    /**
     * Made together with the container, and the accessor returns this same object every time, so
     * all callers share it.
     */
    private final Analytics analytics = new Analytics();
    private final CrashReporter crashReporter = new CrashReporter();

    public AppContainer(Context context) {
        this.context = context;
        this.themeStore = new LazyValue(new LazyInit(0, context));
        this.state = new LazyValue(new LazyInit(1, context));
    }

    public Analytics analytics() {
        return analytics;
    }

    public CrashReporter crashReporter() {
        return crashReporter;
    }
}
