package com.cyviren.compass.ui.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view that floats above the activities' content; FloatViewManager moves it to the activity on
 * top. Subclasses give their content in initView, which runs once, when the view is first shown
 * (after the subclass's own fields are set). The user can drag it (unless setDrag(false)); with
 * isOpenStickSide it then sticks to the nearer side of its parent. Taps still reach the click
 * listeners.
 */
public abstract class FloatView extends FrameLayout {

    private boolean drag = true;
    private boolean openStickSide = false;
    private boolean contentCreated = false;

    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;
    private final int touchSlop;

    public FloatView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The content of the float view, added to it once. */
    protected abstract View initView(Context context);

    /** Builds the content if it isn't there yet. */
    public void ensureContent() {
        if (contentCreated) {
            return;
        }
        contentCreated = true;
        View content = initView(getContext());
        if (content != null && content.getParent() == null) {
            addView(content);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends FloatView> T setDrag(boolean drag) {
        this.drag = drag;
        return (T) this;
    }

    public boolean isDrag() {
        return drag;
    }

    public boolean isOpenStickSide() {
        return openStickSide;
    }

    public void setOpenStickSide(boolean openStickSide) {
        this.openStickSide = openStickSide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!drag) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Children keep the taps; a move past the slop becomes a drag of the whole view.
                return pastSlop(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!drag) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && pastSlop(ev)) {
                    dragging = true;
                    // The press becomes a drag: no click when the finger lifts.
                    cancelPress(ev);
                }
                if (dragging) {
                    setTranslationX(downTranslationX + ev.getRawX() - downRawX);
                    setTranslationY(downTranslationY + ev.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    keepInParent();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startTouch(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        downTranslationX = getTranslationX();
        downTranslationY = getTranslationY();
        dragging = false;
    }

    private boolean pastSlop(MotionEvent ev) {
        return Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop;
    }

    private void cancelPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /** Keeps the view inside its parent and, with stick-side on, moves it to the nearer side. */
    private void keepInParent() {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        float left = getLeft() + getTranslationX();
        float top = getTop() + getTranslationY();
        float maxLeft = parent.getWidth() - getWidth();
        float maxTop = parent.getHeight() - getHeight();
        float newLeft = Math.max(0, Math.min(left, maxLeft));
        float newTop = Math.max(0, Math.min(top, maxTop));
        if (openStickSide) {
            newLeft = newLeft + getWidth() / 2f < parent.getWidth() / 2f ? 0 : Math.max(0, maxLeft);
        }
        setTranslationX(newLeft - getLeft());
        setTranslationY(newTop - getTop());
    }
}
