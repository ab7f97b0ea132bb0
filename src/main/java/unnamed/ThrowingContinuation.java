/*
 * A flow collector that fails on the first emitted value by throwing its stored throwable
 * unchanged.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ThrowingContinuation implements FlowCollector {

    public final Throwable throwable;

    public ThrowingContinuation(Throwable th) {
        this.throwable = th;
    }

    @Override 
    public final Object emit(Object obj, Continuation continuation) {
        // The throwable is rethrown as it is, so checked exceptions pass through undeclared.
        throw sneakyThrow(this.throwable);
    }

    // Rethrows the throwable as it is, without wrapping checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
