/*
 * Holds one value under its own lock and pushes changes to collectors kept in a copy-on-write
 * list, so a collector may unsubscribe during delivery. Delivery runs outside the lock, on the
 * writer's thread.
 */
package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** A value with collectors: each collector gets the current value, then every change. */
public final class MutableStateHolder implements DataFlow {
    private final List<Callback> collectors = new CopyOnWriteArrayList<>();
    private Object value;

    public MutableStateHolder(Object initial) {
        this.value = initial;
    }

    public synchronized Object getValue() {
        return value;
    }

    public boolean compareAndSet(Object expect, Object update) {
        return updateState(expect, update);
    }

    /** Sets update when the value equals expect, or always when expect is null; an equal value is no change. */
    public boolean updateState(Object expect, Object update) {
        synchronized (this) {
            // A null expect skips the check, so compareAndSet(null, x) always writes.
            if (expect != null && !Objects.equals(value, expect)) {
                return false;
            }
            // An equal value is success without notification: value FALSE, update FALSE returns
            // true and collectors hear nothing.
            if (Objects.equals(value, update)) {
                return true;
            }
            value = update;
        }
        for (Callback collector : collectors) {
            collector.handle(update);
        }
        return true;
    }

    @Override
    public Runnable collect(Callback collector) {
        // Added before the current value is read, so a change landing in between still reaches it.
        collectors.add(collector);
        collector.handle(getValue());
        return () -> collectors.remove(collector);
    }
}
