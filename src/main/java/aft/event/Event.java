package aft.event;

import android.util.Pair;

import java.util.Collections;
import java.util.List;

/**
 * One tracked event: its type, the page and action it belongs to, the bucket it is counted in and
 * its extra parameters.
 */
public final class Event {

    public enum Type {
        PageIn,
        PageOut,
        Custom
    }

    private final Type type;
    private final String page;
    private final String action;
    private final long bucket;
    private final List<Pair<String, String>> params;

    public Event(Type type, String page, String action, long bucket, List<Pair<String, String>> params) {
        this.type = type;
        this.page = page;
        this.action = action;
        this.bucket = bucket;
        this.params = params == null ? Collections.<Pair<String, String>>emptyList() : params;
    }

    public Type getType() {
        return type;
    }

    public String getPage() {
        return page;
    }

    public String getAction() {
        return action;
    }

    public long getBucket() {
        return bucket;
    }

    public List<Pair<String, String>> getParams() {
        return params;
    }
}
