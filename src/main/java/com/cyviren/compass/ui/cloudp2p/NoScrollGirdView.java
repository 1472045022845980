/*
 * A GridView that measures its full height so that every row is laid out at once. It is meant to
 * sit inside a scrolling parent that does the scrolling instead.
 */
package com.cyviren.compass.ui.cloudp2p;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不可滚动的Gridview
 */
public class NoScrollGirdView extends GridView {

    private static final String TAG = "NoScrollGuidView";
    
    public NoScrollGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */
    @Override
    /**
     * 设置不滚动
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 高度使用 AT_MOST 与一个很大的值，让所有行完全展开，不需要滚动
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

}
