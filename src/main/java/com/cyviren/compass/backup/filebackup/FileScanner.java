/*
 * Walks folders on a three-thread pool and reports each file that passes
 * BackupFileObserver.isValidFile and whose modification time is missing from
 * DirectoryBackupRecords or differs from the stored one. Worker threads collect paths in one
 * shared list, which is handed to the listener in batches of 100, with the rest sent once every
 * task has ended. scanPath and scanPaths block the caller until the pool finishes. mIsScanning
 * refuses a second concurrent scan and lets cancel stop the walk early.
 */
package com.cyviren.compass.backup.filebackup;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.common.scheduler.NamedThreadFactory;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.directory.provider.DirectoryBackupRecords;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class FileScanner {
    private Context context;

    private DirectoryBackupRecords directoryProvider;

    public FileScanner(ScanResultListener scanFinishedListener, Context context) {
        mListener = scanFinishedListener;
        this.context = context;

        // The records are bound to the account key read here and stay fixed for the scanner's
        // lifetime.
        String uid = Account.instance.getSecretKey();
        directoryProvider = new DirectoryBackupRecords(uid);
    }

    /**
     * Volatile because cancel clears it while pool threads check it between directories and files.
     */
    private volatile boolean mIsScanning = false;

    /**
     * The root folders of the current scan. Each one becomes a single ScanTask.
     */
    private ArrayList<String> mPendingList = new ArrayList<String>();

    /**
     * Shared by all worker threads and guarded by its own monitor inside scanDirectory.
     */
    private ArrayList<String> mFoundFileList = new ArrayList<String>();

    private ScanResultListener mListener;

    private ExecutorService executor;

    private class ScanTask implements Runnable {

        private String path;

        HashMap<String, Long> lastModifiedMap;

        public ScanTask(String path) {
            this.path = path;

            // The stored times are loaded on the calling thread before the task is queued. They
            // are keyed by absolute path and shared by the whole recursive walk under this root.
            lastModifiedMap = directoryProvider.getLocalModifiedTimes(context, path);
        }

        @Override
        public void run() {
            scanDirectory(path, lastModifiedMap);
        }
    }

    public void setScanning(boolean scanning) {
        mIsScanning = scanning;
    }

    private void clearPending() {
        mPendingList.clear();
        mFoundFileList.clear();
    }

    private void notifyListener() {
        if (mListener != null) {
            // copy found file list and clear foundFileList
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(mFoundFileList);
            mFoundFileList.clear();
            mListener.onFilesFound(list);
        }
    }

    private void scanDirectory(String path, final HashMap<String, Long> lastModifiedMap) {
        // Checked at each directory level, so a cancel also stops the recursion.
        if (TextUtils.isEmpty(path) || !mIsScanning) {
            return;
        }

        File dir = new File(path);
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                final String absolutePath = file.getAbsolutePath();
                // A stored time of 1000 with a current time of 2000 passes, and an equal time is
                // skipped. Directories go through the same test, so a directory is descended into
                // only if it passes it.
                return BackupFileObserver.isValidFile(file)
                        && (!lastModifiedMap.containsKey(absolutePath) || lastModifiedMap.get(
                        absolutePath).longValue() != file.lastModified());
            }
        });
        // listFiles returns null when the path is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!mIsScanning) {
                return;
            }
            if (file.isDirectory()) {
                scanDirectory(file.getAbsolutePath(), lastModifiedMap);
            } else if (!dir.isHidden()) {
                synchronized (mFoundFileList) {
                    mFoundFileList.add(file.toString());
                    // A full batch of 100 is sent while the lock is held, so other workers wait
                    // until the listener returns.
                    if (mFoundFileList.size() >= 100) {
                        this.notifyListener();
                    }
                }
            }
        }
    }

    private void runScan() {
        // Three fixed threads and an unbounded queue. One root folder is one task, so a
        // single-folder scan uses one thread.
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("FileScanner"));
        for (int i = 0; i < mPendingList.size(); ++i) {
            String path = mPendingList.get(i);
            executor.execute(new ScanTask(path));
        }
        // shutdown lets queued tasks run to completion, and the wait that follows is effectively
        // unbounded.
        executor.shutdown();

        try {
            executor.awaitTermination(Long.MAX_VALUE,
                    TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // On interrupt the workers are interrupted, the interrupt flag is restored, and the
            // method returns without sending the remaining found files.
            mIsScanning = false;
            executor.shutdownNow();
            Thread.currentThread().interrupt();
            return;
        } finally {
            // Cleared on every exit, so a cancel after the scan has no pool to shut down.
            executor = null;
        }
        mIsScanning = false;
        this.notifyListener();
    }

    public void scanPath(String folder) {
        // While a scan is running, this call returns at once and reports nothing.
        if (mIsScanning) {
            return;
        }

        mIsScanning = true;
        clearPending();
        mPendingList.add(folder);
        runScan();
    }

    public void scanPaths(List<String> folder) {
        if (mIsScanning) {
            return;
        }

        mIsScanning = true;
        clearPending();
        mPendingList.addAll(folder);
        runScan();
    }

    public void cancel() {
        mIsScanning = false;
        ExecutorService executor = this.executor;
        if (executor != null) {
            // shutdownNow interrupts the pool threads, and the cleared flag makes them stop at
            // their next check.
            executor.shutdownNow();
        }
    }
}
