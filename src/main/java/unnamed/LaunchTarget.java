/*
 * Besides being the base type of launch results, it wires a flow to a lifecycle. Values are
 * delivered on the main thread while the scope isn't destroyed, and a lifecycle observer stops the
 * collection on DESTROYED.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** What a launch resolves to: a UrlTarget or an IntentTarget. Also starts flow collections. */
public abstract class LaunchTarget {

    /** Collects spec's flow on the main thread until the scope is destroyed. */
    public static void launchIn(FlowSpec spec, ActivityLifecycle scope) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable stop = spec.flow.collect(value -> {
            Runnable deliver = () -> {
                // Checked at delivery time, so a value posted just before destruction is dropped.
                if (scope.state != ActivityLifecycle.DESTROYED) {
                    spec.action.handle(value);
                }
            };
            // On the main thread the value is delivered at once; from another thread it is posted,
            // so action always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver.run();
            } else {
                main.post(deliver);
            }
            return Unit.INSTANCE;
        });
        // addObserver calls the observer at once with the current state, so a scope that is
        // already DESTROYED stops the collection straight away.
        scope.addObserver(state -> {
            if ((Integer) state == ActivityLifecycle.DESTROYED) {
                stop.run();
            }
            return Unit.INSTANCE;
        });
    }
}
