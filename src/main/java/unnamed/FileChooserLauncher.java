/*
 * Connects a WebView file-input request to Android's pickers and camera. onShowFileChooser stores
 * the request in the mutable fields, then openChooser chooses one of three paths: ask for camera
 * permission, launch a capture intent directly, or open a GET_CONTENT chooser that may also offer
 * the camera. The callback, params and cameraUri fields together describe the one pending request,
 * and answer delivers the URIs and clears all three. All four launchers are registered once, in
 * the constructor.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.ixvirix.app.R;
import com.ixvirix.app.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileChooserLauncher {
    public final MainActivity activity;
    public final ResultLauncher webPermissionLauncher;
    public final ResultLauncher intentLauncher;
    public final ResultLauncher capturePermissionLauncher;
    public final ResultLauncher choosePermissionLauncher;

    /**
     * Non-null while a WebView request is waiting. openChooser does nothing when it is null.
     */
    public ValueCallback callback;
    public WebChromeClient.FileChooserParams fileChooserParams;
    public PermissionRequest permissionRequest;
    /**
     * Content URI handed to the capture app as its output file. It is set only when a capture
     * intent is actually built.
     */
    public Uri cameraUri;

    /**
     * Each launcher is paired with a ResultCallback that gets this instance and a distinct tag
     * from 0 to 3, so the results of the four launches can be told apart.
     */
    public FileChooserLauncher(MainActivity activity) {
        this.activity = activity;

        PickContract intentAction = new PickContract(2);
        this.intentLauncher = activity.registerForResult(new ResultCallback(this, 0), intentAction);

        PickContract permissionContract = new PickContract(1);
        this.capturePermissionLauncher = activity.registerForResult(new ResultCallback(this, 1), permissionContract);

        PickContract permissionContract2 = new PickContract(1);
        this.choosePermissionLauncher = activity.registerForResult(new ResultCallback(this, 2), permissionContract2);

        PickContract pickContract = new PickContract(0);
        this.webPermissionLauncher = activity.registerForResult(new ResultCallback(this, 3), pickContract);
    }

    /**
     * When true, a page that wants images or videos but has no capture attribute and no camera
     * grant first gets a permission request. Passing false skips that request and shows the
     * chooser without the camera.
     */
    public final void openChooser(boolean askCameraPermission) {
        WebChromeClient.FileChooserParams fileChooserParams = this.fileChooserParams;
        ValueCallback valueCallback = this.callback;
        if (valueCallback != null) {
            // Null params or null accept types are treated as an empty list.
            String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
            if (acceptTypes == null) {
                acceptTypes = new String[0];
            }
            ArrayList arrayList = new ArrayList();
            for (String it : acceptTypes) {
                if (!StringUtils.isBlank(it)) {
                    arrayList.add(it);
                }
            }

            String[] mimeTypes = !arrayList.isEmpty() ? (String[]) arrayList.toArray(new String[0]) : null;
            if (mimeTypes == null) {
                mimeTypes = new String[]{"*/*"};
            }
            boolean needsImages = false;
            boolean needsVideos = false;
            for (String str : mimeTypes) {
                if (StringUtils.startsWith(str, "image") || str.equals("*/*")) {
                    needsImages = true;
                    break;
                }
            }
            for (String str2 : mimeTypes) {
                if (StringUtils.startsWith(str2, "video")) {
                    needsVideos = true;
                    break;
                }
            }
            boolean hasCaptureAttr = fileChooserParams != null && fileChooserParams.isCaptureEnabled();
            boolean hasCameraPermission = PermissionChecks.checkSelfPermission(this.activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
            // A capture attribute without the camera grant asks for permission and returns. The
            // launch resumes through the registered callback.
            if (hasCaptureAttr && !hasCameraPermission) {
                this.capturePermissionLauncher.launch("android.permission.CAMERA");
                return;
            } else if (!askCameraPermission || hasCaptureAttr || ((!needsImages && !needsVideos) || hasCameraPermission)) {
                CharSequence title = fileChooserParams != null ? fileChooserParams.getTitle() : null;
                if (title == null) {
                    title = this.activity.getString(R.string.select_file);
                }
                Intent intent = null;
                if ((needsImages || needsVideos) && hasCameraPermission) {
                    boolean captureVideo = needsVideos && !needsImages;
                    Intent captureIntent = new Intent(captureVideo ? "android.media.action.VIDEO_CAPTURE" : "android.media.action.IMAGE_CAPTURE");
                    // If no activity can handle the capture action, the camera option is skipped.
                    if (captureIntent.resolveActivity(this.activity.getPackageManager()) != null) {
                        // If no external pictures directory is available, a "captures" folder in
                        // the cache directory is used instead.
                        File externalFilesDir = this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        if (externalFilesDir == null) {
                            externalFilesDir = new File(this.activity.getCacheDir(), "captures");
                        }
                        externalFilesDir.mkdirs();
                        File captureFile;
                        try {
                            // If the temp file cannot be created, intent stays null, and only the
                            // content chooser is shown.
                            captureFile = File.createTempFile((captureVideo ? "video_" : "img_").concat("exampleapp_"), captureVideo ? ".mp4" : ".jpg", externalFilesDir);
                        } catch (Throwable e) {
                            captureFile = null;
                        }
                        if (captureFile != null) {
                            // getUriForFile fails unless a FileProvider with this authority is
                            // configured. That failure is caught and treated like a missing file.
                            String authority = this.activity.getPackageName() + ".fileprovider";
                            Uri captureUri;
                            try {
                                captureUri = FileProvider.getUriForFile(this.activity, authority, captureFile);
                            } catch (Throwable e) {
                                captureUri = null;
                            }
                            if (captureUri != null) {
                                this.cameraUri = captureUri;
                                // "output" is the extra a capture app writes its result to. The
                                // grant flags let that app read and write the provider URI.
                                captureIntent.putExtra("output", captureUri);
                                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent = captureIntent;
                            }
                        }
                    }
                }
                // With a capture attribute and a working capture intent, the camera is launched
                // directly below. Otherwise a content chooser is built.
                if (!hasCaptureAttr || intent == null) {
                    Intent getContentIntent = new Intent("android.intent.action.GET_CONTENT");
                    getContentIntent.addCategory("android.intent.category.OPENABLE");
                    getContentIntent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                    if (mimeTypes.length > 1) {
                        getContentIntent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes);
                    }
                    if (fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                        getContentIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                    }
                    Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
                    chooserIntent.putExtra("android.intent.extra.INTENT", getContentIntent);
                    chooserIntent.putExtra("android.intent.extra.TITLE", title);
                    if (intent != null) {
                        // The capture intent is shown as an extra entry next to the content
                        // pickers, and the chooser carries the URI grants for it.
                        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) new Intent[]{intent});
                        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    try {
                        this.intentLauncher.launch(chooserIntent);
                        return;
                    } catch (Exception launchException) {
                        AppContainer container = AppContainer.instance;
                        if (container != null) {
                            container.crashReporter().recordError("FileChooser.launch", launchException);
                            valueCallback.onReceiveValue(null);
                            this.callback = null;
                            this.fileChooserParams = null;
                            this.cameraUri = null;
                            return;
                        }
                        Diagnostics.error("AppContainer not initialised. Call AppContainer.init(context) in Application.onCreate().");
                        return;
                    }
                }
                // Reached only with a capture attribute and a built capture intent.
                this.intentLauncher.launch(intent);
            } else {
                // The permission result is delivered to the callback tagged 2.
                this.choosePermissionLauncher.launch("android.permission.CAMERA");
            }
        }
    }

    /** Keeps the WebView's request and opens the chooser; a request still pending is cancelled first. */
    public final boolean onShowFileChooser(ValueCallback callback, WebChromeClient.FileChooserParams params) {
        // An older pending request is answered with null before it is replaced.
        if (this.callback != null) {
            this.callback.onReceiveValue(null);
        }
        this.callback = callback;
        this.fileChooserParams = params;
        this.cameraUri = null;
        openChooser(true);
        // Returning true tells the WebView that the app owns this request and will answer it
        // through the callback.
        return true;
    }

    /** Answers the pending request (null cancels it) and clears it for the next one. */
    public final void answer(Uri[] uris) {
        ValueCallback valueCallback = this.callback;
        // The fields are cleared before the callback is invoked, so the stored request cannot be
        // answered a second time.
        this.callback = null;
        this.fileChooserParams = null;
        this.cameraUri = null;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(uris);
        }
    }
}
