/*
 * Helps close a resource on an error path without losing the exception that was already thrown.
 */
package unnamed;

import java.io.Closeable;

/** Closing helpers. */
public final class Closeables {
    private Closeables() {
    }

    /** Closes the resource after cause was thrown; a close error is added to cause as suppressed. */
    public static void closeFinally(Closeable resource, Throwable cause) {
        try {
            resource.close();
        } catch (Throwable closeError) {
            // cause must not be null. The close error is attached to it as suppressed, so cause
            // still carries it when it is thrown.
            cause.addSuppressed(closeError);
        }
    }
}
