/*
 * Starts the notification service and both assist services from this service's process. onCreate
 * starts NotifyResidentService, as a foreground service when DaemonHelper allows it and through
 * plain startService otherwise. It then starts AssistService1 and AssistService2, and only after
 * that calls DaemonBaseService.onCreate. onStartCommand records starts flagged with
 * "extra_is_from_dual_pull" through DaemonHelper.markPulled and calls
 * ProcessUtils.wakeUpMainProcess on each start command.
 */
package com.torsavio.united.jkeng.daemon.component;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.torsavio.kotlin.extension.LoggerKt;
import com.torsavio.united.jkeng.daemon.DaemonHelper;
import com.torsavio.united.jkeng.daemon.notification.NotifyResidentService;
import com.torsavio.united.jkeng.daemon.utils.ProcessUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 需要保活的主进程的daemon的service
 * <p>
 * 请必须继承DaemonBaseService
 */
public class DaemonService extends DaemonBaseService {
    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Delegates to DaemonBaseService. A failure there yields a null binder instead of an
            // exception.
            return super.onBind(intent);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            LoggerKt.d("DaemonService onCreate   :daemon 进程", "alive-daemon-java");

            if (DaemonHelper.isDaemonEnabled()) {
                try {
                    if (DaemonHelper.getNotifyBar() == null) {
                        // The exception is thrown only to jump into the catch below, which retries
                        // with plain startService. That catch accepts any Throwable, so the
                        // exception type carries no other meaning.
                        throw new NullPointerException("外部没有可关联的通知栏对象，放弃启动前台服务,开始尝试startService启动");
                    }

                    // From SDK 31 a foreground start also needs DaemonHelper's approval. For
                    // example, on SDK 33 with canStartForegroundService false this throws and the
                    // fallback runs, while on SDK 30 the check is skipped.
                    if (!DaemonHelper.canStartForegroundService() && Build.VERSION.SDK_INT >= 31) {
                        throw new NullPointerException("放弃启动前台服务,开始尝试startService启动");
                    }

                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), NotifyResidentService.class.getName());
                    // Only this foreground path sets the extra. The fallback and disabled-daemon
                    // intents carry no extras.
                    intent.putExtra("extra_need_start_foreground", true);
                    ContextCompat.startForegroundService(this, intent);
                } catch (Throwable throwable) {
                    LoggerKt.d("启动通知startForegroundService失败-->  " + throwable.getMessage(), "alive-daemon-java");
                    try {
                        startService(new Intent().setClassName(getPackageName(), NotifyResidentService.class.getName()));
                    } catch (Throwable throwable1) {
                        LoggerKt.d("启动通知二次尝试startService失败:放弃处理--> " + throwable1.getMessage(), "alive-daemon-java");
                    }
                }
            } else {
                try {
                    startService(new Intent().setClassName(getPackageName(), NotifyResidentService.class.getName()));
                } catch (Throwable throwable) {
                    LoggerKt.d("startService  NotifyResidentService " + throwable.getMessage(), "alive-daemon-java");
                }
            }

            // Each assist start has its own try, so a failure starting AssistService1 still lets
            // AssistService2 start and super.onCreate run.
            try {
                startService(new Intent().setClassName(getPackageName(), AssistService1.class.getName()));
            } catch (Throwable throwable) {
                LoggerKt.d("startService  AssistService1 " + throwable.getMessage(), "alive-daemon-java");
            }
            try {
                startService(new Intent().setClassName(getPackageName(), AssistService2.class.getName()));
            } catch (Throwable throwable) {
                LoggerKt.d("startService  AssistService2 " + throwable.getMessage(), "alive-daemon-java");
            }

            // The superclass onCreate runs after all the starts. Every other step catches its own
            // errors, so this is skipped only if the log call or DaemonHelper.isDaemonEnabled
            // throws.
            super.onCreate();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            LoggerKt.d("DaemonService onDestroy , pid = " + android.os.Process.myPid(), "alive-daemon-java");
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The platform passes a null intent when it restarts a sticky service after its
            // process was killed, so both checks guard against null.
            if (intent != null) {
                LoggerKt.d("DaemonService onStartCommand intent.getExtras=" + intent.getExtras(), "alive-daemon-java");
            }

            if (intent != null && intent.getBooleanExtra("extra_is_from_dual_pull", false)) {
                LoggerKt.d("DaemonService onStartCommand 被拉起", "alive-daemon-java");
                DaemonHelper.markPulled("DaemonService");
            }

            // Runs on every start command, whether or not the intent came from a pull.
            ProcessUtils.wakeUpMainProcess("DaemonService");

            return super.onStartCommand(intent, flags, startId);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
        return 0;
    }
}
