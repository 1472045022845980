package com.jallevio.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import aft.utils.AppContextHolder;

import com.cyviren.compass.ActivityLifecycleManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's view of the app's activities: the top activity and whether the app is in the
 * background come from the app's own ActivityLifecycleManager; the callbacks that SDK views add
 * hear every activity's lifecycle once this instance has registered with the application (on its
 * first use).
 */
public final class AftActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /** The lifecycle events an SDK view listens to. */
    public interface ActivityStatsCallBack {
        void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle);

        void onActivityStarted(@NonNull Activity activity);

        void onActivityResumed(@NonNull Activity activity);

        void onActivityPaused(@NonNull Activity activity);

        void onActivityStopped(@NonNull Activity activity);

        void onActivityDestroyed(@NonNull Activity activity);
    }

    private static volatile AftActivityLifecycle instance;

    private final CopyOnWriteArrayList<ActivityStatsCallBack> callBacks = new CopyOnWriteArrayList<>();

    private AftActivityLifecycle() {
    }

    public static AftActivityLifecycle getInstance() {
        if (instance == null) {
            synchronized (AftActivityLifecycle.class) {
                if (instance == null) {
                    AftActivityLifecycle lifecycle = new AftActivityLifecycle();
                    Context context = AppContextHolder.getContext();
                    if (context instanceof Application) {
                        ((Application) context).registerActivityLifecycleCallbacks(lifecycle);
                    }
                    instance = lifecycle;
                }
            }
        }
        return instance;
    }

    public void addActivityStatsCallBack(ActivityStatsCallBack callBack) {
        if (callBack != null) {
            callBacks.addIfAbsent(callBack);
        }
    }

    /** The latest activity that is still alive and not finishing, or null. */
    @Nullable
    public Activity getRunningTopActivity() {
        Activity top = ActivityLifecycleManager.getTopActivity();
        return top == null || top.isFinishing() ? null : top;
    }

    /** True when no activity of the app is started. */
    public boolean isAppInBackground() {
        return !ActivityLifecycleManager.isAppForeground();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        for (ActivityStatsCallBack callBack : callBacks) {
            callBack.onActivityDestroyed(activity);
        }
    }
}
