/*
 * Draws a horizontal progress bar as two rounded rectangles: a background over the full bounds,
 * and a fill whose width is the progress's share of the bounds width. setProgress stores the
 * value, notifies the optional listener and requests a redraw, and draw reads the shared progress
 * and maxProgress fields on every pass. One Paint is reused for both shapes, so setAlpha and
 * setColorFilter change background and fill together.
 */
package com.cyviren.compass.util.toast;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ProgressDrawable extends Drawable {
    /**
     * Shared by both shapes; draw resets style and colour before each one.
     */
    private final Paint paint;
    protected int progress;
    protected int maxProgress;
    protected int backgroundColor;
    protected int progressColor;
    protected int radiusX;
    protected int radiusY;
    protected OnProgressChangedListener progressListener;
    
    public ProgressDrawable(int maxProgress, int backgroundColor, int progressColor, int radiusX, int radiusY) {
        super();
        this.maxProgress = maxProgress;
        this.progress = 0;
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        paint = new Paint();
        paint.setAntiAlias(true); //消除锯齿
    }
    
    public void setProgress(int progress) {
        // The listener is told only on a real change, when one is set and the maximum is positive.
        // It gets the previous value because the field is overwritten only afterwards.
        if (this.progress != progress && this.progressListener!= null && maxProgress > 0) {
            progressListener.onProgressChanged(maxProgress, this.progress);
        }
        this.progress = progress;
        invalidateSelf();
    }
    
    @Override
    public void draw(Canvas canvas) {
        final Rect rect = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(rect), radiusX, radiusY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        // Multiplying before dividing keeps integer precision. For example, width 200, progress 30
        // and max 100 give left + 60.
        int w = rect.left + rect.width() * progress / maxProgress;
        // Progress above the maximum would overshoot, such as 150 of 100 giving left + 300, so the
        // fill is clamped to the right edge.
        if (w > rect.right) {
            w = rect.right;
        }
        RectF progressRect = new RectF(rect.left, rect.top, w, rect.bottom);
        canvas.drawRoundRect(progressRect, radiusX, radiusY, paint);
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave uncovered pixels within the bounds.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
    
    /**
     * Receives the maximum and the progress from before the change.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(int max, int oldProgress);
    }
}
