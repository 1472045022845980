/*
 * A horizontal tab strip bound to a ViewPager: setViewPager builds one tab view per adapter page,
 * optionally separated by divider images, and registers a listener that feeds the pager's state
 * back into the strip. Scroll callbacks store the left visible page and its offset, then
 * invalidate, so onDraw slides a rounded indicator between two tabs; page selection moves the
 * selected styling from the old tab to the new one. Tab clicks notify an optional listener and,
 * unless turned off, switch pages. setViewPager must run before initTabPosition, because both the
 * range check and the page switch use what it stores.
 */
package com.jaldevel.drive.business.widget.tab;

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

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.torsavio.united.widget.pagertabstrip.OnTabClickListener;
import com.torsavio.united.widget.pagertabstrip.PagerFixedTabStrip;
import com.torsavio.united.widget.pagertabstrip.PagerTabProvider;

import java.util.LinkedList;

public class MultitabTabStrip extends PagerFixedTabStrip {
    private static final String TAG = "MultitabTabStrip";
    private ViewPager mPager;
    private int mTabSpacing;    //tab之间的距离
    /**
     * Only values above zero turn dividers on, and with them each tab view sits at an even child
     * index (see getTabView).
     */
    private int mTabDivider = -1;
    private int mTabTextAppearance;
    private int mTabCount;
    private ViewPager.OnPageChangeListener mDelegatePageChangeListener;
    private OnTabClickListener mOnTabClickListener;
    /**
     * When false, tapping a tab still reaches mOnTabClickListener but no longer changes the
     * pager's page.
     */
    private boolean mEditClickTab = true;

    private Paint mRectPaint;
    private RectF mRectf;

    private int mIndicatorHeight;  // 指示条的高度
    private int mIndicatorPaddingBottom;
    /**
     * The bar spans twice tabWidth / this value around the tab's center, so a 200px tab gets a
     * 40px bar.
     */
    private static final int INDICATIOR_WIDTH_PROPORTION = 10;

    /**
     * Left page index and fraction (0 up to below 1) from the latest onPageScrolled; onDraw blends
     * the indicator between this tab and the next.
     */
    private int mFirstVisiblePagePosition;
    private float mFirstVisiblePagePositionOffset;

    private int mCurrentPosition; // 当前所在的位置

    public MultitabTabStrip(Context context) {
        this(context, null);
    }

    public MultitabTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
        mIndicatorHeight = DeviceInfoUtils.dip2px(context, 3.0F);
        mIndicatorPaddingBottom = DeviceInfoUtils.dip2px(context, 5.0F);
        mTabSpacing = DeviceInfoUtils.dip2px(BaseApplication.getApp(), 16.0F);
        mTabTextAppearance = 2132345262;
        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(getResources().getColor(2131361910));
        mRectf = new RectF();
    }

    @Override
    public void initTabPosition(int position) {
        // Before setViewPager mTabCount is 0, so the upper bound is -1 and every position is
        // rejected.
        if (position < 0 || position > mTabCount - 1) {
            throw new IllegalArgumentException("position: " + position + " 超出范围。正确的范围是：0 - " + (mTabCount - 1));
        }
        mFirstVisiblePagePosition = position;
        // The field is set before setCurrentItem so the indicator already points at the new tab
        // before any scroll callback arrives.
        mPager.setCurrentItem(mFirstVisiblePagePosition);
    }

    @Override
    public void setEditCanClickTab(boolean editClickTab) {
        mEditClickTab = editClickTab;
    }

    /**
     * 设置tab之间的距离
     *
     * @param tabSpacing 直接传dp单位的值，无需再进行dp-px转换
     */
    public void setTabSpacing(int tabSpacing) {
        // Zero or negative values are ignored; only tabs added after this call use the new margin.
        if (tabSpacing > 0) {
            mTabSpacing = DeviceInfoUtils.dip2px(BaseApplication.getApp(), tabSpacing);
        }
    }

    /**
     * 动态添加视图
     */
    @Override
    public void setViewPager(ViewPager viewPager) {
        mPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            throw new IllegalStateException("ViewPager需要设置adapter!!!");
        }

        // The strip keeps its own listener on the pager and forwards events to the single delegate
        // set through setOnPageChangeListener.
        viewPager.addOnPageChangeListener(new DelegatingPageListener());
        mTabCount = adapter.getCount();

        for (int i = 0; i < mTabCount; i++) {
            if (adapter instanceof PagerTabProvider) {
                addTab(((PagerTabProvider) adapter).getTabView(i), i);
            } else {
                addTab((String) adapter.getPageTitle(i), i);
            }
            // Dividers go only between tabs: with 3 tabs the children are tab, divider, tab,
            // divider, tab.
            if (mTabDivider > 0 && i < mTabCount - 1) {
                addDivider();
            }
        }

        // Selects tab 0 regardless of the pager's current item; later onPageSelected calls move
        // the selection.
        setSelectedTabPosition(0);
    }

    private void addDivider() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(mTabDivider);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
    }

    private void addTab(String label, int position) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();

        if (mTabTextAppearance > 0) {
            textView.setTextAppearance(getContext(), mTabTextAppearance);
        }
        addTab(textView, position);
    }

    private void addTab(final View view, final int position) {
        // position is captured per tab, so each click reports and switches to its own page index.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTabClickListener != null) {
                    mOnTabClickListener.onClick(v, position);
                }
                // The listener runs first, so it sees the click even when mEditClickTab blocks the
                // page switch.
                if (mEditClickTab) {
                    mPager.setCurrentItem(position);
                }
            }
        });

        // Only the first tab has no left margin; every later tab, including one that follows a
        // divider, is offset by mTabSpacing.
        if (position == 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addView(view, layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = mTabSpacing;
            addView(view, layoutParams);
        }
    }


    @Override
    public void setTabUnClickable(int index) {
        setViewEnabled(getTabView(index), false);
    }

    /**
     * Walks the tree breadth first: each ViewGroup is queued and set when dequeued, each other
     * child is set at once, so every view under source ends in the same enabled state.
     */
    public static void setViewEnabled(View source, boolean setEnabled) {
        if (source == null) {
            return;
        }

        if (source instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) source;
            LinkedList<ViewGroup> queue = new LinkedList<>();
            queue.add(viewGroup);
            while (!queue.isEmpty()) {
                ViewGroup target = queue.removeFirst();
                target.setEnabled(setEnabled);
                for (int index = 0; index < target.getChildCount(); index++) {
                    if (target.getChildAt(index) instanceof ViewGroup) {
                        queue.addLast((ViewGroup) target.getChildAt(index));
                    } else {
                        target.getChildAt(index).setEnabled(setEnabled);
                    }
                }
            }
        } else {
            source.setEnabled(setEnabled);
        }
    }

    @Override
    public void setTabsEnable() {
        // Runs over every child, dividers included, so tabs disabled through setTabUnClickable are
        // enabled again.
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            setViewEnabled(child, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mTabCount <= 1) {
            return;
        }

        mRectPaint.setColor(getResources().getColor(2131361910));
        View currentView = getTabView(mFirstVisiblePagePosition);
        int currentViewLeft = currentView.getLeft();
        int currentViewRight = currentView.getRight();
        int currentViewWidth = currentViewRight - currentViewLeft;
        int currentViewCenterX = currentViewLeft + currentViewWidth / 2;
        // Example: a tab from x=100 to x=300 has width 200, center 200 and marketWidth 20, so the
        // bar runs from 180 to 220.
        int marketWidth = currentViewWidth / INDICATIOR_WIDTH_PROPORTION;

        int startX = currentViewCenterX - marketWidth;
        int endX = currentViewRight - currentViewWidth / 2 + marketWidth;

        int bottomY = getBottom() - mIndicatorPaddingBottom;
        int topY = bottomY - mIndicatorHeight;

        // 按比例计算指示条坐标
        if (mFirstVisiblePagePositionOffset > 0 && mFirstVisiblePagePosition < mTabCount - 1) {
            // With the tab above, offset 0.5 and a next tab from 340 to 540, the left edges blend
            // to 220 and the right edges to 420, giving a bar from 300 to 340; the current tab's
            // width is kept throughout.
            View nextView = getTabView(mFirstVisiblePagePosition + 1);
            int nextViewLeft = nextView.getLeft();
            int nextViewRight = nextView.getRight();

            startX = (int) (currentViewLeft * (1 - mFirstVisiblePagePositionOffset)
                    + nextViewLeft * mFirstVisiblePagePositionOffset) + currentViewWidth / 2 - marketWidth;
            endX = (int) (currentViewRight * (1 - mFirstVisiblePagePositionOffset)
                    + nextViewRight * mFirstVisiblePagePositionOffset) - currentViewWidth / 2 + marketWidth;
        }

        // mRectf and mRectPaint are reused on every frame; the corner radius of half the bar
        // height rounds both ends.
        mRectf.left = startX;
        mRectf.top = topY;
        mRectf.right = endX;
        mRectf.bottom = bottomY;
        // 绘制一个圆角矩形
        canvas.drawRoundRect(mRectf, mIndicatorHeight / 2, mIndicatorHeight / 2, mRectPaint);
    }


    protected View getTabView(int position) {
        int realPosition;

        if (mTabDivider > 0) {
            // 如果有分隔符的情况下，tab的位置 = 视图在adapter中的位置 * 2
            realPosition = position * 2;
        } else {
            realPosition = position;
        }

        // Returns null when the computed index lies past the last child.
        return getChildAt(realPosition);
    }

    protected void setSelectedTabPosition(int position) {
        // The old tab is cleared before the new one is set, so selecting the current position
        // leaves it selected. Only tab views that are FrameLayouts are styled.
        View curSelectLayout = getTabView(mCurrentPosition);
        if (curSelectLayout instanceof FrameLayout) {
            setSelectTextSize((FrameLayout) curSelectLayout, false);
        }
        View newLayout = getTabView(position);
        if (newLayout instanceof FrameLayout) {
            setSelectTextSize((FrameLayout) newLayout, true);
        }
        mCurrentPosition = position;
    }

    public void setSelectTextSize(FrameLayout frameLayout, boolean selected) {
        frameLayout.setSelected(selected);
        View textView = frameLayout.getChildAt(0);
        if (textView instanceof TextView) {
            if (selected) {
                TextView textTabView = ((TextView) textView);
                textTabView.setTextAppearance(getContext(), 2132345262);
                // Both branches apply the same appearance and differ only in color; the color is
                // set after setTextAppearance so it overrides any color that the appearance
                // carries.
                textTabView.setTextColor(getResources().getColor(2131361910));
            } else {
                TextView textTabView = ((TextView) textView);
                textTabView.setTextAppearance(getContext(), 2132345262);
                textTabView.setTextColor(getResources().getColor(2131361894));
            }
        }
    }

    public void refreshSelectTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            // i runs up to the child count, but getTabView returns null past the last tab and the
            // loop breaks there; every tab view it finds must be a FrameLayout for this cast.
            FrameLayout frameLayout = (FrameLayout) getTabView(i);
            if (frameLayout != null) {
                if (frameLayout.isSelected()) {
                    View textView = frameLayout.getChildAt(0);
                    if (textView != null && textView instanceof TextView) {
                        ((TextView) textView).setTextColor(getResources().getColor(2131361910));
                    }
                }
            } else {
                break;
            }
        }
    }


    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier delegate; it is not added to the pager but called from
        // DelegatingPageListener.
        mDelegatePageChangeListener = listener;
    }

    @Override
    public void setOnTabClickListener(OnTabClickListener listener) {
        mOnTabClickListener = listener;
    }

    /**
     * Updates the strip's own state first, then forwards each event to the delegate if one is set.
     */
    private class DelegatingPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mFirstVisiblePagePosition = position;
            mFirstVisiblePagePositionOffset = positionOffset;
            // invalidate schedules onDraw, so the indicator follows every scroll step.
            MultitabTabStrip.this.invalidate();
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setSelectedTabPosition(position);
            if (mDelegatePageChangeListener != null) {
                mDelegatePageChangeListener.onPageSelected(position);
            }
        }
    }
}
