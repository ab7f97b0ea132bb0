/*
 * Turns FileChooserLauncher's launcher answers into its next step by kind: an activity result
 * becomes the URI list for answer, a camera permission answer leads to openChooser or a null
 * answer, and a permission map grants or denies the pending PermissionRequest. pickedUris prefers
 * several picked files, then one, then the launcher's capture URI.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;

import java.util.Map;

/**
 * FileChooserLauncher's results: 0 the picked files or the capture, 1 the camera permission for a
 * capture input, 2 the camera permission for the chooser, 3 the permissions of a web request.
 */
public final class ResultCallback implements Callback {
    public final FileChooserLauncher launcher;
    public final int kind;

    public ResultCallback(FileChooserLauncher launcher, int kind) {
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public Object handle(Object result) {
        switch (kind) {
            case 0:
                launcher.answer(pickedUris((Instrumentation.ActivityResult) result));
                break;
            case 1:
                // A capture input can't do without the camera: a refusal cancels it.
                if (Boolean.TRUE.equals(result)) {
                    launcher.openChooser(false);
                } else {
                    launcher.answer(null);
                }
                break;
            case 2:
                // Without the camera, the chooser opens without a capture entry.
                launcher.openChooser(false);
                break;
            default:
                PermissionRequest request = launcher.permissionRequest;
                // Cleared before answering, so a later result can never answer the same request
                // twice.
                launcher.permissionRequest = null;
                Map<String, Boolean> granted = (Map<String, Boolean>) result;
                if (request != null) {
                    // Grants only when at least one permission came back and all were granted; an
                    // empty map, as from an interrupted request, denies.
                    if (!granted.isEmpty() && !granted.containsValue(false)) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }

    /** The picked URIs, or the capture's when nothing was picked; null when cancelled. */
    private Uri[] pickedUris(Instrumentation.ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            return null;
        }
        Intent data = result.getResultData();
        ClipData clip = data != null ? data.getClipData() : null;
        if (clip != null) {
            // A multi-select arrives in ClipData: three picked images give a three-element array.
            Uri[] uris = new Uri[clip.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clip.getItemAt(i).getUri();
            }
            return uris;
        }
        if (data != null && data.getData() != null) {
            return new Uri[]{data.getData()};
        }
        // An OK result with no data is taken as the camera capture, when a capture URI was set.
        return launcher.cameraUri != null ? new Uri[]{launcher.cameraUri} : null;
    }
}
