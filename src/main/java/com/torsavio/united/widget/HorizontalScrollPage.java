package com.torsavio.united.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontally paging banner. Each page is inflated from one layout of {@link #setViewResource}
 * and filled by the binder; with more than one page the pages loop and turn by themselves while the
 * registered lifecycle is resumed.
 */
public class HorizontalScrollPage extends LinearLayout {

    public interface OnItemSelectedListener {
        /**
         * @param position     index of the page in the layout list
         * @param view         the page's view, if it is created
         * @param pagerPosition position in the looping pager
         */
        void onItemSelected(int position, View view, int pagerPosition);
    }

    public interface ViewBinder {
        void bind(View view, int position);
    }

    private static final long AUTO_SCROLL_INTERVAL_MS = 4000L;
    /** Pages a looping pager offers on each side of its start. */
    private static final int LOOP_PAGES = 10000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int[] layouts = new int[0];
    private ViewBinder binder;
    private OnItemSelectedListener mItemSelectedListener;
    private boolean resumed = false;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (resumed && layouts.length > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, AUTO_SCROLL_INTERVAL_MS);
            }
        }
    };

    public HorizontalScrollPage(Context context) {
        this(context, null);
    }

    public HorizontalScrollPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pagerPosition) {
                notifySelected(pagerPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag by the user restarts the wait before the next automatic turn.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(autoScroll);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleAutoScroll();
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public OnItemSelectedListener getMItemSelectedListener() {
        return mItemSelectedListener;
    }

    public void setMItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setNestedScrollEnabled(boolean enabled) {
        ViewCompat.setNestedScrollingEnabled(viewPager, enabled);
    }

    public boolean isNestedScrollEnabled() {
        return ViewCompat.isNestedScrollingEnabled(viewPager);
    }

    /** Turns the pages automatically only while [owner] is resumed. */
    public void registerLifecycleObserver(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                resumed = true;
                scheduleAutoScroll();
            }

            @Override
            public void onPause(@NonNull LifecycleOwner owner) {
                resumed = false;
                handler.removeCallbacks(autoScroll);
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                resumed = false;
                handler.removeCallbacks(autoScroll);
            }
        });
    }

    public void setViewResource(int[] layoutIds, ViewBinder binder) {
        setViewResource(layoutIds, 0, binder);
    }

    /** Shows one page per layout id, starting at page [startIndex]. */
    public void setViewResource(int[] layoutIds, int startIndex, ViewBinder binder) {
        this.layouts = layoutIds == null ? new int[0] : layoutIds;
        this.binder = binder;
        viewPager.setAdapter(new PageAdapter());
        int count = layouts.length;
        if (count > 0) {
            int start = Math.max(0, Math.min(startIndex, count - 1));
            int pagerStart = count > 1 ? LOOP_PAGES * count + start : start;
            boolean alreadyCurrent = viewPager.getCurrentItem() == pagerStart;
            viewPager.setCurrentItem(pagerStart, false);
            // setCurrentItem does not report the first page when it is already current.
            if (alreadyCurrent) {
                notifySelected(pagerStart);
            }
        }
        scheduleAutoScroll();
    }

    private void notifySelected(int pagerPosition) {
        if (mItemSelectedListener == null || layouts.length == 0) {
            return;
        }
        int position = pagerPosition % layouts.length;
        View page = viewPager.findViewWithTag(pagerPosition);
        mItemSelectedListener.onItemSelected(position, page, pagerPosition);
    }

    private void scheduleAutoScroll() {
        handler.removeCallbacks(autoScroll);
        if (resumed && layouts.length > 1) {
            handler.postDelayed(autoScroll, AUTO_SCROLL_INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = layouts.length;
            return count > 1 ? count * LOOP_PAGES * 2 : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int pagerPosition) {
            int position = pagerPosition % layouts.length;
            View view = LayoutInflater.from(container.getContext()).inflate(layouts[position], container, false);
            view.setTag(pagerPosition);
            if (binder != null) {
                binder.bind(view, position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
