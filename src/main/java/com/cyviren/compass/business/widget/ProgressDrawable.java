/*
 * Draws a horizontal bar with rounded corners in two layers: a background rectangle filling the
 * bounds, then a progress rectangle whose right edge is scaled by progress over max. The setters
 * store a color or progress value and call invalidateSelf so the host view redraws. One shared
 * Paint serves both layers and also carries the alpha and color filter set by the host.
 */
package com.cyviren.compass.business.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角进度条
 */

public class ProgressDrawable extends Drawable {
    /**
     * Divisor in draw; setProgress also skips the listener unless this is positive.
     */
    protected int max;
    protected int progress;
    protected int backgroundColor;
    protected int progressColor;
    protected int cornerX;
    protected int cornerY;
    protected OnProgressChangedListener progressListener;
    /**
     * Reused for both layers; draw sets its style and color again before each rectangle.
     */
    private final Paint paint;

    public ProgressDrawable(int max, int backgroundColor, int progressColor, int cornerX, int cornerY) {
        this.max = max;
        progress = 0;
        this.backgroundColor = backgroundColor;
        this.progressColor = progressColor;
        this.cornerX = cornerX;
        this.cornerY = cornerY;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 设置进度条底色
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidateSelf();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 设置进度条进度
     */
    public void setProgress(int progress) {
        // The listener fires only when the value actually changes, a listener is set and max is
        // positive. It is called before the field is overwritten, so it receives the value held
        // before this call.
        if (this.progress != progress && progressListener != null && max > 0) {
            progressListener.onProgressChanged(max, this.progress);
        }
        this.progress = progress;
        invalidateSelf();
    }

    /**
     * @param progressColor : 进度条进度颜色
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidateSelf();
    }

    /**
     * 绘制带有圆角的进度条
     *
     * @param canvas 图形画布
     */
    @Override
    public void draw(Canvas canvas) {
        Rect canvasRect = getBounds();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(canvasRect), cornerX, cornerY, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        // Right edge of the progress layer as an absolute x coordinate. For example, bounds with
        // left 10 and width 200, progress 30 and max 100 give 10 + 200*30/100 = 70. Multiplying
        // before dividing keeps integer precision.
        int width = canvasRect.left + canvasRect.width() * progress / max;
        // Progress above max would extend past the bounds, so the edge is clamped to the right
        // side.
        if (width > canvasRect.right) {
            width = canvasRect.right;
        }
        canvas.drawRoundRect(new RectF(canvasRect.left, canvasRect.top, width, canvasRect.bottom), cornerX, cornerY, paint);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int max, int progress);
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable cannot report itself as
        // opaque.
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
}
