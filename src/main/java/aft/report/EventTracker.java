package aft.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import aft.event.Event;
import aft.event.EventFactory;
import aft.rules.EventRules;

import com.fort.andJni.JniLib1691025539;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {

    private EventReporter reporter;

    private static EventTracker instance;

    private EventTracker(Context context) {
        JniLib1691025539.cV(this, context, 1630);
    }

    public static EventTracker getInstance(Context context) {
        synchronized (EventTracker.class) {
            return (EventTracker) JniLib1691025539.cL(context, 1631);
        }
    }

    private void collectParams(List<Pair<String, String>> params, Map<String, String> map) {
        JniLib1691025539.cV(this, params, map, 1632);
    }

    private void initialize(Context context) {
        JniLib1691025539.cV(this, context, 1633);
    }

    public void sendEvent(Context context, String event, HashMap<String, String> map) {
        JniLib1691025539.cV(this, context, event, map, 1628);
    }

    /**
     * 对外公开的接口，上报自定义的event
     */
    public void report(String page, String action, long bucket, List<Pair<String, String>> params) {
        if (!TextUtils.isEmpty(action)) {
            action = action.replaceAll("[\\n\u0001]", " ");
        }
        List<Pair<String, String>> list = new ArrayList<>();
        if (null != params) {
            for (Pair<String, String> param : params) {
                String key = param.first;
                String value = TextUtils.isEmpty(param.second) ? param.second
                        : param.second.replaceAll("[\\n\u0001]", " ");
                list.add(new Pair<>(key, value));
            }
        } else {
            collectParams(list, null);
        }
        Event event = EventFactory.createEvent(page, action, bucket, list);

        reporter.enqueue(event);

        if (EventRules.shouldUpload(page)) {
            reporter.finish(EventFactory.createEvent(page, action, bucket, list));
        }
    }

    /**
     * 不建议使用
     *
     * @param map 每一项会封装成Pair<>放在list中传递给report(String, String, long, List<Pair<String,String>>)
     */
    @Deprecated
    public void reportWithMap(String page, String action, long bucket, Map<String, String> map) {
        List<Pair<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> item : map.entrySet()) {
            list.add(new Pair<>(item.getKey(), item.getValue()));
        }
        collectParams(list, map);
        report(page, action, bucket, list);
    }

    @Override
    public void finalize() {
        synchronized (this) {
            JniLib1691025539.cV(this, 1629);
        }
    }

}
