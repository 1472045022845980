/*
 * Keeps a map of views and reports which are visible and which are hidden. Each view maps to a
 * TrackedView holding two thresholds, an optional alpha threshold and a last-seen time.
 * ViewImpressionTracker$1 calls checkViews before draws. NotifyRunnable clears notifyPending,
 * sorts each tracked view with VisibilityChecker and passes both lists to the Listener.
 * expireViews untracks entries not seen since a given time.
 */
package aft.impression;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fort.andJni.JniLib1691025539;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewImpressionTracker {
    private long lastCheckTime;
    /**
     * Keyed by the view that is reported to the listener; each value's trackedView is passed first
     * to every visibility check.
     */
    @NonNull
    private Map<View, TrackedView> trackedViews;
    @NonNull
    private Handler handler;
    @NonNull
    private NotifyRunnable notifyRunnable;
    /**
     * Reset to false at the start of NotifyRunnable.run.
     */
    private boolean notifyPending;
    @Nullable
    private Listener listener;
    @NonNull
    private VisibilityChecker visibilityChecker;
    /**
     * Scratch list for expireViews: views are gathered first and untracked only after the loop
     * over trackedViews ends, and the list is emptied afterwards.
     */
    @NonNull
    private ArrayList<View> pendingViews;
    /**
     * Held through a WeakReference, so this field alone does not keep the observer from being
     * collected.
     */
    @NonNull
    WeakReference<ViewTreeObserver> observerRef;
    @NonNull
    ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * The lists passed here are cleared right after the call returns, so a listener that needs
     * them later must copy them.
     */
    public interface Listener {
        void onVisibilityChanged(List<View> visibleViews, List<View> invisibleViews);
    }

    public ViewImpressionTracker(@NonNull Context context) {
        JniLib1691025539.cV(this, context, 438);
    }

    ViewImpressionTracker(@NonNull Context context, @NonNull Map<View, TrackedView> trackedViews, @NonNull VisibilityChecker visibilityChecker, @NonNull Handler handler) {
        JniLib1691025539.cV(this, context, trackedViews, visibilityChecker, handler, 439);
    }

    public void startTracking() {
        JniLib1691025539.cV(this, 431);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void untrackView(@NonNull View view) {
        JniLib1691025539.cV(this, view, 432);
    }

    public void trackView(@NonNull View view, int visibleThreshold, @Nullable Integer alphaThreshold) {
        JniLib1691025539.cV(this, view, visibleThreshold, alphaThreshold, 433);
    }

    public void trackViewPair(@NonNull View trackedView, @NonNull View rootView, int visibleThreshold, int loadThreshold, @Nullable Integer alphaThreshold) {
        JniLib1691025539.cV(this, trackedView, rootView, visibleThreshold, loadThreshold, alphaThreshold, 434);
    }

    public void trackViewPair(@NonNull View trackedView, @NonNull View reportingView, int visibleThreshold, @Nullable Integer alphaThreshold) {
        JniLib1691025539.cV(this, trackedView, reportingView, visibleThreshold, alphaThreshold, 435);
    }

    public void stopTracking() {
        JniLib1691025539.cV(this, 436);
    }

    public void checkViews() {
        JniLib1691025539.cV(this, 437);
    }

    // Untracks every view whose last seen time is older than the given time.
    private void expireViews(long currentTime) {
        for (Map.Entry<View, TrackedView> entry : trackedViews.entrySet()) {
            // The comparison is strict: with currentTime 100, a view last seen at 100 stays and
            // one last seen at 99 is untracked.
            if (entry.getValue().lastSeenTime < currentTime) {
                pendingViews.add(entry.getKey());
            }
        }
        for (View view : pendingViews) {
            untrackView(view);
        }
        pendingViews.clear();
    }

    private void untrackInternal(@Nullable Context context, @Nullable View view) {
        JniLib1691025539.cV(this, context, view, 440);
    }

    /**
     * Per-view settings read by NotifyRunnable: visibleThreshold and alphaThreshold decide whether
     * a view is visible, and visiblePercent, with no alpha check, decides whether it is hidden.
     */
    static class TrackedView  {
        int visibleThreshold;
        int visiblePercent;
        long lastSeenTime;
        @Nullable
        Integer alphaThreshold;
        View trackedView;

        TrackedView() {
            JniLib1691025539.cV(this, 423);
        }
    }

    private static class ViewLookup  {

        @Nullable
        private static View findRootView(@Nullable final Context context) {
            return (View) JniLib1691025539.cL(context, 424);
        }

        @Nullable
        public static View findView(@Nullable final Context context, @Nullable final View viewRelativeTo) {
            return (View) JniLib1691025539.cL(context, viewRelativeTo, 425);
        }

        @Nullable
        private static View findChildView(@Nullable final View rootView) {
            return (View) JniLib1691025539.cL(rootView, 426);
        }
    }


    class NotifyRunnable  implements Runnable {
        /**
         * Both lists are reused across runs and emptied at the end of each run.
         */
        @NonNull
        private ArrayList<View> visibleViews;
        @NonNull
        private ArrayList<View> hiddenViews;
        ViewImpressionTracker owner;

        @Override
        public void run() {
            owner.notifyPending = false;
            for (Map.Entry<View, TrackedView> entry : owner.trackedViews.entrySet()) {
                View view = entry.getKey();
                int visibleThreshold = entry.getValue().visibleThreshold;
                int visiblePercent = entry.getValue().visiblePercent;
                Integer alphaThreshold = entry.getValue().alphaThreshold;
                View trackedView = entry.getValue().trackedView;
                // A view passing the check with visibleThreshold and its alpha threshold goes to
                // the visible list and skips the hidden check.
                if (owner.visibilityChecker.isViewVisible(trackedView, view, visibleThreshold, alphaThreshold)) {
                    visibleViews.add(view);
                    continue;
                }
                // A view is hidden only if it also fails the visiblePercent check with no alpha
                // threshold. A view that fails the first check but passes this one goes into
                // neither list.
                if (!owner.visibilityChecker.isViewVisible(trackedView, view, visiblePercent, null)) {
                    hiddenViews.add(view);
                }
            }
            // The lists are built even with no listener, and cleared either way.
            if (owner.listener != null) {
                owner.listener.onVisibilityChanged(visibleViews, hiddenViews);
            }
            visibleViews.clear();
            hiddenViews.clear();
        }

         NotifyRunnable() {
            JniLib1691025539.cV(this, ViewImpressionTracker.this, 430);
        }
    }


    public static class VisibilityChecker  {
        private Rect bounds;

        public VisibilityChecker() {
            JniLib1691025539.cV(this, 429);
        }

        public boolean isVisible(final long creationTime, final int minVisiblePx) {
            return JniLib1691025539.cZ(this, creationTime, minVisiblePx, 427);
        }

        public boolean isViewVisible(@Nullable View trackedView, @Nullable final View view, final int minVisiblePx, @Nullable final Integer minAlpha) {
            return JniLib1691025539.cZ(this, trackedView, view, minVisiblePx, minAlpha, 428);
        }
    }


}
