/*
 * Drives the app's push service under Robolectric and checks what it leaves behind. Each test
 * builds intents with message and hands each one to a fresh service through deliver, which waits
 * for the service's worker thread. It then reads the posted notifications, their tap intents, the
 * page's last script or the stored token. setUp must run first, because the fixtures and the
 * service's static channel flag outlive a single test.
 */
package com.ixvirix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixvirix.app.services.IxvirixFirebaseMessagingService;
import com.ixvirix.app.ui.main.MainActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppContainer;
import unnamed.PushState;

/**
 * NATIVE graphics mode makes Bitmap.compress write real PNG bytes, which the image test serves for
 * decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @Before
    public void setUp() {
        Fixtures.reset();
        // channelCreated is static and outlives a test, so it is cleared here along with the
        // fixtures.
        IxvirixFirebaseMessagingService.channelCreated = false;
        // Notifications start out allowed; the first test denies them midway to see a message
        // dropped.
        shadowOf(Fixtures.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Starts the service as the messaging host would and waits for its work. */
    private static void deliver(Intent intent) throws Exception {
        // Each call brings a new single-thread worker, so each deliver waits only on its own
        // message.
        IxvirixFirebaseMessagingService service = Robolectric.buildService(IxvirixFirebaseMessagingService.class).create().get();
        service.onStartCommand(intent, 0, 1);
        // shutdown still lets the queued task run, and awaitTermination blocks until it ends; the
        // assertion fails if that takes over 30 s.
        service.worker.shutdown();
        assertTrue(service.worker.awaitTermination(30, TimeUnit.SECONDS));
    }

    /**
     * Arguments alternate key and value, so message("a", "1", "b", "2") gives two String extras;
     * an odd count throws on the last key.
     */
    private static Intent message(String... keysAndValues) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        return intent;
    }

    private static List<Notification> posted() {
        return shadowOf(Fixtures.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static Notification titled(String title) {
        // findFirst().get() throws when no notification has that title, so a lookup also asserts
        // that the notification was posted.
        return posted().stream().filter(n -> title.equals(text(n, Notification.EXTRA_TITLE))).findFirst().get();
    }

    private static String text(Notification notification, String key) {
        // toString throws on a missing key, so a returned empty string means the field was set but
        // empty.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void notificationsTakePayloadThenDataThenDefaults() throws Exception {
        // This message carries both a payload title and a data title; its notification being
        // titled Hello shows that the "gcm.n." payload outranks data fields.
        deliver(message("gcm.n.title", "Hello", "gcm.n.body", "World", "title", "ignored"));
        deliver(message("action", "sync", "title", "Data title", "body", "Data body"));
        // With only an action, the title falls back to the app name and the body to an empty
        // string, as the last assertion checks.
        deliver(message("action", "sync"));
        deliver(message("just", "data"));
        shadowOf(Fixtures.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver(message("gcm.n.title", "Dropped"));

        // Five deliveries give three notifications: the fourth has neither payload keys nor an
        // action, the fifth meets denied permission, and the three posts share one channel.
        assertEquals(3, posted().size());
        assertEquals(1, Fixtures.app().getSystemService(NotificationManager.class).getNotificationChannels().size());
        Notification first = titled("Hello");
        assertEquals("NORMAL_NOTIFICATION", first.getChannelId());
        assertEquals("Hello", text(first, Notification.EXTRA_TITLE));
        assertEquals("World", text(first, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, first.getSmallIcon().getResId());
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("Data body", text(titled("Data title"), Notification.EXTRA_TEXT));
        assertEquals("", text(titled(Fixtures.app().getString(R.string.app_name)), Notification.EXTRA_TEXT));
    }

    @Test
    public void openUrlTapsArePinnedToTheAppForAppHostsOnly() throws Exception {
        // The first host stands for one of the app's own: its tap must open MainActivity with the
        // URL in a "url" extra. Another HTTPS host gets an intent with no component and the URL as
        // data, and an ftp URL gets no tap intent.
        deliver(message("action", "open_url", "title", "app", "url", "https://webapp.example/messages/3"));
        deliver(message("action", "open_url", "title", "web", "url", "https://news.example/story"));
        deliver(message("action", "open_url", "title", "ftp", "url", "ftp://files.example/x"));

        // getSavedIntent gives the intent the PendingIntent wraps, so its component and extras can
        // be read.
        Intent inApp = shadowOf(titled("app").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://webapp.example/messages/3", inApp.getStringExtra("url"));
        Intent browser = shadowOf(titled("web").contentIntent).getSavedIntent();
        assertNull(browser.getComponent());
        assertEquals("https://news.example/story", browser.getDataString());
        assertNull(titled("ftp").contentIntent);
    }

    @Test
    public void httpsImagesBecomeABigPictureAndOthersAreLeftOut() throws Exception {
        File keystore = new File(Files.createTempDirectory("push").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The one keystore is both the server's key and the client's trust, so the self-signed
        // certificate is accepted.
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // /garbage.png answers 200 with text, /missing.png answers 404, and any other path
            // answers 200 with the PNG.
            byte[] body = exchange.getRequestURI().getPath().equals("/garbage.png") ? "not an image".getBytes() : png.toByteArray();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.png") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Connections opened with the default factory now trust the test certificate; finally
        // restores the old factory so later tests are unaffected.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            String base = "https://127.0.0.1:" + server.getAddress().getPort();
            deliver(message("gcm.n.title", "Pic", "gcm.n.image", base + "/ok.png"));
            // replace changes only the scheme, so this URL keeps the host, port and path of the
            // good case.
            deliver(message("action", "x", "title", "http", "image", base.replace("https", "http") + "/ok.png"));
            deliver(message("action", "x", "title", "404", "image", base + "/missing.png"));
            deliver(message("action", "x", "title", "garbage", "image", base + "/garbage.png"));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            server.stop(0);
        }
        // Only the HTTPS image that decodes becomes EXTRA_PICTURE; the other three still post,
        // just without a picture.
        assertNotNull(titled("Pic").extras.get(Notification.EXTRA_PICTURE));
        for (String plain : new String[]{"http", "404", "garbage"}) {
            assertFalse(titled(plain).extras.containsKey(Notification.EXTRA_PICTURE));
        }
    }

    @Test
    public void newTokensAreKeptAndReachAnOpenPage() throws Exception {
        // With the page's callback registered, the token must reach the page as a
        // $Ixvirix.onFCMTokenReceive call and be saved in PushState.
        MainActivity activity = Fixtures.launch();
        activity.webBridge.onCallbackRegistered();
        Fixtures.idle();
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-9"));
        Fixtures.idle();
        assertEquals("$Ixvirix.onFCMTokenReceive(\"token-9\");", Fixtures.lastJs(activity));
        assertEquals("token-9", new PushState(Fixtures.app()).tokenState.getValue());

        // With AppContainer.instance cleared, the second token is not saved and token-9 stays.
        AppContainer.instance = null;
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-10"));
        assertEquals("token-9", new PushState(Fixtures.app()).tokenState.getValue());
    }
}
