/*
 * Handles callbacks whose behaviour is chosen by a kind code: kind 0 passes a throwable to an
 * error sink, and every other kind answers a WebView permission request for a file-chooser host.
 * For a request it derives the Android permissions that video and audio capture need. It grants at
 * once when none are needed or all are already held. Otherwise it stores the request on the host
 * and launches the host's permission launcher with only the missing permissions.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

public final class PermissionCallback extends BaseCallback implements Callback {
    /**
     * Zero selects error forwarding; any other value selects permission-request handling.
     */
    public final int kind;

    public PermissionCallback(final int id, final Object source, final Class listener, final String methodName, final String methodSig, final int paramsSize, final int kind) {
        super(id, source, listener, methodName, methodSig, paramsSize);
        this.kind = kind;
    }

    @Override
    public final Object handle(final Object arg) {
        final int i = this.kind;
        final Unit unit = Unit.INSTANCE;
        final Object source = this.source;
        return switch (i) {
            default -> {
                final PermissionRequest request = (PermissionRequest)arg;
                final FileChooserLauncher state = (FileChooserLauncher)source;
                // Map the requested WebView resources to the Android permissions they need
                final List<String> perms = new ArrayList<>();
                if (StringArrays.contains(request.getResources(), "android.webkit.resource.VIDEO_CAPTURE")) {
                    perms.add("android.permission.CAMERA");
                }
                if (StringArrays.contains(request.getResources(), "android.webkit.resource.AUDIO_CAPTURE")) {
                    perms.add("android.permission.RECORD_AUDIO");
                }
                // A request without camera or microphone resources is granted in full with no
                // prompt.
                if (perms.isEmpty()) {
                    request.grant(request.getResources());
                    yield unit;
                }

                // Only ask the user for permissions that are not granted yet
                final List<String> missing = new ArrayList<>();
                for (final String perm : perms) {
                    if (PermissionChecks.checkSelfPermission(state.activity, perm) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(perm);
                    }
                }

                if (missing.isEmpty()) {
                    // Grants every resource in the request, not only the capture ones.
                    request.grant(request.getResources());
                } else {
                    // The request is stored before launching, so the host already holds it when
                    // the launcher runs.
                    state.permissionRequest = request;
                    state.webPermissionLauncher.launch(missing.toArray(new String[0]));
                }
                yield unit;
            }
            case 0 -> {
                ((ErrorSink)source).accept((Throwable)arg);
                yield unit;
            }
        };
    }
}
