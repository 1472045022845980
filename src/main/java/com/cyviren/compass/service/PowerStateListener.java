/*
 * Listens for the device being plugged in or unplugged. Both events fire the system_update
 * trigger. Unplugging also starts photo and video backup when enabled, unless the
 * backup_stop_by_hand key is set. The listener is registered with BatteryMonitor under this
 * class's name, which is why removeListener needs no instance.
 */
package com.cyviren.compass.service;

import com.jaldevel.drive.kernel.android.util.monitor.battery.BatteryMonitor;
import com.jaldevel.drive.kernel.android.util.monitor.battery.PowerListener;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.base.EventTrigger;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;

/**
 * 设备充电状态监听
 */
public class PowerStateListener implements PowerListener {
    public static void addListener(PowerStateListener listener) {
        BatteryMonitor.addListener(PowerStateListener.class.toString(), listener);
    }

    public static void removeListener() {
        BatteryMonitor.removeListener(PowerStateListener.class.toString());
    }

    @Override
    public void onPowerConnected() {
        // Connecting power only fires the trigger; backup is started on disconnect, not here.
        EventTrigger.trigger("system_update");
    }

    @Override
    public void onPowerDisconnected() {//当手动停止防止扰碟了时候, 就不会去打开防止扰碟功能了
        if (!ConfigManager3.getInstance().containsKey("backup_stop_by_hand")) {
            new PhotoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
            new VideoBackupManager(BaseApplication.getInstance2()).startIfEnabled();
        }
        EventTrigger.trigger("system_update");
    }
}
