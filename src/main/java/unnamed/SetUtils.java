/*
 * The LinkedHashSet keeps first-seen order and drops duplicates: {"a","b","a"} gives [a, b], then
 * wrapped read-only.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Set helpers. */
public final class SetUtils {
    private SetUtils() {
    }

    /** An unmodifiable set of the values, in their order. */
    public static Set<String> setOf(String[] values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }
}
