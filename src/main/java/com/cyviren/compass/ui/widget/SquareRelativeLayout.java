/*
 * Forces a square layout. The view takes its own size from the parent's specs, then measures its
 * children with one exact spec equal to its measured width for both dimensions, so the height spec
 * it was given has no effect on the final size.
 */
package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    private static final String TAG = "CategoryItemView";

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(0, widthMeasureSpec);
        final int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        final int childMeasureSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        // For a width of 200, children are measured against an exact 200 by 200 spec, and this
        // call stores the final measured size, so the view ends up 200 by 200.
        super.onMeasure(childMeasureSpec, childMeasureSpec);
    }


}
