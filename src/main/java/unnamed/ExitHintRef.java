/*
 * A method-reference callback: handle ignores arg and calls showExitHintSnackbar on the stored
 * source, which must be a MainActivity.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** MainActivity.showExitHintSnackbar as a callback. */
public final class ExitHintRef extends BaseCallback implements Callback {
    public final int kind;

    public ExitHintRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public Object handle(Object arg) {
        ((MainActivity) source).showExitHintSnackbar();
        // Unit.INSTANCE is the "no result" value.
        return Unit.INSTANCE;
    }
}
