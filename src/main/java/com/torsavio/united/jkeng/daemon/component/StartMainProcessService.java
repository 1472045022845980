/*
 * Calls stopSelf as soon as it is created and returns no binder. A start request therefore only
 * brings up its hosting process and leaves the service itself stopped.
 */
package com.torsavio.united.jkeng.daemon.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 用这个辅助Service唤醒主进程
 */
public class StartMainProcessService extends Service {

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            stopSelf();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
