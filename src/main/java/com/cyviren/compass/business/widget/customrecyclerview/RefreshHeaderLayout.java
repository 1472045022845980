/*
 * A container that measures and places only its first child. The child's height is left unbounded,
 * and the child is positioned so its bottom edge meets the container's bottom. As the container's
 * own height grows, more of the child shows from the bottom up. Any further children are never
 * measured or laid out. The nested LayoutParams carries margins, which both the measure call and
 * the cast in layout rely on.
 */
package com.cyviren.compass.business.widget.customrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

//刷新header容器
public class RefreshHeaderLayout extends ViewGroup {

    public RefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the container in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0) {
            // An UNSPECIFIED height lets the child measure to its natural height, however short
            // the container currently is.
            int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final View child = getChildAt(0);
            measureChildWithMargins(child, widthMeasureSpec, 0, ms, 0);
        }
        // The container's own size comes from the incoming specs, not from the child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        if (getChildCount() > 0) {
            final View child = getChildAt(0);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // This cast holds because the generateLayoutParams overrides give each added child
            // this class's margin-aware params.
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cleft = paddingLeft + lp.leftMargin;
            // the child is laid out bottom-aligned, so only its lower part shows
            int ctop = paddingTop + lp.topMargin - (childHeight - height);
            child.layout(cleft, ctop, cleft + childWidth, ctop + childHeight);
        }
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
