package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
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
        // any other value moves the spinner back to its start.
        switch (this.mode) {
            case 0:
                this.swipeRefreshLayout.setAnimationProgress(f);
                return;
            case 1:
                this.swipeRefreshLayout.setAnimationProgress(1.0f - f);
                return;
            case 2:
                SwipeRefreshLayout swipeRefreshLayout = this.swipeRefreshLayout;
                int abs = swipeRefreshLayout.mSpinnerOffsetEnd - Math.abs(swipeRefreshLayout.mOriginalOffsetTop);
                int i = swipeRefreshLayout.mFrom;
                // Moves the top from mFrom toward mSpinnerOffsetEnd - |mOriginalOffsetTop| by f, as a
                // delta from the current top: mFrom=10, end 110, f=0.5 gives top 60.
                swipeRefreshLayout.setTargetOffsetTopAndBottom((i + ((int) (((abs - i) * f) + 0.0f))) - swipeRefreshLayout.mCircleView.getTop());
                CircularProgressDrawable progressDrawable = swipeRefreshLayout.mProgress;
                float f2 = 1.0f - f;
                CircularProgressDrawable.Ring progressState = progressDrawable.mRing;
                if (f2 != progressState.mArrowScale) {
                    progressState.mArrowScale = f2;
                }
                progressDrawable.invalidateSelf();
                return;
            default:
                this.swipeRefreshLayout.moveToStart(f);
                return;
        }
    }
}
