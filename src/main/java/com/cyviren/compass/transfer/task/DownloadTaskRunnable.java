/*
 * Holds a DownloadTaskManager and a result receiver for add requests, and run() does nothing. When
 * an add succeeds, the receiver passes the id-to-state map in its pair's first slot to
 * markTasksWaiting.
 */
package com.cyviren.compass.transfer.task;

import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

class DownloadTaskRunnable implements Runnable {

    DownloadTaskManager taskManager;

    @Override
    public void run() {
    }

    static class AddTasksResultReceiver extends TaskResultReceiver {

        final Pair tasks;
        final DownloadTaskRunnable runnable;

        AddTasksResultReceiver(DownloadTaskRunnable owner, Object reference, Handler handler, Pair pair) {
            super(reference, handler);
            tasks = pair;
            runnable = owner;
        }

        @Override
        public void handleSuccess(@NonNull @NotNull Object reference) {
            // The unchecked cast expects pair.first to be a map from task id to state, and
            // taskManager must already be set when success arrives.
            runnable.taskManager.markTasksWaiting((Map<Integer, Integer>) tasks.first);
        }

        /**
         * A failure is dropped, so markTasksWaiting never runs for it.
         */
        @Override
        public void handleFailed(@NonNull @NotNull Object reference) {
        }
    }
}
