/*
 * Serves as the base class for the assist services. Each callback calls the Service superclass,
 * logs under the "alive-daemon-java" tag, and forwards any Throwable to
 * GaeaExceptionCatcher.handler instead of letting it escape. onBind gives no binder, so binding to
 * a subclass that keeps this method yields null.
 */
package com.torsavio.united.jkeng.daemon.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torsavio.kotlin.extension.LoggerKt;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 守护进程的父类Service
 */
public class DaemonProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            LoggerKt.d("DaemonProcessService  onCreate", "alive-daemon-java");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            LoggerKt.d("DaemonProcessService onDestroy , pid = " + android.os.Process.myPid(), "alive-daemon-java");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            LoggerKt.d("assist1和assist2 DaemonProcessService  onStartCommand ", "alive-daemon-java");

            return super.onStartCommand(intent, flags, startId);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        // Reached only when logging or the superclass throws. The value 0 equals
        // Service.START_STICKY_COMPATIBILITY, replacing whatever the superclass would have
        // returned.
        return 0;
    }
}
