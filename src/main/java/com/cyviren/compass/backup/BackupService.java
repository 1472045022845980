/*
 * Android service that tracks which backup types have asked it to run and forwards file-backup
 * actions to the FileBackupManager singleton. Both onStart and onBind feed actions into
 * dispatchAction. dispatchAction creates the engine and a single-thread executor on first use, so
 * queued actions run one at a time in arrival order. Each lifecycle callback catches Throwable and
 * passes it to GaeaExceptionCatcher instead of letting it escape.
 */
package com.cyviren.compass.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaldevel.drive.common.scheduler.NamedThreadFactory;
import com.cyviren.compass.backup.filebackup.FileBackupManager;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backup service.
 **/
public class BackupService extends Service {

    private IBinder binder = new BackupBinder();

    private FileBackupManager backupEngine;

    /**
     * Backup types currently using the service. When the last one sends stop_service, the service
     * stops itself.
     */
    private HashSet<Integer> backupTypes;

    private ExecutorService executor;

    @Override
    public IBinder onBind(Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                dispatchAction(intent, action);
            }
            return binder;
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
            // Returning null after a failure means the bind gets no binder.
            return null;
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            backupTypes = new HashSet<>();
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (executor != null) {
                // shutdown accepts no new work but lets already queued actions finish.
                executor.shutdown();
                executor = null;
            }
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A missing type extra reads as -1 and is tracked like any other type.
            int backupType = intent.getIntExtra("extra_backup_type", -1);
            String message = "onStart " + startId + " " + action;
            if ("stop_service".equals(action)) {
                backupTypes.remove(backupType);
                if (backupTypes.size() <= 0) {
                    stopSelf();
                }
                return;
            }
            backupTypes.add(backupType);
            // Only type 3 forwards its action from a start command; other types are just recorded
            // as active.
            if (backupType == 3) {
                dispatchAction(intent, action);
            }
        } catch (Throwable t) {
            GaeaExceptionCatcher.handler(t);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind when clients bind again.
        return false;
    }

    private void dispatchAction(final Intent intent, String action) {
        if (action == null || intent == null) {
            return;
        }
        // Both are created on the first action and reused for later ones.
        if (backupEngine == null) {
            backupEngine = FileBackupManager.getInstance();
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("BackupService"));
        }
        switch (action) {
            case "start_observer":
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (backupEngine != null) {
                            backupEngine.start();
                        }
                    }
                });
                break;
            case "start_backup":
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (backupEngine != null) {
                            backupEngine.startBackup();
                        }
                    }
                });
                break;
            case "add_backup_path":
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String addBackupPath =
                                intent.getStringExtra("key_backup_path");
                        if (backupEngine != null && !TextUtils.isEmpty(addBackupPath)) {
                            backupEngine.addBackupPath(addBackupPath);
                        }
                    }
                });
                break;
            case "remove_backup_path":
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String removeBackupPath =
                                intent.getStringExtra("key_backup_path");
                        if (backupEngine != null && !TextUtils.isEmpty(removeBackupPath)) {
                            backupEngine.removeBackupPath(removeBackupPath);
                        }
                    }
                });
                break;
            case "update_observer":
                // Runs directly on the calling thread rather than on the executor, so it does not
                // wait behind queued actions.
                backupEngine.interruptScan();
                break;
            case "cancel_backup":
                if (backupEngine != null) {
                    // The pause flag is set at once on the calling thread, before the stop is
                    // queued behind any earlier actions.
                    backupEngine.setPaused(true);
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (backupEngine != null) {
                            backupEngine.stop();
                            // The service ends itself once the engine has stopped, whatever types
                            // are still recorded.
                            stopSelf();
                        }
                    }
                });
                break;
            default:
                break;
        } // end switch

    }

    public class BackupBinder extends Binder {
    }

}
