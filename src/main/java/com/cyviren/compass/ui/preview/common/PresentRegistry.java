/*
 * Static per-Activity lookup of presenters. Each Activity maps to a PresentStore with three slots,
 * which are filled by the setters and read back through typed getters. Entries stay until release
 * is called for that Activity.
 */
package com.cyviren.compass.ui.preview.common;

import android.app.Activity;

import com.cyviren.compass.ui.preview.common.speedup.SpeedUpPresenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于注册Activity以及Activity中的其他present控制器
 */
public class PresentRegistry {

    /**
     * Keyed by the Activity instance itself.
     */
    private static Map<Activity, PresentStore> stores = new ConcurrentHashMap<>();

    public static void setActivityPresent(Activity activity, IPresent presenter) {
        getOrCreateStore(activity).setActivityPresent(presenter);
    }

    public static void setSpeedUpPresent(Activity activity, IPresent presenter) {
        getOrCreateStore(activity).setSpeedUpPresent(presenter);
    }

    public static void setVideoPresent(Activity activity, IPresent presenter) {
        getOrCreateStore(activity).setVideoPresent(presenter);
    }

    /** The name the player panel registers its presenter by: setVideoPresent. */
    public static void bindVideoPlayerPresenter(Activity activity, IPresent presenter) {
        setVideoPresent(activity, presenter);
    }

    /**
     * The presenters are cleared before the store is dropped, so code still holding that store
     * sees it empty.
     */
    public static void release(Activity activity) {
        if (findStore(activity) != null) {
            findStore(activity).clear();
            stores.remove(activity);
        }
    }

    /**
     * Returns null when the Activity has no store or the slot is empty; the cast throws
     * ClassCastException if the stored presenter is of another type, and the other getters behave
     * the same way.
     */
    public static IActivtyViewPresent getActivityPresent(Activity activity) {
        if (findStore(activity) != null) {
            return (IActivtyViewPresent) findStore(activity).getActivityPresent();
        }
        return null;
    }

    public static SpeedUpPresenter getSpeedUpPresent(Activity activity) {
        if (findStore(activity) != null) {
            return (SpeedUpPresenter) findStore(activity).getSpeedUpPresent();
        }
        return null;
    }

    private static PresentStore findStore(Activity activity) {
        return stores.get(activity);
    }

    public static IVideoViewPresent getVideoPresent(Activity activity) {
        if (findStore(activity) != null)
            return (IVideoViewPresent) findStore(activity).getVideoPresent();
        return null;
    }

    /**
     * Creates the store on first use, so any setter call registers the Activity.
     */
    private static PresentStore getOrCreateStore(Activity activity) {
        if (stores.get(activity) == null) {
            stores.put(activity, new PresentStore());
        }
        return stores.get(activity);
    }
}
