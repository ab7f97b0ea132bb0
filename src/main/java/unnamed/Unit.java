/*
 * The value callbacks return when they have nothing to give back.
 */
package unnamed;

/** The single "no value" result. */
public enum Unit {
    INSTANCE
}
