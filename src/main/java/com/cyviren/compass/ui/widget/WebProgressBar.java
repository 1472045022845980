/*
 * Draws a progress strip from the left edge, as wide as the last setProgress value in percent of
 * the measured width. Its paint is coloured from resources or by setTintColor, and at 100 or more
 * nothing is drawn.
 */
package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.valnetec.drive.app.R;

public class WebProgressBar extends ProgressBar {

    private static final int MIN_PERCENT = 10;
    private Paint paint;
    private int percent = MIN_PERCENT;

    public WebProgressBar(Context context) {
        this(context, null);
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        int color = getResources().getColor(R.color.playlist_empty_bg);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    public void setTintColor(int color) {
        paint.setColor(color);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The value is kept only in percent for onDraw, and postInvalidate allows this to be
        // called from threads other than the UI thread.
        percent = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (percent < 100) {
            int w = this.getMeasuredWidth();
            int h = this.getMeasuredHeight();
            // Example: width 500 and percent 3 give max(3, 10) = 10, a strip 50 px wide.
            int progress = Math.max(percent, MIN_PERCENT); // 进度条至少显示一定宽度
            canvas.drawRect(0, 0, (float) w * progress / 100F, h, paint);
        }
    }
}
