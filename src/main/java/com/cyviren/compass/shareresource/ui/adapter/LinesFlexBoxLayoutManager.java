/*
 * Flexbox layout manager that caps how many flex lines are laid out by cutting the parent's
 * computed line list in place.
 */
package com.cyviren.compass.shareresource.ui.adapter;

import com.google.android.flexbox.FlexLine;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class LinesFlexBoxLayoutManager extends FlexboxLayoutManager {

    /**
     * A value of zero or below means no cap, and the field starts at 0.
     */
    private int maxLines;

    protected LinesFlexBoxLayoutManager() {
        super(null);
    }

    @Override
    public List<FlexLine> getFlexLinesInternal() {
        List<FlexLine> flexLines = super.getFlexLinesInternal();
        int totalLine = flexLines.size();
        if (maxLines > 0 && totalLine > maxLines) {
            flexLines.subList(maxLines, totalLine).clear();
        }
        return flexLines;
    }

}
