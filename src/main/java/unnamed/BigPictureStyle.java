/*
 * A mutable holder; pictureIcon stays null until it is set.
 */
package unnamed;

import androidx.core.graphics.drawable.IconCompat;

/** A notification style showing a big picture, the bitmap of its picture icon. */
public final class BigPictureStyle {
    public IconCompat pictureIcon;
}
