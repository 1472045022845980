package aft.event;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One upload round: the url it goes to, the events collected for it and why it was started. */
public final class EventUploader {
    private final String url;
    private final String reason;
    private final List<Event> events = new ArrayList<>();

    public EventUploader(String url, String reason) {
        this.url = url;
        this.reason = reason;
    }

    public String getUrl() {
        return url;
    }

    public synchronized void add(Event event) {
        if (event != null) {
            events.add(event);
        }
    }

    /** The collected events as a JSON document. */
    public synchronized String getPayload() {
        JSONObject root = new JSONObject();
        JSONArray list = new JSONArray();
        try {
            root.put("reason", reason == null ? "" : reason);
            for (Event event : events) {
                JSONObject item = new JSONObject();
                item.put("type", event.getType().name());
                item.put("page", event.getPage());
                item.put("action", event.getAction());
                item.put("bucket", event.getBucket());
                JSONObject params = new JSONObject();
                for (Pair<String, String> p : event.getParams()) {
                    if (p.first != null) {
                        params.put(p.first, p.second == null ? "" : p.second);
                    }
                }
                item.put("params", params);
                list.put(item);
            }
            root.put("events", list);
        } catch (JSONException ignored) {
            // keys are never null here
        }
        return root.toString();
    }
}
