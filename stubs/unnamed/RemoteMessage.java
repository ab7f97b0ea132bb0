package unnamed;

import android.os.Bundle;

import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: the message extras (bundle), its data map (data) and notification, both made on first use. */
public final class RemoteMessage {
    public final Bundle bundle;
    /**
     * Nothing here ever fills this or notification, so both stay null; Firebase's RemoteMessage
     * builds them from the bundle on first getData or getNotification call.
     */
    public Map<String, String> data;
    public NotificationData notification;

    public RemoteMessage(Bundle extras) {
        this.bundle = extras;
    }
}
