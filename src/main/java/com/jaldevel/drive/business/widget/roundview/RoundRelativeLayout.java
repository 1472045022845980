/*
 * The RelativeLayout variant hands construction, size changes and drawing to its RoundHelper;
 * unlike the frame and linear versions it has no setRadius, so callers cannot change the radius
 * through it.
 */
package com.jaldevel.drive.business.widget.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RoundRelativeLayout extends RelativeLayout {

    private RoundHelper mHelper = new RoundHelper();

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // preDraw and postDraw bracket super.draw, covering this view and all of its children.
        mHelper.preDraw(canvas);
        super.draw(canvas);
        mHelper.postDraw(canvas);
    }
}
