/*
 * Clears the shared image loader's caches when the account logs out and ignores login. The memory
 * cache is cleared on the calling thread; the disk cache is cleared on a new background thread
 * that is registered with the exception catcher before it starts.
 */
package com.jaldevel.drive.util.imageloader;

import android.content.Context;

import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onLogin(Context context) {
        // no need to listen to login
    }

    @Override
    protected void onLogout(Context context) {
        GlideImageLoader.getInstance().clearMemoryCache();
        // Only the disk clear runs off the calling thread. Nothing waits for this thread, so
        // onLogout returns before the disk cache is empty.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GlideImageLoader.getInstance().clearDiskCache();
            }
        });

        // Registration must come before start() so the catcher already knows this call site when
        // the thread runs.
        GaeaExceptionCatcher.handlerWildThread("com.jaldevel.drive.util.imageloader.AccountChangeListener#onLogout#31");
        thread.start();
    }
}
