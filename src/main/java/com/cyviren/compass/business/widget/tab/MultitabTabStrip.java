/*
 * Builds a horizontal row of tabs from a ViewPager's adapter and draws a rounded indicator bar
 * under the current tab that slides as the pages scroll. setViewPager must be called first: it
 * stores the pager, registers an internal page listener, counts the pages and adds one tab view
 * per page, with optional divider images between them. The internal listener records the scroll
 * position and offset for onDraw, restyles tabs when a page is selected, then forwards each event
 * to the listener given through setOnPageChangeListener. A tab click goes to the tab click
 * listener and, unless disabled, switches the pager.
 */
package com.cyviren.compass.business.widget.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.torsavio.united.widget.pagertabstrip.OnTabClickListener;
import com.torsavio.united.widget.pagertabstrip.PagerFixedTabStrip;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;
import com.cyviren.compass.BaseApplication;

import java.util.LinkedList;

/**
 * 带滑动指示器的ViewPager标签栏
 */

public class MultitabTabStrip extends PagerFixedTabStrip {

    private static final String TAG = "MultitabTabStrip";
    /**
     * The indicator spans the tab's center plus or minus width/10, so it is one fifth of the tab
     * width. A 100px tab gives a 20px bar.
     */
    private static final int INDICATIOR_WIDTH_PROPORTION = 10;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageChangeListener;

    private int mTabTextAppearance;

    /**
     * Position and offset come from onPageScrolled and drive the indicator. mCurrentPosition is
     * the tab currently styled as selected.
     */
    private int mFirstVisiblePagePosition;
    private float mFirstVisiblePagePositionOffset;
    private int mCurrentPosition;

    private Paint mRectPaint;
    private RectF mRectf;

    private int mIndicatorHeight;
    private int mIndicatorPaddingBottom;

    private int mTabCount;
    private int mTabSpacing;
    /**
     * A positive drawable id adds a divider after every tab but the last, which doubles the child
     * index of each tab.
     */
    private int mTabDivider = -1;
    /**
     * When false, clicking a tab only notifies the click listener and leaves the pager's page
     * unchanged.
     */
    private boolean mEditClickTab = true;

    private OnTabClickListener mOnTabClickListener;

    public MultitabTabStrip(Context context) {
        this(context, null);
    }

    public MultitabTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the layout would skip onDraw and the indicator would never be painted.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorHeight = DeviceInfoUtils.dpToPx(context, 3.0f);
        mIndicatorPaddingBottom = DeviceInfoUtils.dpToPx(context, 5.0f);
        mTabSpacing = DeviceInfoUtils.dpToPx(BaseApplication.getInstance2(), 16.0f);
        mTabTextAppearance = R.style.MultitabTabStrip;

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(getResources().getColor(R.color.bg_dn_text_color));
        mRectf = new RectF();
    }

    private void addDivider() {
        ImageView divide = new ImageView(getContext());
        divide.setImageResource(mTabDivider);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(divide, params);
    }

    /**
     * The title may be null when the adapter returns no page title.
     */
    private void addTab(String title, final int position) {
        TextView v = new TextView(getContext());
        v.setText(title);
        v.setGravity(Gravity.CENTER);
        v.setSingleLine();
        if (mTabTextAppearance > 0) {
            v.setTextAppearance(getContext(), mTabTextAppearance);
        }
        addTab(v, position);
    }

    /**
     * The click handler reads mPager when clicked, so it relies on setViewPager having stored the
     * pager. The listener is notified before the page switches.
     */
    private void addTab(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onClick(v, position);
                }
                if (mEditClickTab) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Only the first tab has no left margin; every later tab is separated by mTabSpacing.
        if (position == 0) {
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(v, params);
        } else {
            LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.leftMargin = mTabSpacing;
            addView(v, params);
        }
    }

    /**
     * Walks the hierarchy breadth-first with a queue and enables or disables every nested
     * ViewGroup and leaf view, not just the top view.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            LinkedList<ViewGroup> q = new LinkedList<ViewGroup>();
            q.add(v);

            while (!q.isEmpty()) {
                ViewGroup vg = q.removeFirst();
                vg.setEnabled(enabled);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    if (vg.getChildAt(i) instanceof ViewGroup) {
                        q.addLast((ViewGroup) vg.getChildAt(i));
                    } else {
                        vg.getChildAt(i).setEnabled(enabled);
                    }
                }
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    /**
     * With dividers the children alternate tab, divider, tab, so tab 2 is child 4; without
     * dividers the position is the child index.
     */
    protected View getTabView(int position) {
        int index = mTabDivider > 0 ? 2 * position : position;
        return getChildAt(index);
    }

    @Override
    public void initTabPosition(int position) {
        // Accepts only 0 to mTabCount - 1. Values outside that range throw before any state
        // changes.
        if (position < 0 || position > mTabCount - 1) {
            throw new IllegalArgumentException("position: " + position + " 超出范围。正确的范围是：0 - " + (mTabCount - 1));
        }
        mFirstVisiblePagePosition = position;
        mPager.setCurrentItem(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint color is read again on every draw so that a changed color resource takes
        // effect.
        if (mTabCount <= 1) { // tab不多于1个时不绘制indicator
            return;
        }
        mRectPaint.setColor(getResources().getColor(R.color.bg_dn_text_color));
        //invalidate when scrolling
        View cur = getTabView(mFirstVisiblePagePosition);
        int left = cur.getLeft();
        int right = cur.getRight();
        int wdith = right - left;
        int borderH = wdith / 2;
        int borderV = wdith / INDICATIOR_WIDTH_PROPORTION;
        int indicatorBorderLeft = left + borderH - borderV;
        int indicatorBorderRight = right - borderH + borderV;
        int indicatorBorderBottom = getHeight() - mIndicatorPaddingBottom;
        int indicatorBorderTop = indicatorBorderBottom - mIndicatorHeight;
        // While scrolling toward the next tab, both edges are interpolated between the two tabs.
        // Example: current tab 0..100, next tab 116..216, offset 0.5 gives left 58 + 50 - 10 = 98
        // and right 158 - 50 + 10 = 118.
        if (mFirstVisiblePagePositionOffset > 0 && mFirstVisiblePagePosition < mTabCount - 1) {
            View next = getTabView(mFirstVisiblePagePosition + 1);
            int l = next.getLeft();
            int r = next.getRight();
            float offset = mFirstVisiblePagePositionOffset;
            indicatorBorderLeft = (int) (left * (1 - offset) + l * offset) + borderH - borderV;
            indicatorBorderRight = (int) (right * (1 - offset) + r * offset) - borderH + borderV;
        }
        mRectf.left = indicatorBorderLeft;
        mRectf.top = indicatorBorderTop;
        mRectf.right = indicatorBorderRight;
        mRectf.bottom = indicatorBorderBottom;
        // The corner radius is half the bar height, using integer division.
        canvas.drawRoundRect(mRectf, mIndicatorHeight / 2, mIndicatorHeight / 2, mRectPaint);
    }

    /**
     * Steps through the positions until getTabView returns null, and colors the first child of
     * each selected tab with the selected text color.
     */
    public void refreshSelectTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            FrameLayout layout = (FrameLayout) getTabView(i);
            if (layout == null) {
                return;
            }
            if (layout.isSelected()) {
                View textView = layout.getChildAt(0);
                if (textView != null && textView instanceof TextView) {
                    ((TextView) textView).setTextColor(getResources().getColor(R.color.bg_dn_text_color));
                }
            }
        }
    }

    @Override
    public void setEditCanClickTab(boolean edit) {
        mEditClickTab = edit;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageChangeListener = listener;
    }

    @Override
    public void setOnTabClickListener(OnTabClickListener listener) {
        this.mOnTabClickListener = listener;
    }

    /**
     * setTextAppearance resets the text color, so the selected or unselected color must be set
     * after it. Both states use the same appearance and differ only in color.
     */
    public void setSelectTextSize(FrameLayout layout, boolean isSelect) {
        layout.setSelected(isSelect);
        View textView = layout.getChildAt(0);
        if (textView instanceof TextView) {
            if (isSelect) {
                TextView text = (TextView) textView;
                text.setTextAppearance(getContext(), R.style.MultitabTabStrip);
                text.setTextColor(getResources().getColor(R.color.bg_dn_text_color));
            } else {
                TextView text = (TextView) textView;
                text.setTextAppearance(getContext(), R.style.MultitabTabStrip);
                text.setTextColor(getResources().getColor(R.color.bg_dn_home_title_text_color));
            }
        }
    }

    /**
     * Only tabs that are FrameLayouts are restyled. Plain TextView tabs built from page titles
     * keep their style.
     */
    protected void setSelectedTabPosition(int position) {
        View old = getTabView(mCurrentPosition);
        if (old instanceof FrameLayout) {
            setSelectTextSize((FrameLayout) old, false);
        }
        View no = getTabView(position);
        if (no instanceof FrameLayout) {
            setSelectTextSize((FrameLayout) no, true);
        }
        mCurrentPosition = position;
    }

    /**
     * The spacing is given in dp and converted to px; zero or negative values are ignored. It
     * applies only to tabs added later, because addTab reads it.
     */
    public void setTabSpacing(int tabSpacing) {
        if (tabSpacing <= 0) {
            return;
        }
        mTabSpacing = DeviceInfoUtils.dpToPx(BaseApplication.getInstance2(), tabSpacing);
    }

    /**
     * Disables the tab at the position together with all of its descendants.
     */
    @Override
    public void setTabUnClickable(int position) {
        setViewEnabled(getTabView(position), false);
    }

    /**
     * Walks every child, dividers included, and re-enables it with its whole subtree.
     */
    @Override
    public void setTabsEnable() {
        for (int i = 0; i < getChildCount(); i++) {
            setViewEnabled(getChildAt(i), true);
        }
    }

    /**
     * Throws if the pager has no adapter. An adapter that implements PagerTabProvider supplies its
     * own tab views; any other adapter gets text tabs built from its page titles.
     */
    @Override
    public void setViewPager(ViewPager pager) {
        this.mPager = pager;

        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager需要设置adapter!!!");
        }

        pager.addOnPageChangeListener(new PageChangeDispatcher());
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            if (adapter instanceof PagerTabProvider) {
                addTab(((PagerTabProvider) adapter).getTabView(i), i);
            } else {
                CharSequence title = adapter.getPageTitle(i);
                addTab(title != null ? title.toString() : null, i);
            }
            if (mTabDivider > 0 && i < mTabCount - 1) {
                addDivider();
            }
        }
        // Styles tab 0 as selected, to match the initial mCurrentPosition of 0.
        setSelectedTabPosition(0);
    }

    //监听ViewPager滑动，设置Indicator位移
    private class PageChangeDispatcher implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stores the scroll state, then invalidates so onDraw moves the indicator on every
            // scroll step.
            mFirstVisiblePagePosition = position;
            mFirstVisiblePagePositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Restyles the old and new tabs before forwarding the event, so the delegate sees the
            // updated selection.
            setSelectedTabPosition(position);
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageSelected(position);
            }
        }
    }

}
