/*
 * A Runnable whose run method does nothing.
 */
package com.cyviren.compass.offlinedownload.presenter;

class PollingTask implements Runnable {

    @Override
    public void run() {
    }
}
