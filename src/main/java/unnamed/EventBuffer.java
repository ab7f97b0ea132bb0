/*
 * emit counts the events still waiting and posts each one to the main looper. The posted task
 * lowers the count and calls every current collector. collect adds a collector and returns a
 * Runnable that removes it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Events emitted on any thread (the JS bridge's), delivered in order on the main thread to the
 * collectors present then. At most capacity events wait for delivery; a further one is dropped.
 */
public final class EventBuffer implements MutableEventFlow {
    public final int capacity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Callback> collectors = new CopyOnWriteArrayList<>();
    /**
     * Events posted but not yet delivered; emit can run on any thread, so the count is atomic.
     */
    private final AtomicInteger waiting = new AtomicInteger();

    public EventBuffer(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean emit(Object event) {
        // Incrementing first means two threads can't both take the last slot. With capacity 2 and
        // 2 waiting, the count goes to 3, is put back to 2, and emit returns false.
        if (waiting.incrementAndGet() > capacity) {
            waiting.decrementAndGet();
            return false;
        }
        main.post(() -> {
            // Decremented before delivery, so a collector that emits again already has the freed
            // slot.
            waiting.decrementAndGet();
            // Collectors are read when the task runs, so one added after emit but before delivery
            // still gets the event.
            for (Callback collector : collectors) {
                collector.handle(event);
            }
        });
        return true;
    }

    @Override
    public Runnable collect(Callback collector) {
        collectors.add(collector);
        // Running the returned Runnable more than once does nothing after the first removal.
        return () -> collectors.remove(collector);
    }
}
