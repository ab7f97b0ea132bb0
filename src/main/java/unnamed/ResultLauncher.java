/*
 * Registers with its BaseActivity for a request code, then starts an activity for a result or asks
 * for permissions under that code. Grants reach the callback through deliverPermissions, shaped to
 * the contract: a Boolean for kind 1, a name-to-grant map otherwise.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Launches for a result by its contract: several permissions (0, answered as a map of grants), one
 * permission (1, answered as a Boolean) or an activity (2, answered as an ActivityResult).
 */
public class ResultLauncher {
    public final BaseActivity activity;
    public final Callback callback;
    public final PickContract contract;
    public final int requestCode;

    public ResultLauncher(BaseActivity activity, Callback callback, PickContract contract) {
        this.activity = activity;
        this.callback = callback;
        this.contract = contract;
        this.requestCode = activity.register(this);
    }

    public final void launch(Object input) {
        if (contract.kind == 2) {
            activity.startActivityForResult((Intent) input, requestCode);
            return;
        }
        // Kind 0 takes a String array input and kind 1 a single String; anything else fails the
        // cast.
        String[] permissions = contract.kind == 0 ? (String[]) input : new String[]{(String) input};
        int[] results = new int[permissions.length];
        boolean allHeld = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = PermissionChecks.checkSelfPermission(activity, permissions[i]);
            allHeld &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        // Permissions already held are answered at once, without asking the user.
        if (allHeld) {
            deliverPermissions(permissions, results);
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    final void deliverPermissions(String[] permissions, int[] grantResults) {
        if (contract.kind == 1) {
            // An empty result array counts as refused; [PERMISSION_GRANTED] gives true.
            callback.handle(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            return;
        }
        Map<String, Boolean> granted = new LinkedHashMap<>();
        // Bounded by both arrays; CAMERA granted and RECORD_AUDIO refused give {CAMERA=true,
        // RECORD_AUDIO=false}.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        callback.handle(granted);
    }
}
