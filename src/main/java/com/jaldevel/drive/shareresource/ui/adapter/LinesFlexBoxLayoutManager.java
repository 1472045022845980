/*
 * FlexboxLayoutManager that cuts the flex-line list from the base class down to at most maxLines
 * entries; a maxLines of zero or less leaves the list whole.
 */
package com.jaldevel.drive.shareresource.ui.adapter;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

/**
 * 可限制最大行数的 FlexboxLayoutManager
 */

public class LinesFlexBoxLayoutManager extends FlexboxLayoutManager {

    private int maxLines;

    protected LinesFlexBoxLayoutManager() {
        super(null);
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> flexLines = super.getFlexLinesInternal();
        int count = flexLines.size();
        if (maxLines > 0 && count > maxLines) {
            // Clearing the subList removes entries from the base class's own list in place. For
            // example, 5 lines with maxLines 3 removes the lines at indices 3 and 4.
            flexLines.subList(maxLines, count).clear();
        }
        return flexLines;
    }

}
