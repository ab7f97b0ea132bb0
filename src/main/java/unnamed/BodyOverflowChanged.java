/*
 * An immutable event with one flag, sent from the page to the app as a BridgeEvent.
 */
package unnamed;

/** Whether the page's body overflow is hidden. */
public final class BodyOverflowChanged implements BridgeEvent {
    public final boolean hidden;

    public BodyOverflowChanged(boolean hidden) {
        this.hidden = hidden;
    }
}
