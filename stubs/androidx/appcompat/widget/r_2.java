package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for AppCompat's image view (the class AnimatedLogo extends): the platform ImageView. */
public class r_2 extends ImageView {
    public r_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
