/*
 * fail always throws NullPointerException with the given message, so it never returns normally.
 */
package unnamed;

/** Fails view binding. */
public final class BindingErrors {
    private BindingErrors() {
    }

    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
