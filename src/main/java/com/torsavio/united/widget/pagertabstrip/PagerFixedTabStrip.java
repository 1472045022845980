package com.torsavio.united.widget.pagertabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs of a ViewPager in one row of equal widths: one tab per page, built when the pager is
 * set (the adapter's own tab view when it is a {@link PagerTabProvider}, else its page title).
 * A tap on a tab shows its page; the shown page's tab is the selected one.
 */
public class PagerFixedTabStrip extends LinearLayout {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    private boolean canClickTab = true;

    public PagerFixedTabStrip(Context context) {
        this(context, null);
    }

    public PagerFixedTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Builds the tabs from the pager's adapter, which must be set already. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager has no adapter");
        }
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof PagerTabProvider) {
                tab = ((PagerTabProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(adapter.getPageTitle(i));
                tab = text;
            }
            addTab(tab, i);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        selectTab(pager.getCurrentItem());
    }

    private void addTab(View tab, final int position) {
        tab.setOnClickListener(v -> {
            if (!canClickTab || !v.isEnabled()) {
                return;
            }
            if (tabClickListener != null) {
                tabClickListener.onClick(v, position);
            }
            if (pager != null) {
                pager.setCurrentItem(position);
            }
        });
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /** Shows the page at position and selects its tab. */
    public void initTabPosition(int position) {
        selectTab(position);
        if (pager != null) {
            pager.setCurrentItem(position, false);
        }
    }

    /** The listener hears the pager's page changes after the strip has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** Whether taps on the tabs switch pages (off while the page is in edit mode). */
    public void setEditCanClickTab(boolean canClick) {
        this.canClickTab = canClick;
    }

    public void setTabUnClickable(int position) {
        if (position >= 0 && position < getChildCount()) {
            getChildAt(position).setEnabled(false);
        }
    }

    public void setTabsEnable() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(true);
        }
    }
}
