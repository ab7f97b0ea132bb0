/*
 * Supplies the channel id and builds a high-importance channel named "Notifications". prepare
 * checks the API level, since NotificationChannel exists only from API 26.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/** The "NORMAL_NOTIFICATION" channel that push notifications use. */
public final class ChannelFactory {
    public static final String CHANNEL_ID = "NORMAL_NOTIFICATION";

    private ChannelFactory() {
    }

    /** Channels exist from API 26 on. */
    public static void prepare() {
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26 this throws, so a caller that runs prepare before create never reaches
            // the NotificationChannel constructor there.
            throw new UnsupportedOperationException("Notification channels need API 26");
        }
    }

    public static NotificationChannel create() {
        // IMPORTANCE_HIGH lets notifications on this channel make sound and pop up on screen.
        return new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }
}
