package com.cyviren.compass.transfer.task;

/**
 * Runnable that holds a DownloadTaskManager reference in taskManager.
 */
class DownloadTaskRunnable implements Runnable {

    DownloadTaskManager taskManager;

    @Override
    public void run() {
    }
}
