/*
 * Posts through the system NotificationManager, looked up once at construction.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** Posts notifications. */
public final class Notifier {
    public final NotificationManager manager;

    public Notifier(Context context) {
        this.manager = context.getSystemService(NotificationManager.class);
    }

    /**
     * Posting again with the same id replaces the shown notification.
     */
    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
