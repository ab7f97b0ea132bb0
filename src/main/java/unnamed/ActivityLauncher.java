/*
 * A ResultLauncher fixed to PickContract(2), so callers pass only the activity and the result
 * callback.
 */
package unnamed;

/** Starts an activity for its result. */
public final class ActivityLauncher extends ResultLauncher {
    public ActivityLauncher(BaseActivity activity, Callback callback) {
        super(activity, callback, new PickContract(2));
    }
}
