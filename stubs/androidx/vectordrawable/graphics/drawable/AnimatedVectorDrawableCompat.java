package androidx.vectordrawable.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animated vector drawable: wraps the resource's drawable and, on each start,
 * dims it for the second half of a 1.2 s run, then tells the registered callbacks that the run ended.
 */
public final class AnimatedVectorDrawableCompat extends DrawableWrapper {
    private static final long DURATION_MS = 1200L;

    private final List<Animatable2Compat.AnimationCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dim = () -> setAlpha(110);
    private final Runnable end = this::end;
    private boolean running;

    private AnimatedVectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        return drawable == null ? null : new AnimatedVectorDrawableCompat(drawable);
    }

    /**
     * Every run lasts 1.2 s and changes only the alpha, overriding any alpha the caller set;
     * androidx's drawable runs the resource's own animators.
     */
    public void start() {
        if (!running) {
            running = true;
            setAlpha(255);
            handler.postDelayed(dim, DURATION_MS / 2);
            handler.postDelayed(end, DURATION_MS);
        }
    }

    private void end() {
        running = false;
        setAlpha(255);
        for (Animatable2Compat.AnimationCallback callback : new ArrayList<>(callbacks)) {
            callback.onAnimationEnd(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void registerAnimationCallback(Animatable2Compat.AnimationCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
