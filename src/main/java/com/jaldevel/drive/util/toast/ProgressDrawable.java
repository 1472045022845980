/*
 * Draws a horizontal progress bar with rounded corners: draw fills the whole bounds with the
 * background color, then paints a progress-colored rounded rectangle over it, whose width is the
 * fraction mProgress/mMax of the bounds. setProgress stores the new value, tells an optional
 * listener about the change and calls invalidateSelf so the host redraws. One anti-aliased Paint
 * is shared by drawing and by the alpha and color-filter calls.
 */
package com.jaldevel.drive.util.toast;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 带圆角的进度条
 * 
 */
public class ProgressDrawable extends Drawable {

    // 最大进度
    protected int mMax;
    // 当前进度
    protected int mProgress;
    // 进度条背景色
    protected int mBackgroundColor;
    // 进度条颜色
    protected int progressColor;

    // 用于指定圆角的 x（水平）轴半径
    protected int radiusX = 0;
    // 用于指定圆角的 y（垂直）轴半径
    protected int radiusY = 0;
    /**
     * Read only in setProgress and never assigned in this class, so it stays null unless a
     * subclass or code in the same package sets it.
     */
    protected OnProgressChangedListener listener;

    /**
     * @param max
     *            最大进度
     * @param backgroundColor
     *            进度条背景色
     * @param progressColor
     *            进度条颜色
     * @param radiusX
     *            用于指定圆角的 x（水平）轴半径
     * @param radiusY
     *            用于指定圆角的 y（垂直）轴半径
     */
    public ProgressDrawable(int max, int backgroundColor, int progressColor, int radiusX, int radiusY) {
        this.mMax = max;
        mProgress = 0;
        this.mBackgroundColor = backgroundColor;
        this.progressColor = progressColor;

        this.radiusX = radiusX;
        this.radiusY = radiusY;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // 绘制底色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(new RectF(bounds), radiusX, radiusY, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        // Multiplying before dividing keeps integer precision: with left 10, width 200, progress
        // 30 and max 100, x2 = 10 + 6000 / 100 = 70.
        int x2 = bounds.left + bounds.width() * mProgress / mMax;
        // Clamps the bar so that progress above mMax never draws past the right edge.
        if (x2 > bounds.right) {
            x2 = bounds.right;
        }
        canvas.drawRoundRect(new RectF(bounds.left, bounds.top, x2, bounds.bottom), radiusX, radiusY, paint);
    }

    private final Paint paint;

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setProgress(int mProgress) {
        if (this.mProgress != mProgress) {
            // The listener is called only when the value actually changes and mMax is positive.
            if (listener != null && mMax > 0) {
                listener.onProgressChanged(mMax, this.mProgress);
            }
        }
        this.mProgress = mProgress;

        invalidateSelf();
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int totalSize, int downloadSize);
    }

}
