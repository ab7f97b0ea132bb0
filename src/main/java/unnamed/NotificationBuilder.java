/*
 * Collects notification settings and turns them into a platform Notification. One constructor
 * stores a title cut by limitLength, a tap intent and a default resource icon. The other stores
 * the context and channel that build() needs. build() copies title, text, small icon, priority,
 * auto-cancel, extras and tap intent into a Notification.Builder. It adds a big-picture style only
 * when the style's icon holds a Bitmap.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import com.ixvirix.app.R;

/**
 * Starts with auto-cancel on and an empty extras bundle. The push service builds its notifications
 * with it: title, text, small icon (notification.icon), priority, style and tap intent.
 */
public final class NotificationBuilder {

    public final CharSequence title;
    public final Bundle extras;
    public PendingIntent contentIntent;
    /**
     * 5 * 1024 gives a limit of 5120 characters.
     */
    public static final int MAX_LENGTH = 5 * 1024;
    public final Notification notification = new Notification();
    public Context context;
    public String channelId;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int priority;
    public BigPictureStyle style;
    public boolean autoCancel;
    public int iconResId;
    public IconCompat icon;
    public NotificationBuilder(String title, PendingIntent contentIntent) {
        extras = new Bundle();
        autoCancel = true;
        this.icon = IconCompat.createWithResource(R.drawable.common_full_open_on_phone);
        this.autoCancel = true;

        // The resource id is kept only for resource-type icons; other icon types leave iconResId
        // at 0.
        if (icon != null) {
            if (icon.getType() == IconCompat.TYPE_RESOURCE) {
                this.iconResId = icon.getResId();
            }
        }
        // The title goes through limitLength before it is stored.
        this.title = limitLength(title);
        this.contentIntent = contentIntent;
    }

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        // build() depends on this context, so only objects made by this constructor can build.
        this.channelId = channelId;
        this.extras = new Bundle();
        this.autoCancel = true;
        this.title = null;
    }

    /** Cuts text longer than MAX_LENGTH characters. */
    public static CharSequence limitLength(CharSequence text) {
        // Example: a 6000-character text comes back as its first 5120 characters. Null and shorter
        // text come back unchanged.
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }

    public final void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public final void setStyle(BigPictureStyle style) {
        this.style = style;
    }

    public final Notification build() {
        // From API 26 a notification must name a channel, so the channel constructor is used
        // there.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setContentTitle(contentTitle).setContentText(contentText).setSmallIcon(notification.icon)
                .setPriority(priority).setAutoCancel(autoCancel).setExtras(extras).setContentIntent(contentIntent);
        // Only a Bitmap held by the icon can become the big picture; any other icon content leaves
        // the default style.
        if (style != null && style.pictureIcon != null && style.pictureIcon.mObj1 instanceof Bitmap) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture((Bitmap) style.pictureIcon.mObj1));
        }
        return builder.build();
    }
}
