package unnamed;

/** An event flow that can be emitted to. */
public interface MutableEventFlow extends EventFlow {
    /** Returns false when the event was dropped. */
    boolean emit(Object event);
}
