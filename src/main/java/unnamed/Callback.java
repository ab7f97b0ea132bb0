/*
 * The single-method function type used throughout for listeners, lifecycle observers and actions.
 */
package unnamed;

/** A function of one argument; callers may ignore the result. */
public interface Callback {
    Object handle(Object arg);
}
