/*
 * Maps a fraction of the fast-scroll track to an adapter position and a section label, and scrolls
 * the list to a fraction. A subclass fills sections, which maps positions to labels, and
 * sectionCount, which is both the reported scroll range and the scale used when scrolling to a
 * fraction. Attaching registers a scroll listener and detaching removes it.
 */
package com.cyviren.compass.business.widget.fastscroller.decoration;

import androidx.recyclerview.widget.RecyclerView;

import com.cyviren.compass.business.widget.fastscroller.RecyclerViewUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A base class for {@link FastScroller.SectionHelper} that maps scroll
 * positions to section labels.
 */
public abstract class AbstractSectionIndexer extends FastScroller.SectionHelper {
    /**
     * Returned as the scroll range and multiplied by the fraction in scrollToFraction, so a zero
     * count sends every fraction between the ends to position 0.
     */
    public int sectionCount = 0;
    /**
     * Null makes getSectionText return an empty string; the lookup walks entries in insertion
     * order and stops at the first key not below the position.
     */
    public LinkedHashMap<Integer, String> sections = null;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (getState() != 3) return;
        }
    };

    private int getPositionForFraction(float fraction) {
        // Rounds up, so with 20 items a fraction of 0.31 gives 6.2 and then position 7.
        return (int) Math.ceil(fraction * (getAdapter().getItemCount()));
    }

    @Override
    protected void onAttach(RecyclerView rv) {
        super.onAttach(rv);
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onDetach(RecyclerView rv) {
        super.onDetach(rv);
        rv.removeOnScrollListener(scrollListener);
    }

    @Override
    public int getScrollOffset() {
        return RecyclerViewUtils.computeScrollOffset(getRecyclerView());
    }

    @Override
    public String getSectionText(float fraction) {
        int position = getPositionForFraction(fraction);
        if (sections == null) {
            return "";
        }
        String lastSection = "";
        Set<Map.Entry<Integer, String>> sectionsSet = sections.entrySet();
        for (Map.Entry<Integer, String> section : sectionsSet) {
            // With keys 0 and 10 and position 7, key 0 is passed and key 10's label is returned.
            // Past every key, the last label seen is kept.
            if (position > section.getKey()) {
                lastSection = section.getValue();
            } else {
                return section.getValue();
            }
        }
        return lastSection;
    }

    @Override
    public int getScrollRange() {
        return sectionCount;
    }

    @Override
    public boolean isReversed() {
        return RecyclerViewUtils.isLayoutReversed(getRecyclerView());
    }

    @Override
    public int scrollToFraction(float fraction) {
        // Truncates, so a sectionCount of 50 and a fraction of 0.5 give index 25. The fractions 0
        // and 1 are special-cased to reach exactly the first and last item.
        int newIndex = (int) (sectionCount * (fraction));
        if (fraction == 0) {
            getRecyclerView().scrollToPosition(0);
        } else if (fraction == 1) {
            getRecyclerView().scrollToPosition(getItemCount() - 1);
        } else {
            getRecyclerView().scrollToPosition(newIndex);
        }
        return 0;
    }

}
