/*
 * LinearLayout that clips its drawing to rounded corners with an optional border. It delegates XML
 * setup, size changes, each draw and radius changes to a RoundCornerHelper.
 */
package com.cyviren.compass.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可以自动添加圆角和圆形外框的的线性布局
 */
public class RoundLinearLayout extends LinearLayout {
    private RoundCornerHelper mHelper = new RoundCornerHelper();

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper.initialize(context, attrs, this);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw must sit between beginDraw and finishDraw so the children land in the layer
        // whose corners are then erased.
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
