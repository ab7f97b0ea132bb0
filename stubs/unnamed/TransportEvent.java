package unnamed;

import android.util.Log;

/** Stand-in analytics event that sets one user property on the store. */
public final class TransportEvent implements Runnable {
    private final AnalyticsStore store;
    private final String name;
    private final String value;
    public final int kind;

    public TransportEvent(AnalyticsStore store, String name, String value, int kind) {
        this.store = store;
        this.name = name;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        store.userProperties.put(name, value);
        Log.i("Analytics", "user property " + name + " = " + value);
    }
}
