package com.torsavio.united.widget.pagertabstrip;

import android.view.View;

/** Hears a tap on the tab at a position of a tab strip. */
public interface OnTabClickListener {
    void onClick(View tab, int position);
}
