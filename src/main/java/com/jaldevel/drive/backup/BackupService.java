/*
 * Android service that takes start intents carrying a backup type and an action, keeps track of
 * which types are running, and passes type 3 actions to the BackupManager singleton. Most of the
 * work runs on one single-thread executor, so queued actions run one after another in the order
 * they arrive. A "stop_service" intent removes its type and stops the service once no type is
 * left. Binding also dispatches the intent's action and returns an empty binder, and onDestroy
 * shuts the executor down. Each lifecycle callback sends any Throwable to GaeaExceptionCatcher
 * instead of letting it propagate.
 */
package com.jaldevel.drive.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaldevel.drive.backup.filebackup.BackupManager;
import com.jaldevel.drive.common.scheduler.NamedThreadFactory;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 备份服务
 */
public class BackupService extends Service {
    
    private static final String TAG = "BackupService";
    
    private BackupManager fileBackupManager;
    
    private IBinder binder = new BackupBinder();
    
    /**
     * Holds the backup types that have been started and not yet stopped; an intent without the
     * type extra adds -1. Example: start 3, start 1, then stop 3 leaves {1}, so the service keeps
     * running; stopping 1 empties the set and the service stops itself.
     */
    private HashSet<Integer> runningTypes;
    
    /**
     * Created lazily in dispatchAction and set to null in onDestroy, so a later dispatch builds a
     * new one.
     */
    private ExecutorService executor;
    
    public class BackupBinder extends Binder {
        
    }
    
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            DebugLog.d(TAG, "onCreate");
            runningTypes = new HashSet<Integer>();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
    
    @Override
    public void onStart(final Intent intent, final int startId) {
        try {
            super.onStart(intent, startId);
            if (intent == null) {
                return;
            }            
            final String action = intent.getAction();
            final int type = intent.getIntExtra("extra_backup_type", -1);
            DebugLog.d(TAG, "onStart " + startId + " " + action);
            // A stop request only removes its own type. Removing a type that was never added
            // changes nothing, but the service still stops if the set is already empty.
            if ("stop_service".equals(action)) {
                runningTypes.remove(type);
                if (runningTypes.size() <= 0) {
                    this.stopSelf();
                }
                return;
            }
            // Every other action records its type, but only type 3 is dispatched from here.
            runningTypes.add(type);
            
            // 文件备份类型
            if (type == 3) {
                dispatchAction(intent, action);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
    
    private void dispatchAction(final Intent intent, String action) {
        if (action == null || intent == null) {
            return;
        }
        // Both are obtained on first use, so the manager singleton and the worker thread exist
        // only once an action reaches this point.
        if (fileBackupManager == null) {
            fileBackupManager = BackupManager.getInstance();
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("BackupService"));
        }
        
        switch (action) {
            case "start_observer":
                // 启动文件监听
                executor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (fileBackupManager != null) {
                            fileBackupManager.startObserver();
                        }
                    }
                });
                break;
            // Runs directly on the calling thread rather than on the executor, so it does not wait
            // behind queued tasks.
            case "update_observer":
                // 更新文件监听
                fileBackupManager.updateObserver();
                break;
            case "start_backup":
                // 启动备份任务线程
                executor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (fileBackupManager != null) {
                            fileBackupManager.startBackup();
                        }
                    }
                });
                break;
            case "add_backup_path":
                // 添加备份路径
                executor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The path extra is read when the task runs; a missing or empty path is
                        // skipped.
                        String path = intent.getStringExtra("key_backup_path");
                        if (fileBackupManager != null && !TextUtils.isEmpty(path)) {
                            fileBackupManager.addBackupPath(path);
                        }
                    }
                });
                break;
            case "remove_backup_path":
                // 移除备份路径
                executor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        String path = intent.getStringExtra("key_backup_path");
                        if (fileBackupManager != null && !TextUtils.isEmpty(path)) {
                            fileBackupManager.removeBackupPath(path);
                        }
                    }
                });
                break;
            case "cancel_backup":
                // 取消备份
                if (fileBackupManager != null) {
                    fileBackupManager.setCanceled(true);
                }
                executor.execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (fileBackupManager != null) {
                            fileBackupManager.cancelBackup();
                            stopSelf();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            DebugLog.d(TAG, "onDestroy");
            // Shutdown lets queued tasks finish but refuses new ones; setting the field to null
            // makes the next dispatch create a fresh executor.
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        try {
            DebugLog.d(TAG, "onBind ");
            if (intent != null) {
                String action = intent.getAction();
                // Binding dispatches the action whatever the intent's backup type, unlike onStart,
                // which requires type 3, and it leaves runningTypes untouched.
                dispatchAction(intent, action);
            }
            return binder;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        // Reached only if dispatch threw; the client then gets no binder.
        return null;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        try {
            DebugLog.d(TAG, "onUnbind ");
            return false;
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        return false;
    }
    
}
