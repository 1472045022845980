/*
 * Makes a RelativeLayout square: its own measured width sets both sides, and the height constraint
 * from the parent is dropped before RelativeLayout measures its children with the square size.
 */
package com.jaldevel.drive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    private static final String TAG = "CategoryItemView";

    public SquareRelativeLayout(final Context context) {
        super(context);
    }

    public SquareRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int defMeasureSpec = 0;
        // With 0 as the default, getDefaultSize returns the spec's size for AT_MOST or EXACTLY and
        // 0 for UNSPECIFIED, so an unspecified width gives a 0 by 0 square.
        setMeasuredDimension(getDefaultSize(defMeasureSpec, widthMeasureSpec),
                getDefaultSize(defMeasureSpec, heightMeasureSpec));
        final int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        final int childHeightSize = childWidthSize;
        // 子View的测量规格和父View一样，为高宽相等的正方形
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // 测量子View
        super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
}
