package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Stand-in for the animated drawable's end callback: b is called when a run ends. */
public abstract class b_2 {
    public abstract void b(Drawable drawable);
}
