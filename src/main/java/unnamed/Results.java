/*
 * Pulls the exception out of a Failure; any other value, null included, gives null.
 */
package unnamed;

/** Helpers for results that are either a value or a Failure. */
public final class Results {
    private Results() {
    }

    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }
}
