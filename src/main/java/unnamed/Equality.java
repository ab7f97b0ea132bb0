/*
 * Wraps Objects.equals: two nulls are equal, while a null and a non-null are not.
 */
package unnamed;

import java.util.Objects;

/** Null-safe equality. */
public final class Equality {
    private Equality() {
    }

    public static boolean same(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
