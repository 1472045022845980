/*
 * Coordinates uploads. The package-private fields are read and written directly by
 * ContinueUploadTask, EventSendTask, HandleEventTask and RecordEventTask. handleEvent and
 * recordEvent both lock on the reporter, so those tasks never run them at the same time.
 * Construction and the start, enqueue, post and finish entry points are handed to
 * JniLib1691025539.
 */
package aft.report;

import android.content.BroadcastReceiver;
import android.content.Context;

import aft.event.Event;
import aft.event.EventUploader;

import com.fort.andJni.JniLib1691025539;

import java.util.concurrent.ExecutorService;

public class EventReporter {

    EventUploader uploader;
    UploadTask options;
    private BroadcastReceiver receiver;
    Context context;

    private ExecutorService executor;
    private ExecutorService scheduler;
    private ExecutorService retryExecutor;
    /**
     * Set back to false by ContinueUploadTask after every follow-up attempt.
     */
    boolean uploading;

    private int retryCount;

    public EventReporter(Context context) {
        JniLib1691025539.cV(this, context, 1624);
    }

    private EventUploader createTask(String reason) {
        return (EventUploader) JniLib1691025539.cL(this, reason, 1625);
    }

    /**
     * Shares the reporter's monitor with recordEvent. RecordEventTask calls recordEvent first and
     * then this method. Returns the boolean from JniLib1691025539.cZ.
     */
    final boolean handleEvent(UploadTask.Step step, String reason) {
        synchronized (this) {
            return JniLib1691025539.cZ(this, step, reason, 1626);
        }
    }

    final void recordEvent(Event event) {
        synchronized (this) {
            JniLib1691025539.cV(this, event, 1627);
        }
    }

    public void start() {
        JniLib1691025539.cV(this, 1620);
    }

    public void enqueue(Event event) {
        JniLib1691025539.cV(this, event, 1621);
    }

    public void post(UploadTask.Step step, String reason) {
        JniLib1691025539.cV(this, step, reason, 1622);
    }

    public void finish(Event event) {
        JniLib1691025539.cV(this, event, 1623);
    }

}
