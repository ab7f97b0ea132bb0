/*
 * Exercises the bridge between the page and MainActivity. It covers which transport carries page
 * calls, web messages when both WebView features are reported and the named JavaScript interface
 * otherwise, and what each bridge call does to the activity, preferences, started intents and
 * script sent back to the page. Each test starts from a fresh container, builds the activity and
 * calls bridge methods directly. It then drains the main looper with Fixtures.idle before
 * asserting, so that work the calls posted has run. Replies to the page are read as the last
 * script the shadow WebView evaluated.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.provider.Settings;
import android.view.WindowInsetsController;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ixvirix.app.ui.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import unnamed.AppContainer;
import unnamed.Origins;
import unnamed.PushState;
import unnamed.RegisteredReceiver;
import unnamed.WebViewBridgeApi;
import unnamed.WebViewFeatures;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Before
    public void setUp() {
        // Statics such as the container, the WebView feature set and night mode would otherwise
        // carry over from the previous test.
        Fixtures.reset();
    }

    /**
     * Both features must be present for the web-message path; reset empties the set, so tests that
     * skip this call get the legacy interface.
     */
    private static void enableWebMessages() {
        WebViewFeatures.supported.add("WEB_MESSAGE_LISTENER");
        WebViewFeatures.supported.add("DOCUMENT_START_SCRIPT");
    }

    @Test
    public void webMessageTransportCarriesPageMessagesFromTheAppOriginOnly() {
        enableWebMessages();
        ActivityController<MainActivity> controller = Fixtures.controller(null);
        MainActivity activity = controller.get();
        WebViewBridgeApi api = WebViewBridgeApi.adapterFor(activity.webView);
        // Three scripts are installed at document start, and the installed flag must be set with
        // them.
        assertEquals(3, api.startScripts.size());
        assertTrue(activity.webView.startScriptsInstalled);
        // While web messages carry the calls, the named interface stays absent.
        assertNull(shadowOf(activity.webView).getJavascriptInterface("$IxvirixApp"));
        // The chosen transport is recorded as an analytics user property.
        assertEquals("web-message", AppContainer.instance.analytics().store.userProperties.get("bridge_transport"));

        List<Object> events = new ArrayList<>();
        // Every event the bridge emits is collected, so the count of 1 below covers all messages
        // sent in this test.
        activity.webBridge.getEvents().collect(events::add);
        // postMessage answers false for a foreign origin, and that message must add no event.
        assertFalse(api.postMessage("https://evil.example", "{\"m\":\"onBodyOverflowChangedListener\",\"a\":[\"hidden\"]}"));
        // Unparsable JSON, a call with no method name, an empty method name and a "format" call
        // with no arguments must each add nothing; the count of 1 below proves it.
        for (String ignored : new String[]{"not json", "{\"a\":[]}", "{\"m\":\"\"}", "{\"m\":\"format\",\"a\":[]}"}) {
            api.postMessage("https://webapp.example", ignored);
        }
        // Only this well-formed call from the app origin becomes an event, and it sets the
        // overflow flag.
        api.postMessage("https://webapp.example", "{\"m\":\"onBodyOverflowChangedListener\",\"a\":[\"hidden\"]}");
        Fixtures.idle();
        assertEquals(1, events.size());
        assertTrue(activity.bodyOverflowHidden);

        // Destroying the activity must remove the message listener it added.
        controller.destroy();
        assertTrue(api.listeners.isEmpty());
    }

    @Test
    public void failedWebMessageSetupFallsBackToTheLegacyInterface() {
        enableWebMessages();
        // An allowed origin that carries a path makes the web-message setup fail. Origins.allowed
        // is static and reset does not clear it, so the finally block removes the entry.
        Origins.allowed.add("https://webapp.example/with-path");
        try {
            MainActivity activity = Fixtures.launch();
            // Falling back leaves no message listener, and the bridge object itself becomes the
            // named interface.
            assertTrue(WebViewBridgeApi.adapterFor(activity.webView).listeners.isEmpty());
            assertFalse(activity.webView.bridgeUsesWebMessage);
            assertSame(activity.webBridge, shadowOf(activity.webView).getJavascriptInterface("$IxvirixApp"));
            assertEquals("legacy-interface", AppContainer.instance.analytics().store.userProperties.get("bridge_transport"));
        } finally {
            Origins.allowed.remove("https://webapp.example/with-path");
        }
    }

    @Test
    public void themeChangeIsSavedForTheNextStartAndRestylesTheBars() {
        MainActivity activity = Fixtures.launch();
        // Dark clears the light-status-bar flag and stores true under the darkTheme preference.
        activity.webBridge.onThemeChange("dark");
        Fixtures.idle();
        int appearance = activity.getWindow().getInsetsController().getSystemBarsAppearance();
        assertEquals(0, appearance & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        assertTrue(Fixtures.app().getSharedPreferences("ixvirix", Context.MODE_PRIVATE).getBoolean("darkTheme", false));
        // A second launch in the same test reads the saved preference.
        assertTrue(Fixtures.launch().darkTheme);
    }

    @Test
    public void shareAndAppSettingsOpenTheirScreens() {
        MainActivity activity = Fixtures.launch();
        activity.webBridge.share("Offer", "Look at this", "https://webapp.example/o/1");
        activity.webBridge.openAppSettings();
        Fixtures.idle();

        // getNextStartedActivity pops the newest intent first, so the settings intent is read
        // before the share chooser that was started earlier.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:com.ixvirix.app", settings.getDataString());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Offer", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject goes to EXTRA_SUBJECT; the text and the link are joined by a newline into
        // EXTRA_TEXT.
        assertEquals("Look at this\nhttps://webapp.example/o/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void registeredCallbackEnablesLockAndGetsEachNewTokenOnce() {
        PushState push = (PushState) AppContainer.instance.state.getValue();
        // A token known before launch is not sent until the page registers its callback.
        push.tokenState.updateState(null, "token-1");
        MainActivity activity = Fixtures.launch();
        assertNull(Fixtures.lastJs(activity));

        activity.webBridge.onCallbackRegistered();
        Fixtures.idle();
        assertTrue(activity.lockEnabled);
        assertEquals("$Ixvirix.onFCMTokenReceive(\"token-1\");", Fixtures.lastJs(activity));
        // Registering the callback also requests the notification permission.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A later token is pushed at once, with quotes escaped for the JavaScript string:
        // token-"2" is sent as token-\"2\".
        push.tokenState.updateState(null, "token-\"2\"");
        assertEquals("$Ixvirix.onFCMTokenReceive(\"token-\\\"2\\\"\");", Fixtures.lastJs(activity));
        // The marker shows that calling sendFcmToken with false for the token already delivered
        // evaluates nothing.
        activity.webView.evaluateJavascript("marker", null);
        activity.sendFcmToken("token-\"2\"", false);
        assertEquals("marker", Fixtures.lastJs(activity));
    }

    @Test
    public void lockIsAskedForAfterSixSecondsInTheBackground() {
        ActivityController<MainActivity> controller = Fixtures.controller(null);
        MainActivity activity = controller.get();
        // A pause and resume while the lock is disabled sends nothing to the page.
        controller.pause().resume();
        assertNull(Fixtures.lastJs(activity));
        activity.lockEnabled = true;

        controller.pause();
        // 5500 ms in the background stays under the threshold, so no lock call follows.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(5500));
        controller.resume();
        assertNull(Fixtures.lastJs(activity));

        controller.pause();
        // A full 6000 ms reaches the threshold, so the threshold lies above 5500 ms and at most
        // 6000 ms.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(6000));
        controller.resume();
        assertEquals("$Ixvirix.lockApp();", Fixtures.lastJs(activity));
    }

    @Test
    public void biometricPromptAnswersThePage() {
        MainActivity activity = Fixtures.launch();
        activity.webBridge.onRequestBiometric();
        Fixtures.idle();
        // Each request opens a new prompt session; success answers true and a user cancel answers
        // false.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Fixtures.idle();
        assertEquals("$Ixvirix.onBiometricResult(true);", Fixtures.lastJs(activity));

        activity.webBridge.onRequestBiometric();
        Fixtures.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        Fixtures.idle();
        assertEquals("$Ixvirix.onBiometricResult(false);", Fixtures.lastJs(activity));
    }

    @Test
    public void smsConsentDeliversTheMessageToThePage() {
        MainActivity activity = Fixtures.launch();
        // consentRequests is a static counter that can hold counts from earlier tests, so the
        // check is relative to its value here.
        int consents = SmsRetriever.consentRequests;
        // Two starts make two consent requests but register only one receiver of type
        // RegisteredReceiver.
        activity.webBridge.startSmsRetriever();
        activity.webBridge.startSmsRetriever();
        Fixtures.idle();
        assertEquals(consents + 2, SmsRetriever.consentRequests);
        assertEquals(1, shadowOf(Fixtures.app()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof RegisteredReceiver).count());

        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // A successful retrieval broadcast that carries a consent intent makes the activity start
        // that intent.
        Fixtures.app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, SmsRetriever.STATUS_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        Fixtures.idle();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(consent.getAction(), launched.getAction());

        // The SMS text in the consent result reaches the page as an escaped string argument.
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 123456"));
        assertEquals("$Ixvirix.onSmsReceive(\"Your code is 123456\");", Fixtures.lastJs(activity));
    }
}
