/*
 * Hands out an activity's lifecycle registry as the scope that flows bind to, as
 * LifecycleUtils.withLifecycle does.
 */
package unnamed;

/** The scope of an activity: its lifecycle, which ends when the activity is destroyed. */
public final class LifecycleScopes {
    private LifecycleScopes() {
    }

    public static ActivityLifecycle scopeOf(BaseActivity activity) {
        return activity.lifecycleRegistry;
    }
}
