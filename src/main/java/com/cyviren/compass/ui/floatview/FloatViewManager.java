package com.cyviren.compass.ui.floatview;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyviren.compass.ActivityLifecycleManager;
import com.jaldevel.drive.kernel.BaseShellApplication;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows float views above the activities: a view added here sits in the content of the activity
 * on top and moves along to each activity that is resumed, unless its filter refuses that
 * activity (then it is hidden there). Once init() has run, the manager follows the activities
 * itself; before, a view goes to the current top activity.
 */
public class FloatViewManager {

    private static final FloatViewManager INSTANCE = new FloatViewManager();

    private static boolean initialized = false;

    /** The views shown, in the order added, with their layout and filter. */
    private final Map<FloatView, Entry> entries = new LinkedHashMap<>();

    private WeakReference<Activity> current = new WeakReference<>(null);

    private static final class Entry {
        final FrameLayout.LayoutParams params;
        @Nullable
        final IAttachFilter filter;

        Entry(FrameLayout.LayoutParams params, @Nullable IAttachFilter filter) {
            this.params = params;
            this.filter = filter;
        }
    }

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /** Starts following the activities; later calls do nothing. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        Application application = BaseShellApplication.getInstance();
        if (application == null) {
            Activity top = ActivityLifecycleManager.getTopActivity();
            application = top == null ? null : top.getApplication();
        }
        if (application == null) {
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(INSTANCE.callbacks);
        Activity top = ActivityLifecycleManager.getTopActivity();
        if (top != null) {
            INSTANCE.moveTo(top);
        }
    }

    public static void initialize() {
        init();
    }

    public void addView(@NonNull FloatView view, @NonNull FrameLayout.LayoutParams params,
                        @Nullable IAttachFilter filter) {
        view.ensureContent();
        entries.put(view, new Entry(params, filter));
        Activity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            activity = ActivityLifecycleManager.getTopActivity();
        }
        if (activity != null) {
            current = new WeakReference<>(activity);
            attach(view, entries.get(view), activity);
        }
    }

    public void addFloatView(@NonNull FloatView view, @NonNull FrameLayout.LayoutParams params,
                             @Nullable IAttachFilter filter) {
        addView(view, params, filter);
    }

    public void removeView(@NonNull FloatView view) {
        entries.remove(view);
        detach(view);
    }

    public void removeFloatView(@NonNull FloatView view) {
        removeView(view);
    }

    /** Whether the view is shown by this manager (it may be hidden on the current activity). */
    public boolean contains(@NonNull FloatView view) {
        return entries.containsKey(view);
    }

    private void moveTo(Activity activity) {
        current = new WeakReference<>(activity);
        for (Map.Entry<FloatView, Entry> e : entries.entrySet()) {
            attach(e.getKey(), e.getValue(), activity);
        }
    }

    private void attach(FloatView view, Entry entry, Activity activity) {
        if (entry.filter != null && !entry.filter.shouldAttach(activity)) {
            detach(view);
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (view.getParent() == content) {
            view.setLayoutParams(entry.params);
            view.bringToFront();
            return;
        }
        detach(view);
        content.addView(view, entry.params);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            moveTo(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // The views leave a dying activity, so they don't keep it alive.
            // A view made from that activity goes away with it.
            java.util.Iterator<FloatView> it = entries.keySet().iterator();
            while (it.hasNext()) {
                FloatView view = it.next();
                if (view.getContext() == activity) {
                    it.remove();
                    detach(view);
                } else if (isIn(view, activity)) {
                    detach(view);
                }
            }
            if (current.get() == activity) {
                current = new WeakReference<>(null);
            }
        }
    };

    private static boolean isIn(View view, Activity activity) {
        View root = view.getRootView();
        return root != null && activity.getWindow() != null && root == activity.getWindow().getDecorView();
    }
}
