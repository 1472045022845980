/*
 * Drawable that shows one line of bold, centered text inside its bounds. setText measures the
 * string into textBounds, and getIntrinsicWidth adds padding on both sides of that width, while
 * the height is a fixed dp value. onBoundsChange copies the assigned bounds into drawBounds, which
 * draw clips to and centers the text in. Nothing is drawn while the text is null. Alpha and color
 * filters are applied to both paints.
 */
package com.cyviren.compass.business.widget.fastscroller;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

public class ScrollIndicatorDrawable extends Drawable {

    private static final int BACKGROUND_COLOR = Color.parseColor("#ff000000");

    private Paint bgPaint;
    private TextPaint textPaint;
    private Rect textBounds;
    /**
     * Converted when the object is built, using the system display density.
     */
    private int horizontalPadding = dpToPx(14);
    private String text;
    /**
     * Background alpha taken at construction and used as the ceiling in setAlpha.
     */
    private int paintAlpha;
    private RectF drawBounds;
    private int textSize = dpToPx(12);

    public ScrollIndicatorDrawable() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(BACKGROUND_COLOR);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#ff333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);//设置画笔为居中对齐
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        paintAlpha = bgPaint.getAlpha();

        drawBounds = new RectF();
    }

    private static int dpToPx(int dp) {
        // Uses system resources, so no Context is needed; the cast truncates, e.g. 14 dp at
        // density 2.625 is 36.75, giving 36 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Trims the end with an ellipsis to fit the width minus both paddings; the result is only
     * returned, not stored.
     */
    public String ellipsizeText(float width, String text) {
        float allowedTextViewWidth = width - (float) (horizontalPadding * 2);
        return TextUtils.ellipsize(text, textPaint, allowedTextViewWidth,
            TextUtils.TruncateAt.END).toString();
    }

    public void setText(String text) {
        this.text = text;
        if (text != null) {
            // These measured bounds drive getIntrinsicWidth, so set the text before asking for the
            // size.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textBounds.setEmpty();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (text == null) {
            return;
        }

        // Saving first lets restore undo the clip below.
        canvas.save();

        canvas.clipRect(drawBounds);

        // Vertically align the text in the middle
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        //由于drawText的y是基于baseline的，但是centerY()是中心线，所以y的位置应该是中心线加上baseline到文字中心线的距离
        //文字中心线相对baseline的偏移 = (top+bottom)的一半
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Example: with top -11, bottom 3 and centerY 25, the baseline is 25 + 5.5 - 1.5 = 29.
        int baseLineY = (int) (drawBounds.centerY() - top / 2 - bottom / 2);
        canvas.drawText(text, drawBounds.centerX(), baseLineY, textPaint);

        canvas.restore();
    }

    @Override
    public int getIntrinsicHeight() {
        // Fixed at 50 dp whatever the text is.
        return dpToPx(50);
    }

    @Override
    public int getIntrinsicWidth() {
        int textWidth = textBounds.width();
        int width = textWidth + 2 * horizontalPadding;
        return width;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawBounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // Background alpha is scaled from its original value, e.g. 128 applied to an original 255
        // gives 128; the text takes the alpha directly.
        bgPaint.setAlpha((int) ((alpha / 255.f) * paintAlpha));
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bgPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
