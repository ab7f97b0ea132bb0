/*
 * Runs the base install, then removes the system splash view as its exit starts, so no exit
 * animation plays; getSplashScreen needs API 31.
 */
package unnamed;

import android.app.Activity;

/** The splash on API 31 and later, where the system shows it: its view is removed when it exits. */
public final class SplashScreenHelper extends ActivityHelper {
    public SplashScreenHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void install() {
        super.install();
        activity.getSplashScreen().setOnExitAnimationListener(view -> view.remove());
    }
}
