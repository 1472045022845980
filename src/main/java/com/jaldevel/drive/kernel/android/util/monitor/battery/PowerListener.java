package com.jaldevel.drive.kernel.android.util.monitor.battery;

/**
 * 监听手机电量状态
 */

public interface PowerListener {
    
    /**
     * 连接充电器
     */
    void onPowerConnected();
    
    /**
     * 断开充电器
     */
    void onPowerDisconnected();
}
