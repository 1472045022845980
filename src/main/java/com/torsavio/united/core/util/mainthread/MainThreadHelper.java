package com.torsavio.united.core.util.mainthread;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class MainThreadHelper {
    @NotNull
    public static final Handler mainHandler;

    static {
        Looper mainLooper = Looper.getMainLooper();
        // Created once at class load and bound to the main looper, so anything posted to it runs
        // on the main thread.
        mainHandler = new Handler(mainLooper) {
        };
    }

    @NotNull
    public static final Handler getMainHandler() {
        return mainHandler;
    }

    /** The main handler under the name some callers use. */
    @NotNull
    public static Handler getHandler() {
        return mainHandler;
    }

    /** Runs [action] on the main thread, after what is already queued there. */
    public static boolean post(@NotNull Runnable action) {
        return mainHandler.post(action);
    }

    public static final boolean isMainThread() {
        // True only when called on the thread that owns the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
