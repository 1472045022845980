/*
 * Per-Activity holder behind PresentRegistry that maps three fixed string keys to presenters in a
 * concurrent map; setting a slot again replaces the previous presenter.
 */
package com.cyviren.compass.ui.preview.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于存储Activity以及Activity中的其他Present，缓存presrnt
 */
class PresentStore {

    private Map<String, IPresent> presents = new ConcurrentHashMap<>();

    private void put(String key, IPresent presenter) {
        // ConcurrentHashMap rejects null values, so a null presenter throws NullPointerException
        // here.
        presents.put(key, presenter);
    }

    private IPresent get(String key) {
        return presents.get(key);
    }


    void setActivityPresent(IPresent activityPresent) {
        put("activity_view_present", activityPresent);
    }

    void setSpeedUpPresent(IPresent speedUpPresent) {
        put("speed_up_view", speedUpPresent);
    }

    void setVideoPresent(IPresent videoPresent) {
        put("video_view_present", videoPresent);
    }


    void clear() {
        presents.clear();
    }

    IPresent getActivityPresent() {
        return get("activity_view_present");
    }

    IPresent getSpeedUpPresent() {
        return get("speed_up_view");
    }

    IPresent getVideoPresent() {
        return get("video_view_present");
    }

}
