/*
 * Bridges intents to the file-search API. onHandle picks the search action, takes a query string
 * and a ResultReceiver from the extras, and passes them to queryFiles. queryFiles wraps them in a
 * FileSearchJob and submits it to the shared TaskScheduler, so onHandle returns before any search
 * runs.
 */
package com.cyviren.compass;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.jaldevel.drive.common.scheduler.TaskScheduler;
import com.cyviren.compass.search.FileSearchJob;
import com.torsavio.kotlin.service.IHandlable;

/**
 * Turns intents into IJaldevelFiles calls. requestFiles only queues a job on the scheduler and
 * returns at once.
 */
public final class JaldevelFilesService implements IJaldevelFiles, IHandlable<IJaldevelFiles> {
    private final TaskScheduler mScheduler;
    private final Context mContext;

    public JaldevelFilesService(TaskScheduler scheduler, Context context) {
        mScheduler = scheduler;
        mContext = context;
    }

    @Override
    public void queryFiles(String search, ResultReceiver resultReceiver) {
        mScheduler.submitMiddle(new FileSearchJob(mContext, search, resultReceiver));
    }

    @Override
    public void onHandle(Intent intent) {
        String action = intent.getAction();
        // Intents with no action are dropped, and so are unknown actions in the default branch.
        if (action == null) return;
        switch (action) {
            case "com.jaldevel.drive.ACTION_SEARCHFILELIST":
                try {
                    // Sets a class loader on the extras before the ResultReceiver is unparcelled.
                    // Any failure here, such as an intent with no extras, is swallowed and the
                    // reads below still run.
                    ClassLoader classLoader = intent.getExtras().getClassLoader();
                    if (classLoader == null) {
                        classLoader = getClass().getClassLoader();
                        intent.setExtrasClassLoader(classLoader);
                    }
                    classLoader.loadClass(android.os.ResultReceiver.class.getName());
                } catch (Throwable ignored) {
                }
                queryFiles(intent.getStringExtra("__java.lang.String__search"), intent.getParcelableExtra("__android.os.ResultReceiver__resultReceiver"));
                break;
            default:
                break;
        }
    }
}
