/*
 * Wraps a cancellable continuation and forwards resume, cancellation and context calls to it. A
 * resume that the handler accepts also clears the owner slot of the SuspendLock, and the
 * cancellation callback it passes is an OwnerRelease bound to that lock and this waiter.
 */
package unnamed;

public final class ForwardingCallback implements ResumableContinuation, SegmentWaiter {
    public final SuspendLock owner;

    public ForwardingCallback(SuspendLock owner, CancellableTask handler) {
        this.owner = owner;
        this.handler = handler;
    }

    public final CancellableTask handler;

    @Override
    public final void invokeOnCancellation(QueueSegment segment, int index) {
        handler.invokeOnCancellation(segment, index);
    }

    @Override
    public final ExecutionContext getRequest() {
        return this.handler.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.handler.resumeWith(result);
    }

    @Override
    public final ResumeToken tryResume(Object value, CancelHandler idempotent) {
        Unit unit = (Unit) value;
        SuspendLock lockbox = this.owner;

        // The release callback is handed to the handler, so the lock can be released if the
        // resumed waiter is cancelled later.
        OwnerRelease onCancellation = new OwnerRelease(lockbox, this);

        ResumeToken handled = this.handler.tryResume(unit, onCancellation);
        if (handled != null) {
            // The owner is cleared only when the handler accepts the resume; a null token means it
            // was already resumed or cancelled, and the lock's state stays as it is.
            SuspendLock.OWNER.set(lockbox, null);
        }

        return handled;
    }

    @Override
    public final void completeResume(Object token) {
        this.handler.completeResume(token);
    }
}
