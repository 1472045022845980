/*
 * Clips a view's drawing to a rounded rectangle and can stroke a border around it; the round
 * layouts share it. initialize reads corner radii from XML attributes and allocates the paint,
 * rects and paths. updateSize sets the content and border rectangles from the view size. Each draw
 * must then be wrapped as beginDraw, the view's own drawing, finishDraw. beginDraw opens an
 * offscreen layer; finishDraw erases everything outside the rounded shape from that layer,
 * restores it onto the canvas and draws the border. The same border rect and radii also shape the
 * view's outline.
 */
package com.cyviren.compass.business.widget.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.renbevo.app.R;

public class RoundCornerHelper {


    private Context context;
    private View view;

    /**
     * Corner radii as x,y pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left. outerRadii shapes the clip mask; borderRadii shapes the border
     * stroke and the outline.
     */
    private float[] outerRadii;
    private float[] borderRadii;

    private Paint paint;
    private RectF contentRect;
    private RectF borderRect;
    private Path clipPath;

    private Xfermode xfermode;
    private Path rectPath;

    private int viewWidth;
    private int viewHeight;
    private float radiusTopLeft;
    private float radiusTopRight;
    private float radiusBottomLeft;
    private float radiusBottomRight;

    private int strokeColor;
    private float strokeWidth;

    /**
     * When true, updateSize derives all four radii from the view size and replaces the XML values.
     */
    private boolean autoRadius;

    /**
     * Rebuilds both radius arrays from the four corner fields, with the mask radii reduced by
     * strokeWidth. For example, a 20px corner with a 4px stroke gives a 16px mask corner and a
     * 20px border corner. Call this after any radius or stroke change.
     */
    private void updateRadii() {
        outerRadii[1] = outerRadii[0] = radiusTopLeft - strokeWidth;
        outerRadii[3] = outerRadii[2] = radiusTopRight - strokeWidth;
        outerRadii[5] = outerRadii[4] = radiusBottomRight - strokeWidth;
        outerRadii[7] = outerRadii[6] = radiusBottomLeft - strokeWidth;

        borderRadii[1] = borderRadii[0] = radiusTopLeft;
        borderRadii[3] = borderRadii[2] = radiusTopRight;
        borderRadii[5] = borderRadii[4] = radiusBottomRight;
        borderRadii[7] = borderRadii[6] = radiusBottomLeft;
    }

    public void finishDraw(Canvas canvas) {
        paint.reset();

        clipPath.reset();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // The mask is drawn into the layer opened by beginDraw and under its scale, so it lines up
        // with the scaled content.
        paint.setXfermode(xfermode);
        clipPath.addRoundRect(contentRect, outerRadii, Path.Direction.CCW);
        // From API 23, DST_OUT with the full rect minus the rounded rect erases just the corners.
        // Earlier versions use DST_IN with the rounded rect itself, which keeps only what lies
        // inside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rectPath.reset();
            rectPath.addRect(contentRect, Path.Direction.CCW);

            rectPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(rectPath, paint);
        } else {
            canvas.drawPath(clipPath, paint);
        }
        paint.setXfermode(null);

        // Pops the layer and the scale set in beginDraw, so the border below is drawn unscaled at
        // full size.
        canvas.restore();

        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            clipPath.reset();
            clipPath.addRoundRect(borderRect, borderRadii, Path.Direction.CCW);
            canvas.drawPath(clipPath, paint);
        }
    }

    public void initialize(Context context, AttributeSet attrs, View view) {
        // A ViewGroup without a background is normally flagged to skip draw(). Setting a
        // transparent background makes the overridden draw() run.
        if (view instanceof ViewGroup) {
            if (view.getBackground() == null) {
                view.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }

        this.context = context;
        this.view = view;
        outerRadii = new float[8];
        borderRadii = new float[8];
        paint = new Paint();
        contentRect = new RectF();
        borderRect = new RectF();
        clipPath = new Path();
        rectPath = new Path();
        xfermode = new PorterDuffXfermode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN);
        strokeColor = Color.WHITE;


        // Attributes are read by index from the RoundCorner styleable. Each edge radius defaults
        // to the general radius at index 4, and each corner then falls back as described below.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCorner);
        if (mTypedArray == null) {
            return;
        }
        float defaultRadius = mTypedArray.getDimension(4, 0);
        float leftRadius = mTypedArray.getDimension(3, defaultRadius);
        float rightRadius = mTypedArray.getDimension(5, defaultRadius);
        float topRadius = mTypedArray.getDimension(7, defaultRadius);
        float bottomRadius = mTypedArray.getDimension(1, defaultRadius);

        // 单个角未设置时，优先取所在边（上/下）的半径，其次取左/右边的半径
        radiusTopLeft = mTypedArray.getDimension(6, topRadius > 0 ? topRadius : leftRadius);
        radiusTopRight = mTypedArray.getDimension(8, topRadius > 0 ? topRadius : rightRadius);
        radiusBottomLeft = mTypedArray.getDimension(0, bottomRadius > 0 ? bottomRadius : leftRadius);
        radiusBottomRight = mTypedArray.getDimension(2, bottomRadius > 0 ? bottomRadius : rightRadius);

        mTypedArray.recycle();

        // With autoRadius, the radii are filled in later from the size in updateSize.
        if (!autoRadius) {
            updateRadii();
        }

        // The outline is built from borderRect and borderRadii each time it is requested, so it
        // stays empty until updateSize has run.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Path path = new Path();
                path.addRoundRect(borderRect, borderRadii, Path.Direction.CCW);
                outline.setConvexPath(path);
            }
        });
    }

    public void updateSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        if (autoRadius) {
            // Example: a 200x100 view with a 4px stroke gives every corner a radius of 46.
            radiusTopLeft = radiusTopRight = radiusBottomRight = radiusBottomLeft = (Math.min(h, w) * 1f / 2f) - strokeWidth;
            updateRadii();
        }

        if (contentRect != null) {
            contentRect.set(0, 0, w, h);
        }

        // Insets by half the stroke so that a stroke centered on the edge stays inside the view.
        // For example, 200x100 with stroke 4 gives (2, 2, 198, 98).
        if (borderRect != null) {
            borderRect.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2);
        }

    }

    public void beginDraw(Canvas canvas) {
        // Must be paired with finishDraw, whose restore pops this layer.
        canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);
        if (strokeWidth > 0) {
            // Shrinks the content about the center by strokeWidth on each side so the border does
            // not cover it. A 200px width with stroke 4 scales x by 192/200 = 0.96.
            canvas.scale((viewWidth - 2 * strokeWidth) / (float) viewWidth, (viewHeight - 2 * strokeWidth) / (float) viewHeight, viewWidth / 2f, viewHeight / 2f);
        }
    }


    /**
     * Gives every corner the same radius. The change shows on the next draw, and an autoRadius
     * helper replaces it on the next updateSize.
     */
    public void setRadius(float radius) {
        this.radiusTopLeft = radius;
        this.radiusTopRight = radius;
        this.radiusBottomLeft = radius;
        this.radiusBottomRight = radius;
        updateRadii();
    }
}
