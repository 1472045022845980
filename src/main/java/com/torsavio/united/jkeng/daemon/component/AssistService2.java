/*
 * Follows AssistService1 step for step under the tag "AssistService2": super.onCreate, a log,
 * registration with ServiceHolder against DaemonService with a null third argument, then
 * ProcessUtils.wakeUpMainProcess. Any Throwable in either callback goes to GaeaExceptionCatcher
 * rather than escaping the callback.
 */
package com.torsavio.united.jkeng.daemon.component;

import android.content.Intent;
import android.os.IBinder;

import com.torsavio.kotlin.extension.LoggerKt;
import com.torsavio.united.jkeng.daemon.utils.ProcessUtils;
import com.torsavio.united.jkeng.daemon.utils.ServiceHolder;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 辅助进程2
 */
public class AssistService2 extends DaemonProcessService {
    @Override
    public IBinder onBind(Intent intent) {
        try {
            LoggerKt.d("AssistService2 onBind   :assist1 进程 getExtra=" + intent.getExtras(), "alive-daemon-java");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            // The parent onCreate runs first, so its generic log line comes before this service's
            // steps.
            super.onCreate();

            LoggerKt.d("AssistService2 onCreate  :assist2 进程", "alive-daemon-java");
            ServiceHolder.getInstance().attachService(this, DaemonService.class, null);
            ProcessUtils.wakeUpMainProcess("AssistService2");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }
}
