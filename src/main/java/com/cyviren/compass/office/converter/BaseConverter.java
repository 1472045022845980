package com.cyviren.compass.office.converter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyviren.compass.office.callback.IConvertCallback;
import com.jaldevel.drive.kernel.util.RFile;

/**
 * A conversion of an office file to html that runs on its own thread (start/interrupt); results reach the callback
 * through {@link #handler} on the main thread.
 */
public abstract class BaseConverter implements Runnable {

    protected final Context context;
    protected final IConvertCallback callback;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected RFile mLocalFile;
    protected String workDir = "";
    protected volatile boolean cancelled;
    private Thread thread;

    public BaseConverter(Context context, IConvertCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!cancelled) {
            convert();
        }
    }

    public synchronized void start() {
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public synchronized void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public abstract void convert();

    public abstract void cancel();

    public abstract void cleanup();

    public abstract void resume();
}
