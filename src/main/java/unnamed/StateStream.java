/*
 * Passes collect through to its holder, giving collectors the current value and each change while
 * offering no updateState.
 */
package unnamed;

/** A read-only view of a state holder. */
public final class StateStream implements DataFlow {
    public final MutableStateHolder source;

    public StateStream(MutableStateHolder source) {
        this.source = source;
    }

    @Override
    public Runnable collect(Callback collector) {
        return source.collect(collector);
    }
}
