/*
 * Delegates to Context.checkSelfPermission, which gives PERMISSION_GRANTED (0) or
 * PERMISSION_DENIED (-1) for the calling app.
 */
package unnamed;

import android.content.Context;

/** Permission checks; 0 is PERMISSION_GRANTED. */
public final class PermissionChecks {
    private PermissionChecks() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
