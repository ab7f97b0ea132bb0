/*
 * Keeps only the kind; ResultLauncher branches on it in launch and deliverPermissions.
 */
package unnamed;

/** What a result launcher asks for: 0 several permissions, 1 one permission, 2 an activity's result. */
public final class PickContract {
    public final int kind;

    public PickContract(int kind) {
        this.kind = kind;
    }
}
