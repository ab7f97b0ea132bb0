/*
 * A plain holder filled field by field; BackCallback reads owner for the press state and calls the
 * three callbacks.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** What back does: go back in the page, exit, or show the exit hint. */
public final class BackSpec {
    public MainActivity owner;
    public Callback onBack;
    public Callback onExit;
    public Callback exitHint;
}
