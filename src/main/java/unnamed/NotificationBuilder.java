package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.ixvirix.app.R;

/**
 * Starts with auto-cancel on and an empty extras bundle.
 */
public final class NotificationBuilder {

    public final CharSequence title;
    public final Bundle extras;
    public final PendingIntent contentIntent;
    public boolean autoCancel;
    public int iconResId;
    public IconCompat icon;
    public NotificationBuilder(String title, PendingIntent contentIntent) {
        extras = new Bundle();
        autoCancel = true;
        this.icon = IconCompat.b(R.drawable.common_full_open_on_phone);
        this.autoCancel = true;

        // iconResId is set only for a resource-type icon; otherwise it stays 0.
        if (icon != null) {
            if (icon.getType() == IconCompat.TYPE_RESOURCE) {
                this.iconResId = icon.getResId();
            }
        }
        // The title goes through NotificationHelper's length limit before it is stored.
        this.title = NotificationHelper.limitCharSequenceLength(title);
        this.contentIntent = contentIntent;
    }
}
