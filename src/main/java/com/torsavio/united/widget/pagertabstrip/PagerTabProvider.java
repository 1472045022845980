package com.torsavio.united.widget.pagertabstrip;

import android.view.View;

/** A pager adapter that builds the tab view of each page itself. */
public interface PagerTabProvider {
    View getTabView(int position);

    /** The short name some tab strips call {@link #getTabView} by. */
    default View c(int position) {
        return getTabView(position);
    }
}
