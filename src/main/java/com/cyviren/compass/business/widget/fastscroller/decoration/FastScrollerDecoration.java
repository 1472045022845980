package com.cyviren.compass.business.widget.fastscroller.decoration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.cyviren.compass.business.widget.fastscroller.ScrollIndicatorDrawable;

/**
 * Draws the fast scroller thumb and bubble and handles the user interaction.
 * This is added to a RecyclerView as a decoration.
 */
class FastScrollerDecoration extends RecyclerView.ItemDecoration {
    // wide target of the width animation
    private static final int THUMB_WIDTH_WIDE = FastScrollerDecoration.dpToPx(20);
    // narrow target of the width animation
    private static final int THUMB_WIDTH_NARROW = FastScrollerDecoration.dpToPx(8);
    // the distance between the track and the top of the recycler view
    private static final int TRACK_TOP_OFFSET = FastScrollerDecoration.dpToPx(15);

    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE = new int[0];

    // interpolator for the thumb scroller.
    private static final Interpolator SCROLL_INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * 0 keeps the thumb fully in view and 1 shifts it a whole thumbAreaWidth right of the view's
     * edge, where the track clip hides it.
     */
    private float fadeFactor = 1;
    private float thumbWidth = THUMB_WIDTH_WIDE;

    private float scrollOffset;
    private FastScroller.SectionHelper sectionHelper;
    // 0 hidden, 1 shown, 2 hiding, 3 dragging
    private int state;
    private RecyclerView recyclerView;
    private boolean visible;

    // transient region of the scroller that is being occupied. this includes
    // the bubble, the thumb, and everything in between.
    private Rect drawBounds;
    private Rect thumbBounds;
    private Rect trackBounds;
    private Rect bubbleBounds;

    // resources required to draw the scroller.
    private int touchSlop;
    private float lastTouchY;
    private final Drawable thumb;
    Drawable backgroundDrawable;
    private ScrollIndicatorDrawable bubble;
    private float alpha;

    /**
     * Scroller and animation handling.
     */
    private ValueAnimator widthAnimator;
    private ValueAnimator alphaAnimator;
    private ValueAnimator fadeAnimator;
    private Scroller scroller;
    private float scrollFactor;
    private int thumbAreaHeight;
    private int thumbAreaWidth;
    private FastScroller host;
    private boolean animating;
    private Rect dirtyBounds;
    private Rect tempBounds;
    private Boolean sideAligned = false;
    /**
     * Runs once per animation frame. It reposts itself until the scroller finishes, then starts
     * the long hide timer only if the bar is still shown.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setScrollOffset(scroller.getCurrY());
            }
            if (!scroller.isFinished()) {
                postScrollStep();
            } else if (state == 1) {
                scheduleHideLong();
            }
        }
    };
    /**
     * Two steps: the bubble alpha fades out, and the thumb slides off the edge.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideThumb();
            fadeOut();
        }
    };

    public FastScrollerDecoration(FastScroller host, Drawable thumb) {
        thumbBounds = new Rect();
        bubbleBounds = new Rect();
        drawBounds = new Rect();
        trackBounds = new Rect();
        dirtyBounds = new Rect();
        tempBounds = new Rect();
        this.host = host;
        this.sectionHelper = host.getSectionHelper();
        recyclerView = host.getRecyclerView();
        touchSlop = 2;
        bubble = new ScrollIndicatorDrawable();
        this.thumb = thumb;
        // The touch and track area is the drawable plus 15dp of padding, so the hit target is
        // larger than the visible thumb.
        thumbAreaHeight = thumb.getIntrinsicHeight() + FastScrollerDecoration.dpToPx(15);
        thumbAreaWidth = thumb.getIntrinsicWidth() + FastScrollerDecoration.dpToPx(10);
        initAnimators();
        initScroller();
    }

    /**
     * Notify the recycler view to redraw this region.
     */
    private void invalidateThumb() {
        recyclerView.invalidate(dirtyBounds);
    }

    /**
     * Test if some point belongs to the thumb area.
     */
    private boolean isPointInThumb(float x, float y) {
        return thumbBounds.contains((int) x, (int) y);
    }

    /**
     * Test if the scroll position is reversed.
     */
    private boolean isLeftAligned() {
        return sectionHelper.isReversed();
    }

    /**
     * @return true if the user is scrolling
     */
    private boolean isScrolling() {
        return !scroller.isFinished();
    }

    /**
     * Post a Runnable to execute a step of the scroller.
     */
    private void postScrollStep() {
        ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
    }

    /**
     * After a delay, hide the scroll bar.
     */
    private void scheduleHide(int delay) {
        cancelHide();
        recyclerView.postDelayed(hideRunnable, delay);
    }

    /**
     * After a short delay, hide the scroll bar.
     */
    private void scheduleHideShort() {
        scheduleHide(1000);
    }

    /**
     * After a longer delay, hide the scroll bar.
     */
    private void scheduleHideLong() {
        scheduleHide(2500);
    }

    /**
     * Update the text for the bubble.
     */
    private void updateBubble(String section) {
        // The bubble text may use the track width minus the thumb area and the wide thumb width.
        float maxWidth = getTrackWidth() - thumbAreaWidth - THUMB_WIDTH_WIDE;
        String text = bubble.ellipsizeText(maxWidth, section);
        bubble.setText(text);
    }

    /**
     * Set the alpha of the bubble and invalidate its region.
     */
    private void setAlphaValue(float alpha) {
        this.alpha = alpha;
        // Maps alpha 0..1 onto the drawable range 0..255, e.g. 0.5 -> 127.
        bubble.setAlpha((int) (alpha * 255));
        dirtyBounds.union(bubbleBounds);
        invalidateThumb();
    }

    /**
     * Set the width of the thumb and invalidate the bubble region.
     */
    private void setWidthValue(float thumbWidth) {

        // The rect is unioned before and after the change so both the old area and the new area
        // are redrawn.
        computeBubbleRect(tempBounds);
        dirtyBounds.union(tempBounds);
        this.thumbWidth = thumbWidth;

        computeBubbleRect(tempBounds);
        dirtyBounds.union(tempBounds);
        invalidateThumb();
    }

    /**
     * Set the state.
     */
    private void setState(int newState) {
        // Returns early, so the section helper and host hear about real transitions only.
        if (state == newState) {
            return;
        }
        state = newState;
        notifyState();
        updateDrawableState();
    }

    /**
     * Set the fade of the scroller and invalidate the relevant view portion.
     */
    private void setFadeValue(float factor) {
        // Both the old and the new thumb position go into the dirty region, so the slide leaves no
        // trail.
        computeThumbRect(tempBounds);
        dirtyBounds.union(tempBounds);
        this.fadeFactor = factor;
        computeThumbRect(tempBounds);
        dirtyBounds.union(tempBounds);
        invalidateThumb();
        updateUnionBounds();

    }

    /**
     * Update the thumb state (for drawing).
     */
    private void updateDrawableState() {
        // The pressed drawable state is shown only while dragging.
        int[] stateSet = state == 3 ? PRESSED_STATE : EMPTY_STATE;
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(stateSet);
        }
    }

    /**
     * Set the scroll offset of the thumb and invalidate the relevant view
     * portion.
     */
    private void setScrollOffset(float offset) {
        computeThumbRect(tempBounds);
        dirtyBounds.union(tempBounds);
        this.scrollOffset = offset;
        computeThumbRect(tempBounds);
        dirtyBounds.union(tempBounds);
        updateUnionBounds();
        // when the scroll offset changes, we need to redraw
        invalidateThumb();
    }

    /**
     * Initialize the animators for the show/hide animation.
     */
    @TargetApi(11)
    private void initAnimators() {
        fadeAnimator = ValueAnimator.ofFloat();
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) (animation.getAnimatedValue())).floatValue();
                setFadeValue(v);
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade that ends at 1 means the thumb slid fully out (fadeOut), so the state
                // becomes hidden. A slide-in ending at 0 leaves the state unchanged.
                if (fadeFactor == 1) {
                    setState(0);
                }
            }
        });

        widthAnimator = ValueAnimator.ofFloat();
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) (animation.getAnimatedValue())).floatValue();
                setWidthValue(v);
            }
        });
        widthAnimator.addListener(new AnimatorListenerAdapter() {

        });
        alphaAnimator = ValueAnimator.ofFloat();
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = ((Float) (animation.getAnimatedValue())).floatValue();
                setAlphaValue(v);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // At alpha 0 the bubble counts as invisible. Clearing animating lets hideThumb
                // start another fade later.
                if (alpha == 0) {
                    visible = false;
                }
                animating = false;
            }
        });

    }

    /**
     * Initialize the custom overscroller.
     */
    private void initScroller() {
        Context ctx = recyclerView.getContext();
        scroller = new Scroller(ctx, SCROLL_INTERPOLATOR);
        // Milliseconds per pixel of thumb travel, e.g. 500 / 320dpi = 1.5625.
        scrollFactor = computeScrollFactor(ctx.getResources().getDisplayMetrics());
    }

    public void onScrolled(int dx, int dy) {
        // Purely horizontal scrolls do not show the bar.
        if (dy == 0) {
            return;
        }
        // While dragging, the list scrolls because of the drag itself, so show and hide are left
        // alone.
        if (state == 3) {
            return;
        }

        // Order: place the thumb, slide it in, fade the bubble, then restart the 2.5 s hide timer.
        syncToScroll(false);
        beginDrag();
        hideThumb();
        scheduleHideLong();
    }

    /**
     * Cause the thumb to be visible.
     */
    private void showThumb() {
        visible = true;
        animating = false;
        // Starts from the current alpha, so an interrupted fade continues without a jump.
        alphaAnimator.setFloatValues(alpha, 1f);
        alphaAnimator.setDuration(100);
        alphaAnimator.start();
    }

    /**
     * Slide the thumb into view.
     */
    private void beginDrag() {
        // Only a hidden or hiding bar slides in. A shown or dragging bar is already in place.
        if (state != 2 && state != 0) {
            return;
        }
        setState(1);

        fadeAnimator.setFloatValues(fadeFactor, 0);
        fadeAnimator.setDuration(100);
        fadeAnimator.start();
    }

    /**
     * Cancel the hide timer.
     */
    private void cancelHide() {
        recyclerView.removeCallbacks(hideRunnable);
    }

    private void updateUnionBounds() {
        drawBounds.setEmpty();
        drawBounds.union(bubbleBounds);
        drawBounds.union(thumbBounds);
    }

    /**
     * Update the bounds for drawing.
     */
    private void updateDrawBounds() {
        computeThumbRect(thumbBounds);
        computeBubbleRect(bubbleBounds);
        updateUnionBounds();
        computeTrackBounds();
    }

    /**
     * Update the position and text of the bubble.
     */
    private void updateBubblePosition(float fraction) {
        String text = sectionHelper.getSectionText(fraction);
        updateBubble(text);
    }

    /**
     * Compute the bounds for the bubble.
     */
    private void computeBubbleRect(Rect outBounds) {
        // The bubble sits left of the thumb, vertically centered on it. Its width is scaled by
        // alpha. When not side aligned it is 120 px wider. Example: thumb left 1000, bubble width
        // 200, alpha 1 gives left = 680. At alpha 0.5 it gives 840.
        int offset = 0;
        if (!sideAligned) {
            offset = 120;
        }
        int left = (int) (thumbBounds.left - (offset + bubble.getIntrinsicWidth()) * alpha);
        int centerY = thumbBounds.centerY();
        int top = centerY - bubble.getIntrinsicHeight() / 2;
        outBounds.set(left, top, thumbBounds.left, top + bubble.getIntrinsicHeight());

    }

    /**
     * @return the width of the track
     */
    private int getTrackWidth() {
        return recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
    }

    /**
     * @return the left bound of the thumb, shifted out of view by the fade
     * factor.
     */
    private int getThumbLeft() {
        // Example: width 1080, thumbAreaWidth 60. Factor 0 gives 1020, and factor 1 gives 1080,
        // just outside the view.
        int check = recyclerView.getWidth() - thumbAreaWidth + (int) (fadeFactor * thumbAreaWidth);
        return check;
    }

    /**
     * @return the top bound of the scroller.
     */
    private int getThumbTop() {
        // scrollOffset is measured from the top of the track, not of the view.
        return (int) (scrollOffset + recyclerView.getPaddingTop() + TRACK_TOP_OFFSET);
    }

    /**
     * Move the thumb to match the current scroll position of the list.
     */
    private void syncToScroll(boolean animate) {
        int scrolledPx = sectionHelper.getScrollOffset();
        int totalPx = sectionHelper.getScrollRange();
        // Float division does not throw. A range of 0 gives NaN or Infinity instead of an
        // exception.
        float fraction = (float) (scrolledPx) / (float) (totalPx);
        // The thumb can travel the track height minus its own height.
        moveThumb(fraction * (getTrackHeight() - thumbAreaHeight), animate);
        notifyScrollFraction(fraction);
    }


    /**
     * Compute the bounds for the track.
     */
    private void computeTrackBounds() {
        // Spans from the left padding to the full view width, and from TRACK_TOP_OFFSET below the
        // top padding down to the bottom padding.
        trackBounds.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + TRACK_TOP_OFFSET, recyclerView.getPaddingLeft()
                + getTrackWidth() + recyclerView.getPaddingRight(), recyclerView.getPaddingTop() + TRACK_TOP_OFFSET + getTrackHeight());
    }

    /**
     * Compute the bounds for the thumb within the given rectangle.
     */
    private void computeThumbRect(Rect outBounds) {
        outBounds.top = getThumbTop();
        outBounds.bottom = outBounds.top + thumbAreaHeight;
        outBounds.left = getThumbLeft();
        outBounds.right = outBounds.left + thumbAreaWidth;
    }

    /**
     * Move the scroller thumb to some position in the track.
     *
     * @param y the position in the track. 0 represents the top of the track.
     * See also {@link #getScrollFraction()}
     */
    private void moveThumb(float y, boolean animate) {
        // min is applied before max, so if the track is shorter than the thumb area the offset
        // ends at 0.
        y = Math.min(y, getTrackHeight() - thumbAreaHeight);
        y = Math.max(0, y);
        // With no fling running, the thumb jumps straight to y whether or not animate is set.
        if (!isScrolling() && animate) {
            setScrollOffset(y);
        } else if (isScrolling()) {
            int dist = (int) (y - scroller.getCurrY());
            int duration = computeFlingDuration(dist);
            int timePassed = scroller.timePassed();
            int previousDuration = scroller.getDuration();
            int left = previousDuration - timePassed;
            // Extends the fling only when the new distance needs more than 250 ms beyond what
            // remains. Example: 100 ms left, 200 px * 1.5625 = 313 ms needed, stretch 213, so no
            // extension.
            int stretch = duration - left;
            if (stretch > 250) {
                scroller.extendDuration(stretch);
            }
            scroller.setFinalY((int) y);
        } else {
            setScrollOffset(y);
        }
    }

    /**
     * Hide the thumb.
     */
    private void hideThumb() {
        // The animating flag stops every scroll event from restarting the fade.
        if (!visible || animating) {
            return;
        }
        animating = true;
        alphaAnimator.setFloatValues(alpha, 0f);
        alphaAnimator.setDuration(150);
        alphaAnimator.start();
    }

    /**
     * Compute a factor that can be used to adjust the duration of a fling for
     * things like the density of the output device. A factor of 1 represents no
     * adjustment.
     */
    private float computeScrollFactor(DisplayMetrics metrics) {
        // A factor of 1 corresponds to 500 dpi. Lower densities get longer durations per pixel.
        return 500 / (float) metrics.densityDpi;
    }

    /**
     * Animate the scroll-bar width to the 'narrow' state.
     */
    private void animateWidthNarrow() {
        // Narrowing is skipped once the bubble has faded.
        if (!visible) {
            return;
        }
        widthAnimator.setDuration(200);
        widthAnimator.setFloatValues(thumbWidth, THUMB_WIDTH_NARROW);
        widthAnimator.start();

    }

    /**
     * @return the height of the track.
     */
    private int getTrackHeight() {
        return recyclerView.getHeight() - recyclerView.getPaddingTop() - TRACK_TOP_OFFSET - recyclerView.getPaddingBottom();
    }

    /**
     * @return a normalized value in [0-1] for the position of the drawable
     * inside the track. The position is inverted when the scroll position is
     * reversed.
     */
    private float getScrollFraction() {
        // Divides by the thumb travel. A travel of 0 gives NaN or Infinity. Reversed layouts flip
        // the fraction so that 0 still means the list start.
        float yPosition = scrollOffset / (getTrackHeight() - thumbAreaHeight);
        if (isLeftAligned()) {
            yPosition = 1 - yPosition;
        }
        return yPosition;
    }

    /**
     * Update the scroller bar properties after a scroll.
     */
    public void onScrollIdle() {
        // Resyncs only while the thumb is shown or being dragged.
        if (state == 0 || state == 2) {
            return;
        }
        syncToScroll(true);
    }

    /**
     * @return the duration that a fling should take, computed from the distance
     * between the final and initial positions.
     */
    private int computeFlingDuration(int distance) {
        // Rounds up, e.g. 100 px * 1.5625 = 156.25 -> 157 ms. Sign is ignored.
        return (int) Math.ceil(Math.abs(distance) * scrollFactor);
    }

    /**
     * Notify interested parties that the scroll bar has moved to the given
     * fraction.
     */
    private void notifyScrollFraction(float position) {
        host.onScrollFractionChanged(position);
    }

    /**
     * Notify interested parties of a state change.
     */
    private void notifyState() {
        sectionHelper.setState(state);
        host.onStateChanged(state);
    }

    /**
     * Slide the thumb out of view.
     */
    private void fadeOut() {
        if (state != 1) {
            return;
        }
        setState(2);
        fadeAnimator.setFloatValues(fadeFactor, 1);
        fadeAnimator.setDuration(150);
        fadeAnimator.start();
    }

    /**
     * Convert some pixel density to physical pixels.
     */
    public static int dpToPx(int value) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Truncates toward zero, e.g. 15dp at density 2.75 -> 41. It uses system metrics, so the
        // static sizes are fixed when the class loads.
        int px = (int) (value * displayMetrics.density);
        return px;
    }

    /**
     * Animate the scroll-bar width to the 'wide' state.
     */
    private void animateWidthWide() {
        widthAnimator.setDuration(200);
        widthAnimator.setFloatValues(thumbWidth, THUMB_WIDTH_WIDE);
        widthAnimator.start();
    }

    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        return onTouch(rv, event);
    }

    public boolean onTouch(RecyclerView rv, MotionEvent event) {
        // Touches are ignored while the bar is hidden, while a fling runs, or while adapter
        // updates are pending, because positions may then be stale.
        if (state == 0) {
            return false;
        }
        if (isScrolling()) {
            return false;
        }
        if (recyclerView.hasPendingAdapterUpdates()) {
            return false;
        }
        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the thumb is not claimed, so the list handles it normally.
                if (!isPointInThumb(event.getX(), event.getY())) {
                    return false;
                }
                cancelHide();
                beginDrag();

                // beginDrag may first set state 1, so listeners can see 1 and then 3 on a single
                // down.
                setState(3);
                lastTouchY = event.getY();
                updateBubblePosition(getScrollFraction());
                showThumb();
                animateWidthWide();
                handled = true;
                // Keeps parent views from taking over the drag.
                rv.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != 3) {
                    break;
                }

                float dy = event.getY() - lastTouchY;
                // Moves under touchSlop are consumed without moving. lastTouchY stays, so small
                // moves add up until they pass the slop.
                if (Math.abs(dy) < touchSlop) {
                    handled = true;
                    break;
                }
                // slow the drag down as the finger moves away from the right edge
                float maxWidth = recyclerView.getWidth() - recyclerView.getPaddingRight();
                float x = maxWidth - event.getX();
                float threshold = 0.1f;
                // Example: maxWidth 1000, finger at x 500 gives ratio 0.5, then 0.4, then factor
                // 0.36. Within 10% of the edge the drag runs at full speed.
                float distanceRatio = x / maxWidth;
                if (distanceRatio > threshold) {
                    distanceRatio -= threshold;
                    float factor = (float) Math.pow(1 - distanceRatio, 2);
                    dy *= factor;
                }
                moveThumb(scrollOffset + dy, false);
                // The fraction is read after moveThumb clamps, so it stays tied to the visible
                // thumb.
                float fraction = getScrollFraction();

                updateBubblePosition(fraction);
                // The resulting list scroll reaches onScrolled, which returns early because the
                // state is 3.
                sectionHelper.scrollToFraction(fraction);
                notifyScrollFraction(fraction);
                lastTouchY = event.getY();
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (state != 3) {
                    break;
                }
                // On release or cancel, parents may intercept again and the bar hides after 1 s.
                rv.requestDisallowInterceptTouchEvent(false);
                setState(1);
                scheduleHideShort();
                animateWidthNarrow();
                handled = true;
                break;
            default:
                // Other actions, such as extra pointers, are consumed while the bar is not hidden.
                handled = true;
        }
        return handled;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    public int getState() {
        return state;
    }

    /**
     * Remove all the pending callbacks.
     */
    void destroyCallbacks() {
        // Removes the posted frame step and hide timer. Animators already running are not stopped
        // here.
        recyclerView.removeCallbacks(scrollRunnable);
        recyclerView.removeCallbacks(hideRunnable);
    }

    public void setSideAligned(Boolean isSideAligned) {
        this.sideAligned = isSideAligned;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        // Cleared on every frame. A hidden bar leaves it empty and draws nothing.
        drawBounds.setEmpty();

        if (this.state == 0) {
            return;
        }
        canvas.save();
        updateDrawBounds();
        // The clip hides the thumb once it slides past the right edge, and anything above the
        // track's top offset.
        canvas.clipRect(trackBounds);
        if (backgroundDrawable != null) {
            // The background covers the union of the bubble and the thumb.
            backgroundDrawable.setBounds(drawBounds);
            backgroundDrawable.draw(canvas);
        }
        thumb.setBounds(thumbBounds);
        thumb.draw(canvas);
        bubble.setBounds(bubbleBounds);
        bubble.draw(canvas);
        canvas.restore();
    }
}
