/*
 * Holds the state as one of five ordered ints and hands that int to every observer on each moveTo.
 * A new observer is called at once with the current state. The copy-on-write list lets an observer
 * add or remove observers while it is being notified.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An activity's lifecycle state; observers get the current state, then every change. */
public final class ActivityLifecycle {
    public static final int DESTROYED = 0;
    public static final int INITIALIZED = 1;
    public static final int CREATED = 2;
    public static final int STARTED = 3;
    public static final int RESUMED = 4;

    /**
     * Stays INITIALIZED until the activity's first moveTo.
     */
    public int state = INITIALIZED;
    private final List<Callback> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Callback observer) {
        observers.add(observer);
        observer.handle(state);
    }

    public void removeObserver(Callback observer) {
        observers.remove(observer);
    }

    public void moveTo(int newState) {
        state = newState;
        for (Callback observer : observers) {
            observer.handle(newState);
        }
    }
}
