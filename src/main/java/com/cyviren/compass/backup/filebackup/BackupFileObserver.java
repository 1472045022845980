/*
 * Watches a set of root folders and batches file changes into calls to the abstract onFilesFound.
 * Each root gets a RecursiveFileObserver whose change callback adds the path to the shared
 * pendingPaths list and wakes PendingPathThread. That thread waits five seconds for more events,
 * then hands the collected batch on. A second thread, RescanThread, periodically asks each watcher
 * whether it saw changes and has the FileScanner rescan that root. stopObserver interrupts the
 * threads that startObserver creates, so startObserver must run first; the running flag is what
 * ends both loops.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.Context;

import com.cyviren.compass.base.utils.StatusBarUtils;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract class BackupFileObserver implements ScanResultListener {

    private boolean scanning = false;
    /**
     * Volatile because both worker threads read it in their loop conditions while other threads
     * set it.
     */
    private volatile boolean running = true;
    private PendingPathThread pendingThread;
    private RescanThread scanThread;
    private Context context;
    private ArrayList<RecursiveFileObserver> watchers;
    /**
     * Shared with the watcher callbacks and guarded by its own monitor. That monitor also covers
     * the whole drain in PendingPathThread.
     */
    private ArrayList<String> pendingPaths;
    private ArrayList<String> watchedPaths;
    private FileScanner syncer;

    public BackupFileObserver(Context context) {
        this.context = context;
        syncer = new FileScanner(this, context);

        watchers = new ArrayList<RecursiveFileObserver>();
        pendingPaths = new ArrayList<String>();
        watchedPaths = new ArrayList<String>();
    }

    /**
     * The callback only records the path under the pendingPaths lock and wakes the pending thread;
     * it does no scanning itself. Duplicates are filtered, so a file touched many times within one
     * batch is reported once.
     */
    private RecursiveFileObserver createWatcher(final String path) {
        return new RecursiveFileObserver(path, 3464) {
            @Override
            public void onFileChanged(String filepath) {
                boolean bIsScanning = scanning;
                synchronized (pendingPaths) {
                    // collect each changed path only once
                    if (!pendingPaths.contains(filepath)) {
                        pendingPaths.add(filepath);
                    }
                }
                // The field is read into a local once, so the null check and the notify use the
                // same thread object even if startObserver replaces the field. The notify needs
                // that thread's monitor, which is the one PendingPathThread waits on.
                PendingPathThread waiter = pendingThread;
                if (waiter != null) {
                    synchronized (waiter) {
                        waiter.notify();
                    }
                }
            }
        };
    }

    /**
     * Example: a zero-length file is rejected but an empty directory is kept. A name with a
     * leading dot is rejected even when the file is not flagged hidden.
     */
    public static boolean isValidFile(File file) {
        if (file == null || file.isHidden() || (file.length() == 0 && !file.isDirectory())) {
            return false;
        }
        String name = file.getName();
        if (name.startsWith(".") || name.length() > 255) {
            return false;
        }
        return true;
    }

    /**
     * Ignored while disabled. The path is appended to watchedPaths without a duplicate check, and
     * the new watcher is registered under the watchers lock before it starts.
     */
    public void addPath(String path) {
        if (running) {
            watchedPaths.add(path);
            RecursiveFileObserver observer = createWatcher(path);
            synchronized (watchers) {
                watchers.add(observer);
            }
            observer.startWatching();
        }
    }

    /**
     * Interrupting only cuts RescanThread's current sleep short. While running stays true, the
     * loop goes on and polls the watchers right away.
     */
    public void stopScanThread() {
        if (scanThread != null) {
            scanThread.interrupt();
        }
    }

    public void removePath(String path) {
        synchronized (watchers) {
            // Decrementing i after a removal keeps the next element from being skipped, so every
            // watcher on that root is stopped.
            for (int i = 0; i < watchers.size(); i++) {
                RecursiveFileObserver ofile = watchers.get(i);
                if (ofile.getRootPath().equals(path)) {
                    ofile.stopWatching();
                    watchers.remove(i);
                    i--;
                }
            }
        }
    }

    public void rescanPath(String path) {
        syncer.scanPath(path);
    }

    public void rescanPaths(List<String> paths) {
        syncer.scanPaths(paths);
    }

    /**
     * Turning this off makes both worker loops exit at their next check and makes addPath a no-op.
     * Turning it back on creates no new threads; only startObserver does that.
     */
    public void setEnabled(boolean enabled) {
        running = enabled;
        if (syncer != null) {
            syncer.setScanning(enabled);
        }
    }

    public void startObserver(List<String> paths) {
        running = true;
        pendingThread = new PendingPathThread();
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.backup.filebackup.BackupFileObserver#startObserver#66");
        pendingThread.start();

        scanThread = new RescanThread();
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.backup.filebackup.BackupFileObserver#startObserver#68");
        scanThread.start();

        //启动之前先清理, 防止重复
        watchedPaths.clear();
        watchedPaths.addAll(paths);

        // The watchers list is not cleared here; stopObserver is what empties it.
        for (int i = 0; i < watchedPaths.size(); i++) {
            RecursiveFileObserver observer = createWatcher(watchedPaths.get(i));
            synchronized (watchers) {
                watchers.add(observer);
            }
            observer.startWatching();
        }

    }

    /**
     * running is cleared before the interrupts. Each thread, woken from wait or sleep, then sees
     * the flag false and leaves its loop instead of waiting again.
     */
    public void stopObserver() {
        running = false;
        pendingThread.interrupt();
        scanThread.interrupt();

        syncer.cancel();

        synchronized (watchers) {
            for (int i = 0; i < watchers.size(); i++) {
                watchers.get(i).stopWatching();
            }
            watchers.clear();
        }
    }

    private class PendingPathThread extends Thread {
        @Override
        public void run() {

            while (running) {

                try {
                    // wait until notified or interrupted
                    scanning = true;
                    // wait() must hold this thread's monitor, the same one onFileChanged notifies
                    // on. A notify that arrives before the thread reaches wait is lost, but its
                    // path stays in pendingPaths and goes out with the next batch.
                    synchronized (this) {
                        wait();
                    }
                    scanning = false;

                    // let some more fs-events pile up before processing
                    sleep(5000);

                    // lock on 'pendingPaths' to avoid race conditions if
                    // a files system event occurs during the processing
                    // of this method
                    synchronized (pendingPaths) {

                        // nothing's changed - so don't bother the caller
                        if (pendingPaths.size() <= 0) {
                            // continue inside the synchronized block releases the lock and returns
                            // to waiting.
                            continue;
                        }

                        // The batch is copied and the shared list emptied before the callback, so
                        // changes recorded afterwards start a fresh batch. onFilesFound runs while
                        // pendingPaths is still locked, so watcher callbacks block until it
                        // returns.
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.addAll(pendingPaths);
                        pendingPaths.clear();

                        // now pass the list to the user
                        onFilesFound(paths);
                        paths.clear();
                    }

                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }
    }

    private class RescanThread extends Thread {
        @Override
        public void run() {

            while (running) {

                try {
                    if (StatusBarUtils.isActive()) {
                        // wait 5 s between two scans
                        sleep(5000);
                    } else {
                        // wait 5 min between two scans
                        sleep(300000);
                    }
                    // Holding the watchers lock during the poll stops addPath, removePath and
                    // stopObserver from changing the list mid-loop. pollChanges decides which
                    // roots get a full rescan.
                    synchronized (watchers) {
                        for (int i = 0; i < watchers.size(); i++) {
                            RecursiveFileObserver ofile = watchers.get(i);
                            if (ofile.pollChanges()) {
                                syncer.scanPath(ofile.getRootPath());
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.getMessage();
                }
            }
        }
    }
}
