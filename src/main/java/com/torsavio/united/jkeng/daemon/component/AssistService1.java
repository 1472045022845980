/*
 * Runs a service that, on creation, registers itself with the ServiceHolder singleton against
 * DaemonService and then calls ProcessUtils.wakeUpMainProcess tagged "AssistService1". Lifecycle
 * logging and exception routing come from DaemonProcessService, and binding returns no binder.
 */
package com.torsavio.united.jkeng.daemon.component;

import android.content.Intent;
import android.os.IBinder;

import com.torsavio.kotlin.extension.LoggerKt;
import com.torsavio.united.jkeng.daemon.utils.ProcessUtils;
import com.torsavio.united.jkeng.daemon.utils.ServiceHolder;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 辅助进程1
 */
public class AssistService1 extends DaemonProcessService {
    @Override
    public IBinder onBind(Intent intent) {
        try {
            // A null intent makes getExtras throw here. The catch hands that to
            // GaeaExceptionCatcher, and onBind still returns null.
            LoggerKt.d("AssistService1 onBind   :assist1 进程 getExtra=" + intent.getExtras(), "alive-daemon-java");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();

            LoggerKt.d("AssistService1 onCreate   :assist1 进程", "alive-daemon-java");
            ServiceHolder.getInstance().attachService(this, DaemonService.class, null);
            ProcessUtils.wakeUpMainProcess("AssistService1");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }
}
