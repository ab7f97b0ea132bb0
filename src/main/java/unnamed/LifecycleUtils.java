/*
 * Wraps a DataFlow so its upstream collection follows a lifecycle: collection starts on reaching
 * STARTED and is cancelled when the state falls below it.
 */
package unnamed;

/** Flows bound to a lifecycle. */
public final class LifecycleUtils {
    private LifecycleUtils() {
    }

    /** Collects the flow only while the lifecycle is at least started, again from its start each time. */
    public static DataFlow withLifecycle(DataFlow flow, ActivityLifecycle lifecycle) {
        return collector -> {
            // A one-slot array lets the lambda hold and replace the upstream cancel handle; null
            // means not collecting.
            Runnable[] upstream = new Runnable[1];
            Callback observer = state -> {
                boolean started = (Integer) state >= ActivityLifecycle.STARTED;
                if (started && upstream[0] == null) {
                    // Each restart collects anew, so a MutableStateHolder source replays its
                    // current value.
                    upstream[0] = flow.collect(collector);
                } else if (!started && upstream[0] != null) {
                    upstream[0].run();
                    upstream[0] = null;
                }
                return Unit.INSTANCE;
            };
            lifecycle.addObserver(observer);
            // Observation stops first, so no later state change can restart collection, then any
            // running upstream is cancelled.
            return () -> {
                lifecycle.removeObserver(observer);
                if (upstream[0] != null) {
                    upstream[0].run();
                }
            };
        };
    }
}
