package androidx.vectordrawable.graphics.drawable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the animated vector drawable: wraps the resource's drawable and, on each start,
 * pulses its alpha once over 1.2 s, then tells the registered callbacks that the run ended.
 */
public final class e_2 extends DrawableWrapper {
    private final List<b_2> callbacks = new ArrayList<>();
    private final ValueAnimator animator = ValueAnimator.ofInt(255, 80, 255);

    private e_2(Drawable drawable) {
        super(drawable);
        animator.setDuration(1200L);
        animator.addUpdateListener(a -> setAlpha((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (b_2 callback : new ArrayList<>(callbacks)) {
                    callback.b(e_2.this);
                }
            }
        });
    }

    public static e_2 a(Context context, int resId) {
        Drawable drawable = context.getDrawable(resId);
        return drawable == null ? null : new e_2(drawable);
    }

    public void start() {
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void c(b_2 callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
