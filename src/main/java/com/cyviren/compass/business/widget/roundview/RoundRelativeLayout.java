/*
 * RelativeLayout that clips its drawing to rounded corners with an optional border. It delegates
 * XML setup, size changes and each draw to a RoundCornerHelper.
 */
package com.cyviren.compass.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可以自动添加圆角和圆形外框的的相对布局
 */
public class RoundRelativeLayout extends RelativeLayout {

    private RoundCornerHelper mHelper = new RoundCornerHelper();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHelper.initialize(context, attrs, this);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children must be drawn between these two calls, inside the helper's layer, for the
        // corner mask to apply to them.
        mHelper.beginDraw(canvas);
        super.draw(canvas);
        mHelper.finishDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHelper.updateSize(w, h);
    }
}
