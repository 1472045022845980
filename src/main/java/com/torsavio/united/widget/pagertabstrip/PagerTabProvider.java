package com.torsavio.united.widget.pagertabstrip;

import android.view.View;

/** A pager adapter that builds the tab view of each page itself. */
public interface PagerTabProvider {
    View getTabView(int position);
}
