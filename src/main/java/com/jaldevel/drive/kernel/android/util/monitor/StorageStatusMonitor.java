/*
 * Broadcast receiver that registers itself for media mount and unmount broadcasts when
 * constructed. It passes on only the events whose path equals the default or secondary storage
 * path. On a mount it reloads the DeviceStorage snapshot before comparing, so a newly inserted
 * card can match; on an unmount it compares against the last loaded paths.
 */
package com.jaldevel.drive.kernel.android.util.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jaldevel.drive.kernel.system.storage.device.DeviceStorage;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

/**
 * 监控存储器状态改变（外置SD卡插入/拔出）
 */

public class StorageStatusMonitor extends BroadcastReceiver {
    
    private StateChangeListener listener;
    private DeviceStorage storageHelper;
    
    public StorageStatusMonitor(Context context, StateChangeListener listener) {
        storageHelper = DeviceStorage.getInstance(context);
        this.listener = listener;
        register(context);
    }
    
    private void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry the mount point as a file URI; a filter without a matching data
        // scheme would not receive them.
        intentFilter.addDataScheme("file");
        context.registerReceiver(this, intentFilter);
    }
    
    /**
     * Must pair with the constructor's registration on the same context, and a second call makes
     * the platform throw. Nulling the listener means onReceive skips any later delivery.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
        listener = null;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String info = "intent.getAction()= " + intent.getAction();
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    storageHelper = DeviceStorage.reload(context);
                }
                if (intent.getData().getPath().equals(storageHelper.getDefaultStoragePath())
                        || intent.getData().getPath().equals(storageHelper.getSecondaryStoragePath())) {
                    if (listener != null) {
                        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                            listener.onMounted();
                        } else {
                            listener.onUnmounted();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
        
    }
    
    public interface StateChangeListener {
        void onMounted();
        
        void onUnmounted();
    }
}
