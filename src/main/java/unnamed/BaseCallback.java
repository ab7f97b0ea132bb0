/*
 * Stores the six values that describe a method reference. Subclasses such as ExitHintRef and
 * FileChooserRef call their method on source; this class only keeps the values.
 */
package unnamed;

/** A reference to a named method: arity, receiver (source), owner class, name, JVM signature and flags. */
public abstract class BaseCallback {
    public final int arity;
    public final Object source;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public BaseCallback(int arity, Object source, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.source = source;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
