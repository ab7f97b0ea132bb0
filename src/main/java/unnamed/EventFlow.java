package unnamed;

/** A read-only flow of events: each reaches the collectors present when it is delivered. */
public interface EventFlow extends DataFlow {
}
