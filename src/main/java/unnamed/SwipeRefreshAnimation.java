package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshAnimation extends Animation {

    public final int mode;

    public final SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshAnimation(SwipeRefreshLayout swipeRefreshLayout, int i) {
        this.mode = i;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        // Mode 0 runs progress forward, 1 in reverse, 2 moves the target and fades the drawable,
        // any other value goes to k.
        switch (this.mode) {
            case 0:
                this.swipeRefreshLayout.setAnimationProgress(f);
                return;
            case 1:
                this.swipeRefreshLayout.setAnimationProgress(1.0f - f);
                return;
            case 2:
                SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
                int abs = swipeRefreshLayout.G - Math.abs(swipeRefreshLayout.F);
                int i = swipeRefreshLayout.E;
                // Moves the top from E toward G - |F| by f, as a delta from the current top: E=10,
                // end 110, f=0.5 gives top 60.
                swipeRefreshLayout.setTargetOffsetTopAndBottom((i + ((int) (((abs - i) * f) + 0.0f))) - swipeRefreshLayout.C.getTop());
                wi progressDrawable = swipeRefreshLayout.I;
                float f2 = 1.0f - f;
                vi progressState = progressDrawable.j;
                if (f2 != progressState.p) {
                    progressState.p = f2;
                }
                progressDrawable.invalidateSelf();
                return;
            default:
                this.swipeRefreshLayout.k(f);
                return;
        }
    }
}
