/*
 * An immutable wrapper that carries a Throwable as a value instead of throwing it.
 */
package unnamed;

/** A failed result, holding its Throwable. */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
