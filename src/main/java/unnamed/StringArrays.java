/*
 * Linear search by equals: a null array gives false and null elements are fine, but value must be
 * non-null.
 */
package unnamed;

/** String array helpers. */
public final class StringArrays {
    private StringArrays() {
    }

    public static boolean contains(String[] values, String value) {
        if (values != null) {
            for (String each : values) {
                if (value.equals(each)) {
                    return true;
                }
            }
        }
        return false;
    }
}
