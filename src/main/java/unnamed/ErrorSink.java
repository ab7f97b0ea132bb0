/*
 * A one-method consumer of a Throwable, for errors that are handed on instead of thrown.
 */
package unnamed;

/** Takes an error that a callback passes on. */
public interface ErrorSink {
    void accept(Throwable error);
}
