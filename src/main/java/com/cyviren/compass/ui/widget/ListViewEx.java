package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of the folder pickers; it keeps a plain ListView's behaviour. */
public class ListViewEx extends ListView {

    public ListViewEx(Context context) {
        super(context);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
