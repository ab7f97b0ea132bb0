package unnamed;

import android.os.Bundle;

import java.util.Map;

/** Stand-in for Firebase's RemoteMessage: the message extras (j), its data map (k) and notification (l), both made on first use. */
public final class RemoteMessage {
    public final Bundle j;
    public Map<String, String> k;
    public NotificationData l;

    public RemoteMessage(Bundle extras) {
        this.j = extras;
    }
}
