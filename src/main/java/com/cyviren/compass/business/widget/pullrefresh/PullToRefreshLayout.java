package com.cyviren.compass.business.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * A layout around one scrolling view (its first child) that refreshes when that view is pulled
 * down from its top and loads more when it is pushed up from its bottom. The drag moves the view
 * and shows the header (above) or the footer (below); released past the header's (footer's)
 * height it starts refreshing (loading) and stays open until setRefreshing(false)
 * (setLoadMore(false)), otherwise it springs back. Listeners hear the distance, whether a release
 * would start, and the start itself.
 */
public class PullToRefreshLayout extends ViewGroup {

    /** Hears the pull from the top. */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    /** Hears the push from the bottom. */
    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    private static final float DRAG_RATE = 0.5f;

    private final HeadViewContainer headerContainer;
    private final RelativeLayout footerContainer;
    private final int touchSlop;
    @Nullable
    private OnPullRefreshListener pullRefreshListener;
    @Nullable
    private OnPushLoadMoreListener pushLoadMoreListener;
    private boolean pullEnabled = true;
    private boolean pushEnabled = true;
    private boolean refreshing;
    private boolean loadMore;
    /** Positive: the view is moved down (pull); negative: moved up (push). */
    private int offset;
    private float downY;
    private int dragMode; // 0 none, 1 pull, -1 push

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new HeadViewContainer(context);
        footerContainer = new RelativeLayout(context);
        addView(headerContainer);
        addView(footerContainer);
    }

    public void setOnPullRefreshListener(@Nullable OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(@Nullable OnPushLoadMoreListener listener) {
        pushLoadMoreListener = listener;
    }

    public void setHeaderView(@Nullable View view) {
        headerContainer.removeAllViews();
        if (view != null) {
            headerContainer.addView(view, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(@Nullable View view) {
        footerContainer.removeAllViews();
        if (view != null) {
            footerContainer.addView(view, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void enablePullEvent(boolean enable) {
        pullEnabled = enable;
    }

    public void enablePushEvent(boolean enable) {
        pushEnabled = enable;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    /** Shows (true) or ends (false) the refresh; starting it here doesn't call onRefresh. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        moveTo(refreshing ? headerContainer.getMeasuredHeight() : (loadMore ? offset : 0));
    }

    public boolean getLoadMore() {
        return loadMore;
    }

    /** Shows (true) or ends (false) the loading at the bottom; starting it doesn't call onLoadMore. */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        moveTo(loadMore ? -footerContainer.getMeasuredHeight() : (refreshing ? offset : 0));
    }

    @Nullable
    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerContainer && child != footerContainer) {
                return child;
            }
        }
        return null;
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = target();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int wrap = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        headerContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), wrap);
        footerContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), wrap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = target();
        if (target != null) {
            target.layout(left, top, left + width, top + height);
        }
        headerContainer.layout(left, top - headerContainer.getMeasuredHeight(), left + width, top);
        footerContainer.layout(left, top + height, left + width,
                top + height + footerContainer.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (!isEnabled() || target == null || refreshing || loadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && pullEnabled && !target.canScrollVertically(-1)) {
                    dragMode = 1;
                } else if (dy < -touchSlop && pushEnabled && !target.canScrollVertically(1)) {
                    dragMode = -1;
                }
                break;
            default:
                break;
        }
        return dragMode != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragMode == 0) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) ((ev.getY() - downY) * DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 1) {
                    distance = Math.max(0, distance);
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onPullDistance(distance);
                        pullRefreshListener.onPullEnable(distance >= headerContainer.getMeasuredHeight());
                    }
                } else {
                    distance = Math.min(0, distance);
                    if (pushLoadMoreListener != null) {
                        pushLoadMoreListener.onPushDistance(-distance);
                        pushLoadMoreListener.onPushEnable(-distance >= footerContainer.getMeasuredHeight());
                    }
                }
                moveTo(distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int mode = dragMode;
                dragMode = 0;
                if (mode == 1 && release && offset >= headerContainer.getMeasuredHeight()
                        && headerContainer.getMeasuredHeight() > 0) {
                    setRefreshing(true);
                    if (pullRefreshListener != null) {
                        pullRefreshListener.onRefresh();
                    }
                } else if (mode == -1 && release && -offset >= footerContainer.getMeasuredHeight()
                        && footerContainer.getMeasuredHeight() > 0) {
                    setLoadMore(true);
                    if (pushLoadMoreListener != null) {
                        pushLoadMoreListener.onLoadMore();
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }
}
