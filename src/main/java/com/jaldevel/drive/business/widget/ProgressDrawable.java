/*
 * A Drawable that paints a horizontal progress bar as two rounded rectangles. The first covers the
 * full bounds in the background color, and the second, in the progress color, runs from the left
 * edge to a width proportional to mProgress over mMax. One Paint is reused for both passes, so
 * setAlpha and setColorFilter affect both. The setters change state and call invalidateSelf to
 * trigger a redraw. An optional listener is told when the progress value changes.
 */
package com.jaldevel.drive.business.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressDrawable extends Drawable {

    protected int radiusY;
    protected int progressColor;
    protected int mBackgroundColor;
    protected int mMax;
    protected int mProgress;
    protected int radiusX;
    protected OnProgressChangedListener progressListener;

    private final Paint paint;

    /**
     * Progress starts at 0. max must be non-zero before the first draw, because draw divides by
     * it.
     */
    public ProgressDrawable(int max, int backgroundColor, int progressColor, int radiusX, int radiusY) {

        mMax = max;
        mProgress = 0;
        mBackgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.radiusX = radiusX;
        this.radiusY = radiusY;

        paint = new Paint();
        paint.setAntiAlias(true);

    }


    @Override
    public void draw(Canvas canvas) {

        Rect bound = getBounds();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBackgroundColor);

        RectF roundborder = new RectF(bound);
        canvas.drawRoundRect(roundborder, radiusX, radiusY, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);

        // Multiplies before dividing to keep integer precision: with width 200, max 100 and
        // progress 30 this gives left + 6000 / 100 = left + 60.
        int right = bound.left + bound.width() * mProgress / mMax;
        // Progress above max is clamped to the full width; for example, progress 150 of 100 would
        // otherwise extend past bound.right.
        if (right > bound.right) {
            right = bound.right;
        }
        RectF roundProgress = new RectF(bound.left, bound.top, right, bound.bottom);

        canvas.drawRoundRect(roundProgress, radiusX, radiusY, paint);

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {

        // Reported as translucent because of the rounded corners and the alpha that may be set on
        // the shared paint.
        return PixelFormat.TRANSLUCENT;
    }

    public void setProgress(int progress) {
        if (mProgress != progress) {
            // The listener only fires for an actual change while max is positive, and it runs
            // before the assignment below, so it receives the previous progress, not the new one.
            if (progressListener != null && mMax > 0) {
                progressListener.onProgressChanged(mMax, mProgress);
            }
        }
        // The assignment and the redraw happen even when the value is unchanged.
        mProgress = progress;

        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidateSelf();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidateSelf();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener l) {
        progressListener = l;
    }

    public interface OnProgressChangedListener {
        /**
         * last is the progress value before the change.
         */
        void onProgressChanged(int max, int last);
    }
}
