/*
 * Hands the channel to NotificationManager; calling it again with the same id does not add a
 * second channel.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** Registers a notification channel. */
public final class ChannelRegistrar {
    private ChannelRegistrar() {
    }

    public static void createNotificationChannel(NotificationManager manager, NotificationChannel channel) {
        manager.createNotificationChannel(channel);
    }
}
