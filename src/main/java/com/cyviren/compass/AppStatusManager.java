/*
 * Tracks whether the app has a started activity by counting activityStarted and activityStopped
 * calls, which callers must pair. When the count goes from 0 to 1, the foreground path runs. When
 * it goes from 1 to 0, the background path runs. Each path notifies the registered
 * AppStatusListener objects and logs statistics. The start time recorded on the way up becomes the
 * online time logged on the way down.
 */
package com.cyviren.compass;

import android.app.Activity;

import com.cyviren.compass.base.EventTracker;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload;
import com.cyviren.compass.stats.StatsManager;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppStatusManager {
    public static interface AppStatusListener {
        void onBackground(Activity activityReady);

        void onForeground(Activity activityReady);
    }

    /**
     * Created eagerly and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static AppStatusManager sInstance = new AppStatusManager();

    private int mActivityCount = 0;
    // Set once the app has gone to the background; a later return counts as a hot open
    private boolean mIsForeground = false;
    /**
     * The for-each loops iterate a snapshot, so a listener may add or remove listeners inside its
     * own callback.
     */
    private CopyOnWriteArrayList<AppStatusListener> mListeners;
    private long mForegroundStartTime = 0;

    private AppStatusManager() {
        mListeners = new CopyOnWriteArrayList<AppStatusListener>();
    }

    public static AppStatusManager getInstance() {
        return sInstance;
    }

    private void notifyForeground(Activity activity) {
        for (AppStatusListener listener : mListeners)
            listener.onForeground(activity);

        EventTracker.track("frontdesk");
        StatisticsFileUpload.upload();
        StatisticsLogForMutilFields.getInstance().countEvent("my_foreground_active");

        // False on the first foreground. notifyBackground sets it, so every return after a
        // background logs the hot-open report.
        if (mIsForeground) {
            new UserFeatureReporter("user_feature_app_hot_open").logAll();
        }
    }

    private void notifyBackground(Activity activity) {
        StatsManager.getInstance().onAppBackground();
        for (AppStatusListener listener : mListeners)
            listener.onBackground(activity);
        mIsForeground = true;

    }

    public void activityStarted(Activity activity) {
        if (mActivityCount == 0) {
            mForegroundStartTime = System.currentTimeMillis();
            notifyForeground(activity);
        }
        mActivityCount++;
    }

    public void activityStopped(Activity activity) {
        // Only the last stop, with the count still 1 before the decrement, takes the background
        // path.
        if (mActivityCount == 1) {
            long nowTime = System.currentTimeMillis();
            if (mForegroundStartTime > 0) {
                // Elapsed milliseconds are truncated to whole seconds. For example, 2500 ms gives
                // 2, while anything under one second gives 0 and nothing is logged.
                int onlineTime = (int) (nowTime - mForegroundStartTime) / 1000;
                if (onlineTime > 0) {
                    StatisticsLogForMutilFields.getInstance().addValue("my_foreground_online_time_cluster", onlineTime);
                }
                // Reset so the same session is not measured a second time.
                mForegroundStartTime = 0;
            }

            notifyBackground(activity);
        }
        mActivityCount--;
    }

    public void addListener(AppStatusListener w) {
        mListeners.add(w);
    }

    public void removeListener(AppStatusListener w) {
        mListeners.remove(w);
    }
}
