package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Quota bar: a rounded background track with the used fractions drawn over it, one segment after
 * another. While the quota is being fetched or after the fetch failed only the track shows; an
 * over-quota state draws the used part in the warning colour.
 */
public class ColorfulProgressView extends View {

    private static final int[] SEGMENT_COLORS = {0xFF3E7BFA, 0xFF36C28B, 0xFFFFB020};
    private static final int OVER_QUOTA_COLOR = 0xFFF04B4B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final List<Float> percentages = new ArrayList<>();
    private int barHeight;
    private int bgColor = Color.LTGRAY;
    private boolean gettingSpace;
    private boolean getSpaceFailed;
    private boolean overQuota;

    public ColorfulProgressView(Context context) {
        super(context);
    }

    public ColorfulProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorfulProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeight(int height) {
        barHeight = height;
        requestLayout();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setIsStatusGettingSapce(boolean getting) {
        gettingSpace = getting;
        if (getting) {
            getSpaceFailed = false;
        }
    }

    public void setIsStatusGetSpaceFailed(boolean failed) {
        getSpaceFailed = failed;
    }

    /**
     * @param usedPercentages fractions of the total (0..1), drawn one after another
     * @param isOverQuota     the used size exceeds the total
     * @param remain          total minus used (negative when over quota)
     * @param refresh         redraw at once
     */
    public void updateView(ArrayList<Float> usedPercentages, boolean isOverQuota, long remain, boolean refresh) {
        percentages.clear();
        if (usedPercentages != null) {
            percentages.addAll(usedPercentages);
        }
        overQuota = isOverQuota;
        getSpaceFailed = false;
        if (refresh) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (barHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;
        float left = getPaddingLeft();
        paint.setColor(bgColor);
        rect.set(left, top, left + width, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (gettingSpace || getSpaceFailed) {
            return;
        }
        float start = left;
        for (int i = 0; i < percentages.size(); i++) {
            Float value = percentages.get(i);
            if (value == null || value <= 0f || Float.isNaN(value)) {
                continue;
            }
            float end = Math.min(left + width, start + width * Math.min(value, 1f));
            paint.setColor(overQuota ? OVER_QUOTA_COLOR : SEGMENT_COLORS[i % SEGMENT_COLORS.length]);
            rect.set(start, top, end, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            start = end;
        }
    }
}
