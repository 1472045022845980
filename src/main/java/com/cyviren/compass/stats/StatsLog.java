package com.cyviren.compass.stats;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.BaseShellApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One statistics channel: events are built as lines (time, key, value, fields joined by '|') and kept
 * until {@link #flush()} appends them to files/stats/&lt;channel&gt;.log. There is no statistics server
 * here, so that file is where the channel's data ends up.
 */
public class StatsLog {

    /** Pending lines written by flush once this many are waiting. */
    static final int FLUSH_SIZE = 50;

    private final StatisticsType type;
    private final List<String> pending = new ArrayList<>();

    StatsLog(StatisticsType type) {
        this.type = type;
    }

    public StatisticsType getType() {
        return type;
    }

    /** The line that records an event: time|key|value|field1,field2... */
    static String buildLine(long time, String key, String value, String... fields) {
        StringBuilder sb = new StringBuilder().append(time).append('|').append(key == null ? "" : key)
                .append('|').append(value == null ? "" : value.replace("|", "/").replace("\r", " ").replace("\n", " ")).append('|');
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(fields[i] == null ? "" : fields[i].replace("|", "/").replace(",", ";"));
            }
        }
        return sb.toString();
    }

    protected void add(String key, String value, String... fields) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        boolean full;
        synchronized (pending) {
            pending.add(buildLine(System.currentTimeMillis(), key, value, fields));
            full = pending.size() >= FLUSH_SIZE;
        }
        if (full) {
            flush();
        }
    }

    public void logWithValue(String key, int value, String[] args) {
        add(key, String.valueOf(value), args);
    }

    public void logFields(String key, String... args) {
        add(key, "", args);
    }

    /** The same as {@link #logFields}, under the name the jaldevel statistics call. */
    public void onEvent(String key, String... args) {
        logFields(key, args);
    }

    /** The same as {@link #logWithValue}: an event with its code and fields. */
    public void onEventWithCode(String key, int code, String[] args) {
        logWithValue(key, code, args);
    }

    /** The same as {@link #logMonitor}. */
    public void onMonitorEvent(String name) {
        logMonitor(name);
    }

    public void updateValue(String key, String value) {
        add(key, value);
    }

    public void logMonitor(String name) {
        add(name, "1");
    }

    public void reportData(String data) {
        add("data", data);
    }

    public void reportInfo(String key, String data) {
        add(key, data);
    }

    public void reportSpeed(String key, long speed) {
        add(key, String.valueOf(speed));
    }

    public void reportEvent(String key, String json) {
        add(key, json);
    }

    /** The pending lines, oldest first. */
    public List<String> pending() {
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    public void report() {
        flush();
    }

    public void upload() {
        flush();
    }

    /** Drops what is pending without writing it. */
    public void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /** Appends the pending lines to the channel's file; on a write error they stay pending. */
    public void flush() {
        List<String> lines;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        Context context = BaseShellApplication.getContext();
        File dir = context == null ? null : new File(context.getFilesDir(), "stats");
        try {
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                throw new IOException("no stats directory");
            }
            try (FileWriter writer = new FileWriter(new File(dir, type.name().toLowerCase() + ".log"), true)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write('\n');
                }
            }
        } catch (IOException e) {
            synchronized (pending) {
                pending.addAll(0, lines);
            }
        }
    }
}
