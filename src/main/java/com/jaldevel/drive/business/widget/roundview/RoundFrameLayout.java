/*
 * A FrameLayout that hands construction, size changes, drawing and corner radius to its own
 * RoundHelper; the shorter constructors chain into the three-argument one, which initializes the
 * helper only after the superclass is built.
 */
package com.jaldevel.drive.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundFrameLayout extends FrameLayout {

    public static final String TAG = "RoundFrameLayout";

    private RoundHelper mHelper = new RoundHelper();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper.init(context, attrs, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHelper.onSizeChanged(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // preDraw runs before super.draw and postDraw after it, so the helper's work brackets the
        // drawing of this view and all of its children.
        mHelper.preDraw(canvas);
        super.draw(canvas);
        mHelper.postDraw(canvas);
    }

    public void setRadius(float radius) {
        mHelper.setRadius(radius);
    }
}
