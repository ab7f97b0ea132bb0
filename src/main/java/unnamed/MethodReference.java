/*
 * Adapts one MainActivity method to a Callback by kind: 1 passes each value to render as a
 * PageState, any other kind to handleBridgeEvent as a BridgeEvent.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** MainActivity.render (kind 1) or MainActivity.handleBridgeEvent (kind 0) as a callback. */
public final class MethodReference extends BaseCallback implements Callback {
    public final int kind;

    public MethodReference(Object receiver, Class owner, String name, String signature, int kind) {
        super(1, receiver, owner, name, signature, 0);
        this.kind = kind;
    }

    @Override
    public Object handle(Object arg) {
        // The cast throws ClassCastException for any other value type, so kind 1 belongs only on
        // PageState flows.
        if (kind == 1) {
            ((MainActivity) source).render((PageState) arg);
        } else {
            ((MainActivity) source).handleBridgeEvent((BridgeEvent) arg);
        }
        return Unit.INSTANCE;
    }
}
