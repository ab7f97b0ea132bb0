/*
 * Caches the initializer's first non-null result under the object's lock, so racing first calls
 * build it once; a null result is not kept and is built again next call.
 */
package unnamed;

/** A value made on first use. */
public final class LazyValue implements ValueProvider {
    private final ValueProvider initializer;
    private Object value;

    public LazyValue(ValueProvider initializer) {
        this.initializer = initializer;
    }

    @Override
    public synchronized Object getValue() {
        if (value == null) {
            value = initializer.getValue();
        }
        return value;
    }
}
