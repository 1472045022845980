package com.cyviren.compass.business.widget.customrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with pull-to-refresh and header views. Its adapter is wrapped in a
 * {@link WrapperAdapter}: position 0 holds the refresh header (zero high until pulled), position 1
 * the added header views, then the wrapped adapter's items. Pulling the list down from its top
 * grows the refresh header; releasing it once the header shows fully starts a refresh and calls
 * {@link OnRefreshListener#onRefresh()}; {@code setRefreshing(false)} folds it again.
 */
public class PullWidgetRecyclerView extends RecyclerView {
    /** Pulled distance is divided by this, so the header follows the finger at half its speed. */
    private static final float DRAG_RATE = 0.5f;

    private final RefreshHeaderLayout refreshHeaderContainer;
    private final LinearLayout headerViewContainer;
    private View refreshHeaderView;
    private OnRefreshListener onRefreshListener;
    private boolean refreshEnabled;
    private boolean refreshing;
    private boolean pulling;
    private float lastY = -1;

    public PullWidgetRecyclerView(Context context) {
        this(context, null);
    }

    public PullWidgetRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullWidgetRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new RefreshHeaderLayout(context);
        refreshHeaderContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerViewContainer = new LinearLayout(context);
        headerViewContainer.setOrientation(LinearLayout.VERTICAL);
        headerViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapperAdapter(adapter, refreshHeaderContainer, headerViewContainer));
    }

    public void addHeaderView(View view) {
        headerViewContainer.addView(view);
        Adapter<?> adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(1);
        }
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    /** Sets the view shown while pulling; it enables pulling too. */
    public void setRefreshHeaderView(View view) {
        if (refreshHeaderView != null) {
            refreshHeaderContainer.removeView(refreshHeaderView);
        }
        refreshHeaderView = view;
        if (view != null) {
            refreshHeaderContainer.addView(view, new RefreshHeaderLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refreshEnabled = true;
        }
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * true shows the header fully and, unless a refresh runs already, asks the listener for a
     * local refresh; false ends the refresh and folds the header.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing && refreshHeaderView != null) {
                startRefresh(true);
            }
        } else if (this.refreshing) {
            this.refreshing = false;
            RefreshTrigger trigger = trigger();
            if (trigger != null) {
                trigger.onComplete();
            }
            setHeaderHeight(0);
            if (trigger != null) {
                trigger.onReset();
            }
        }
    }

    private void startRefresh(boolean automatic) {
        refreshing = true;
        int height = headerFullHeight();
        RefreshTrigger trigger = trigger();
        if (trigger != null) {
            trigger.onStart(automatic, height, 0);
        }
        setHeaderHeight(height);
        if (trigger != null) {
            trigger.onRefresh();
        }
        if (onRefreshListener != null) {
            if (automatic) {
                onRefreshListener.onLocalRefresh();
            } else {
                onRefreshListener.onRefresh();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!refreshEnabled || refreshing || refreshHeaderView == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                if (lastY < 0) {
                    lastY = e.getRawY();
                }
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                int current = refreshHeaderContainer.getLayoutParams().height;
                if (isAtTop() && (dy > 0 || current > 0)) {
                    if (!pulling) {
                        pulling = true;
                        RefreshTrigger trigger = trigger();
                        if (trigger != null) {
                            trigger.onStart(false, headerFullHeight(), 0);
                        }
                    }
                    int height = Math.max(0, current + Math.round(dy * DRAG_RATE));
                    setHeaderHeight(height);
                    RefreshTrigger trigger = trigger();
                    if (trigger != null) {
                        trigger.onMove(false, false, height);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    RefreshTrigger trigger = trigger();
                    if (trigger != null) {
                        trigger.onRelease();
                    }
                    if (e.getActionMasked() == MotionEvent.ACTION_UP
                            && refreshHeaderContainer.getLayoutParams().height >= headerFullHeight()) {
                        startRefresh(false);
                    } else {
                        setHeaderHeight(0);
                        if (trigger != null) {
                            trigger.onReset();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * The refresh header is the adapter's row 0; the list is at its top while that row is laid out at
     * the start. (canScrollVertically(-1) can't tell: the layout manager skips the zero-height header
     * rows and counts them as scrolled past.)
     */
    private boolean isAtTop() {
        View first = getChildAt(0);
        return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private RefreshTrigger trigger() {
        return refreshHeaderView instanceof RefreshTrigger ? (RefreshTrigger) refreshHeaderView : null;
    }

    private int headerFullHeight() {
        if (refreshHeaderView == null) {
            return 0;
        }
        if (refreshHeaderView.getMeasuredHeight() <= 0) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return refreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        lp.height = height;
        refreshHeaderContainer.setLayoutParams(lp);
    }
}
