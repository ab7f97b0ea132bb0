package unnamed;

/** An event the page sends through the bridge. */
public interface BridgeEvent {
}
