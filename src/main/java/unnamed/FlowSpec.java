/*
 * An immutable bundle for LaunchTarget.launchIn, which reads only flow and action; flags and
 * immediate are carried along with them.
 */
package unnamed;

/** A flow and the action that collects it. */
public final class FlowSpec {
    public final DataFlow flow;
    public final Callback action;
    public final int flags;
    public final boolean immediate;

    public FlowSpec(DataFlow flow, Callback action, int flags, boolean immediate) {
        this.flow = flow;
        this.action = action;
        this.flags = flags;
        this.immediate = immediate;
    }
}
