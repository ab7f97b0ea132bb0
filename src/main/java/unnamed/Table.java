/*
 * A HashMap of String to String, sized up front by the caller.
 */
package unnamed;

import java.util.HashMap;

/** A map of strings. */
public final class Table extends HashMap<String, String> {
    public Table(int initialCapacity) {
        super(initialCapacity);
    }
}
