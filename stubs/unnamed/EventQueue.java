package unnamed;

/** Stand-in for the analytics event queue: runs each posted event in order. */
public final class EventQueue {
    public synchronized void post(Runnable event) {
        event.run();
    }
}
