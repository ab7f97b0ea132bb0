package com.ixvirix.app.ui.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.r_2;
import androidx.vectordrawable.graphics.drawable.b_2;
import androidx.vectordrawable.graphics.drawable.e_2;

import com.ixvirix.app.R;

import t6.l_2;

/**
 * View whose background is the loading_animation drawable; it starts on construction and restarts
 * 200 ms after each callback, looping indefinitely.
 */
public final class AnimatedLogo
extends r_2 {
    private b_2 animationCallback;
    private e_2 animatedDrawable;

    public AnimatedLogo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        l_2.e(context, "context");
        l_2.e(attributeSet, "attributeSet");
        e_2 drawable = e_2.a((Context)context, R.drawable.loading_animation);
        l_2.b(drawable);
        this.animatedDrawable = drawable;
        if (drawable == null) {
            l_2.n("animatedDrawable");
            drawable = null;
        }
        this.setBackground((Drawable)drawable);
        drawable = this.animatedDrawable;
        if (drawable == null) {
            l_2.n("animatedDrawable");
            drawable = null;
        }
        // The second argument restarts the drawable from its first frame as it becomes visible.
        drawable.setVisible(true, true);
        // initCallback must run before startAnimation, which passes animationCallback to c() and
        // would otherwise find it unset.
        this.initCallback();
        this.startAnimation();
    }

    /**
     * Lets the anonymous callback read the private drawable field.
     */
    public static final e_2 access$getAnimatedDrawable$p(AnimatedLogo animatedLogo) {
        return animatedLogo.animatedDrawable;
    }

    private final void initCallback() {
        AnimatedLogo animatedLogo = this;
        this.animationCallback = new b_2(){

            private static final void postRestart(AnimatedLogo animatedLogo) {
                l_2.e(animatedLogo, "this$0");
                // View.post puts the restart on the view's own queue, so a restart fired before
                // the view is attached runs once it attaches.
                animatedLogo.post(() -> restartAnimation(animatedLogo));
            }

            private static final void restartAnimation(AnimatedLogo animatedLogo) {
                l_2.e(animatedLogo, "this$0");
                e_2 drawable = AnimatedLogo.access$getAnimatedDrawable$p(animatedLogo);
                if (drawable == null) {
                    l_2.n("animatedDrawable");
                    drawable = null;
                }
                drawable.start();
            }

            // Restarts the animation on the main thread after a short delay
            @Override
            public void b(Drawable drawable) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> postRestart(animatedLogo), 200L);
            }
        };
    }

    public final void startAnimation() {
        e_2 drawable = this.animatedDrawable;
        if (drawable == null) {
            l_2.n("animatedDrawable");
            drawable = null;
        }
        drawable.start();
        drawable = this.animatedDrawable;
        if (drawable == null) {
            l_2.n("animatedDrawable");
            drawable = null;
        }
        b_2 callback = this.animationCallback;
        if (callback == null) {
            l_2.n("callback");
            callback = null;
        }
        drawable.c(callback);
    }
}
