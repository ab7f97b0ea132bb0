package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Drawable;

/** Stand-in for the animated drawable's callbacks: onAnimationEnd is called when a run ends. */
public interface Animatable2Compat {
    abstract class AnimationCallback {
        /**
         * Abstract here, with no onAnimationStart; in androidx both callbacks are empty methods,
         * overridden only as needed.
         */
        public abstract void onAnimationEnd(Drawable drawable);
    }
}
