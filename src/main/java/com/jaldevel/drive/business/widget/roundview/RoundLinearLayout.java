/*
 * The LinearLayout variant: its RoundHelper is initialized in the three-argument constructor that
 * the others chain to, and it receives every size change and radius setting.
 */
package com.jaldevel.drive.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {

    private RoundHelper mHelper = new RoundHelper();

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The helper's preDraw and postDraw wrap super.draw, so they bracket this view's own
        // drawing and that of its children.
        mHelper.preDraw(canvas);
        super.draw(canvas);
        mHelper.postDraw(canvas);
    }

    public void setRadius(float radius) {
        mHelper.setRadius(radius);
    }
}
