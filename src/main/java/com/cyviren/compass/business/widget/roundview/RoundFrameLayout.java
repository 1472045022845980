/*
 * FrameLayout that clips its drawing to rounded corners with an optional border. It hands XML
 * setup, size changes, each draw and radius changes to a RoundCornerHelper.
 */
package com.cyviren.compass.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 可以自动添加圆角和圆形外框的的帧布局
 */
public class RoundFrameLayout extends FrameLayout {
    public static final String TAG = "RoundFrameLayout";
    private RoundCornerHelper mHelper = new RoundCornerHelper();

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper.initialize(context, attrs, this);
    }

    @Override
    public void draw(Canvas canvas) {
        // These calls must surround super.draw in this order, so that children are drawn into the
        // helper's layer before its corners are cut away.
        mHelper.beginDraw(canvas);
        super.draw(canvas);
        mHelper.finishDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHelper.updateSize(w, h);
    }

    public void setRadius(float radius) {
        mHelper.setRadius(radius);
    }
}
