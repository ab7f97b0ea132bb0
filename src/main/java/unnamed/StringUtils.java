/*
 * String helpers over CharSequence and String, with whitespace and case handling.
 */
package unnamed;

/** String helpers. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Trims leading and trailing whitespace; null gives "". */
    public static CharSequence trim(CharSequence text) {
        return text == null ? "" : text.toString().trim();
    }

    /**
     * Unlike trim, null text throws here; whitespace only, as "  ", counts as blank.
     */
    public static boolean isBlank(CharSequence text) {
        return text.toString().trim().isEmpty();
    }

    /** Whether text starts with prefix, ignoring case. */
    public static boolean startsWith(String text, String prefix) {
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
