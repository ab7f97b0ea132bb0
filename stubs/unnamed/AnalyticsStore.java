package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the analytics store: user properties in memory, set through its event queue. */
public final class AnalyticsStore {
    /** The store and its dispatcher are one object here. */
    public final AnalyticsStore dispatcher = this;
    public final EventQueue queue = new EventQueue();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
}
