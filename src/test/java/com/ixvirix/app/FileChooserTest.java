/*
 * Drives the file chooser and the media permission handling of the WebChromeClient that the
 * activity installs on its WebView. choose builds stubbed FileChooserParams and passes a callback
 * that appends each answer to answers, so answers.get(n) holds the result of the n-th chooser.
 * started pops the intent the activity launched, and receiveResult plays back the picker, camera
 * or permission screen returning. Camera presence and permissions are set on the shadows before a
 * chooser opens, because they decide what the activity starts.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.ixvirix.app.ui.main.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    /**
     * One entry per chooser, in the order the choosers were opened; a null entry marks a cancel or
     * a denial.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() {
        Fixtures.reset();
        activity = Fixtures.launch();
    }

    /**
     * Mode 0 opens a single item and mode 1 opens several; the title, the filename hint and
     * createIntent all return null.
     */
    private static WebChromeClient.FileChooserParams params(String[] types, int mode, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return mode;
            }

            public String[] getAcceptTypes() {
                return types;
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    private void choose(String[] types, int mode, boolean capture) {
        // Earlier intents are cleared so that started returns the one this chooser launches.
        shadowOf(activity).clearNextStartedActivities();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // onShowFileChooser must return true, which commits the activity to answering through the
        // callback.
        assertTrue(chrome.onShowFileChooser(activity.webView, answers::add, params(types, mode, capture)));
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Makes ACTION_IMAGE_CAPTURE resolve to a fake camera activity in the package manager.
     */
    private static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "Capture";
        PackageManager pm = Fixtures.app().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void pickedFilesOrACancelAnswerTheWebView() {
        // The blank accept type is dropped, so the one real type becomes the intent type. Mode 0
        // adds no multiple-selection extra.
        choose(new String[]{"application/pdf", " "}, 0, false);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title comes from the select_file string resource.
        assertEquals(activity.getString(R.string.select_file), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", content.getType());
        assertFalse(content.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        Uri picked = Uri.parse("content://docs/1");
        // A single pick returns through getData and becomes a one-element answer.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        choose(new String[]{"text/plain", "text/csv"}, 1, false);
        chooser = started();
        content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", content.getType());
        assertTrue(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Multiple picks arrive as ClipData items, here two URIs.
        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://docs/2"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/3")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, data);
        assertEquals(2, answers.get(1).length);

        choose(new String[]{"text/plain"}, 0, false);
        // A cancel answers null and clears the stored callback.
        shadowOf(activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
        assertNull(activity.webChromeHandler.callback);
    }

    @Test
    public void cameraCaptureWritesAFileThePageGets() throws Exception {
        // With the camera permission and a camera present, an image chooser offers capture as its
        // first initial intent.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CAMERA);
        installCamera();

        choose(new String[]{"image/*"}, 0, false);
        Intent chooser = started();
        Intent[] extra = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, extra[0].getAction());
        // Cancelling records null at answers.get(0), so the capture answer below lands at index 1.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        // With capture requested, the camera is launched directly and given a content URI to write
        // to.
        choose(new String[]{"image/*"}, 0, true);
        Intent capture = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writes three bytes, standing for what the camera saves before it returns.
        try (OutputStream out = Fixtures.app().getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // RESULT_OK without data still answers with the output URI, and the three written bytes
        // can be read back from it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, answers.get(1));
        try (InputStream in = Fixtures.app().getContentResolver().openInputStream(output)) {
            assertEquals(3, in.readAllBytes().length);
        }
    }

    @Test
    public void captureWithoutCameraPermissionAsksFirst() {
        // Without the camera permission, capture asks for it first; a denial answers the page with
        // null.
        installCamera();
        choose(new String[]{"image/*"}, 0, true);
        Fixtures.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertNull(answers.get(0));

        choose(new String[]{"image/*"}, 0, true);
        // The shadow grant makes later permission checks agree with the granted answer, and then
        // the camera opens.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CAMERA);
        Fixtures.answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());

        // A chooser for media without the camera asks once, then opens without a capture entry.
        shadowOf(Fixtures.app()).denyPermissions(Manifest.permission.CAMERA);
        choose(new String[]{"video/mp4"}, 0, false);
        // The permission request is answered first; the chooser is started only afterwards, so
        // started finds it.
        Fixtures.answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertFalse(chooser.hasExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    /** A getUserMedia request that records its answer. */
    private static final class MediaRequest extends PermissionRequest {
        /**
         * answer stays null until grant or deny is called; grant does not look at which resources
         * it receives.
         */
        final String[] resources;
        String answer;

        MediaRequest(String... resources) {
            this.resources = resources;
        }

        public Uri getOrigin() {
            // The origin is fixed to the app origin.
            return Uri.parse("https://webapp.example");
        }

        public String[] getResources() {
            return resources;
        }

        public void grant(String[] granted) {
            answer = "granted";
        }

        public void deny() {
            answer = "denied";
        }
    }

    @Test
    public void webPermissionRequestsFollowTheAppPermissions() {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Protected media is granted without asking for any app permission.
        MediaRequest drm = new MediaRequest(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
        chrome.onPermissionRequest(drm);
        assertEquals("granted", drm.answer);

        // Video and audio capture first request CAMERA and RECORD_AUDIO in that order and leave
        // the page request unanswered.
        MediaRequest call = new MediaRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(call);
        assertNull(call.answer);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // One denied permission out of the two denies the whole page request.
        Fixtures.answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("denied", call.answer);

        // Once the app holds the permissions, the page request is granted at once without asking.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MediaRequest again = new MediaRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(again);
        assertEquals("granted", again.answer);
    }
}
