/*
 * A view that shows the loading_animation vector drawable as its background and replays it in a
 * loop. The constructor loads the drawable, makes it visible, builds a callback and then starts
 * playback. Both the drawable and the callback are kept in fields. When a run ends, the callback
 * waits 200 ms on the main looper, then posts a restart of the same drawable through the view.
 */
package com.ixvirix.app.ui.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ixvirix.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class AnimatedLogo
extends AppCompatImageView {
    /**
     * Set once by initCallback. startAnimation throws if it is still unset when it tries to
     * register it.
     */
    private Animatable2Compat.AnimationCallback animationCallback;
    private AnimatedVectorDrawableCompat animatedDrawable;

    public AnimatedLogo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attributeSet");
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(context, R.drawable.loading_animation);
        // create can return null, and this check throws in that case, so from here on the field
        // always holds a drawable.
        Intrinsics.checkNotNull(drawable);
        this.animatedDrawable = drawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedDrawable");
            drawable = null;
        }
        // The drawable is the background rather than the image source, so it draws behind anything
        // set as src.
        this.setBackground(drawable);
        drawable = this.animatedDrawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedDrawable");
            drawable = null;
        }
        // Passing true for restart makes the drawable act as if it had just become visible,
        // resetting its animation state before the first start.
        drawable.setVisible(true, true);
        // initCallback must run before startAnimation, which registers animationCallback and
        // would otherwise find it unset.
        this.initCallback();
        this.startAnimation();
    }

    /**
     * This static accessor lets the callback's static helpers read the private field.
     */
    public static final AnimatedVectorDrawableCompat getAnimatedDrawable(AnimatedLogo animatedLogo) {
        return animatedLogo.animatedDrawable;
    }

    private final void initCallback() {
        AnimatedLogo animatedLogo = this;
        this.animationCallback = new Animatable2Compat.AnimationCallback(){

            private static final void postRestart(AnimatedLogo animatedLogo) {
                Intrinsics.checkNotNullParameter(animatedLogo, "this$0");
                // The start runs on the view's own message queue, one hop after the delayed
                // handler fires.
                animatedLogo.post(() -> restartAnimation(animatedLogo));
            }

            private static final void restartAnimation(AnimatedLogo animatedLogo) {
                Intrinsics.checkNotNullParameter(animatedLogo, "this$0");
                AnimatedVectorDrawableCompat drawable = AnimatedLogo.getAnimatedDrawable(animatedLogo);
                if (drawable == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("animatedDrawable");
                    drawable = null;
                }
                drawable.start();
            }

            // Restarts the animation on the main thread after a short delay
            @Override
            public void onAnimationEnd(Drawable drawable) {
                // Every end schedules exactly one restart, so a run ending at time t starts again
                // shortly after t + 200 ms, and the loop continues indefinitely.
                new Handler(Looper.getMainLooper()).postDelayed(() -> postRestart(animatedLogo), 200L);
            }
        };
    }

    public final void startAnimation() {
        AnimatedVectorDrawableCompat drawable = this.animatedDrawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedDrawable");
            drawable = null;
        }
        drawable.start();
        drawable = this.animatedDrawable;
        if (drawable == null) {
            Intrinsics.throwUninitializedPropertyAccessException("animatedDrawable");
            drawable = null;
        }
        Animatable2Compat.AnimationCallback callback = this.animationCallback;
        if (callback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("callback");
            callback = null;
        }
        // The callback is registered after start; this still works because it acts only when a run
        // ends.
        drawable.registerAnimationCallback(callback);
    }
}
