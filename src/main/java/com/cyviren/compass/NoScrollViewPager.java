package com.cyviren.compass;

import android.content.Context;
import android.util.AttributeSet;

import com.torsavio.united.widget.NoScrollableViewPager;

/**
 * The pager under the name the document screens use: NoScrollableViewPager, which swipes only
 * while scrollable.
 */
public class NoScrollViewPager extends NoScrollableViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
