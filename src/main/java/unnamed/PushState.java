/*
 * Loads the saved push token into a state holder and writes each later non-null token back, so the
 * next start reads it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The push token, kept in the app's preferences so a later start has it. */
public final class PushState {
    public final MutableStateHolder tokenState;

    public PushState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(ThemeSource.PREFERENCES, Context.MODE_PRIVATE);
        tokenState = new MutableStateHolder(preferences.getString("fcmToken", null));
        // collect delivers the current value at once, so a loaded token is rewritten on
        // construction; null is skipped and never erases one.
        tokenState.collect(token -> {
            if (token != null) {
                preferences.edit().putString("fcmToken", (String) token).apply();
            }
            return Unit.INSTANCE;
        });
    }
}
