/*
 * Caches the device's network type name and drops it whenever the network monitor reports a
 * change, so repeated calls between changes return the stored name. The single instance passes
 * itself as listener to a new NetWorkMonitor when first built. getNetworkType and
 * onNetworkStateChanged synchronize on it, so a reset cannot interleave with a refill.
 */
package com.cyviren.compass.base.imageloader;

import com.jaldevel.drive.kernel.android.util.network.NetWorkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.cyviren.compass.BaseApplication;

public class NetworkStateTracker implements NetWorkMonitor.NetWorkChangeListener {
    private static volatile NetworkStateTracker instance = null;
    /**
     * False until the first getNetworkType call and after every network change; while true,
     * cachedNetworkType is returned as is.
     */
    private volatile boolean networkCacheValid = false;
    private String cachedNetworkType = null;

    private NetworkStateTracker() {
        registerNetworkListener();
    }

    public static NetworkStateTracker getInstance() {
        if (instance == null) {
            synchronized (NetworkStateTracker.class) {
                if (instance == null) {
                    instance = new NetworkStateTracker();
                }
            }
        }
        return instance;
    }

    private void registerNetworkListener() {
        // 注册网络监听
        new NetWorkMonitor(this, 0L, BaseApplication.getInstance2().getApplicationContext());
    }

    @Override
    public synchronized void onNetworkStateChanged(boolean isNetAvilable, boolean isWifi) {
        // 网络状态变化时，清除缓存
        networkCacheValid = false;
        cachedNetworkType = null;
    }

    /**
     * Leaves the cached type in place; only onNetworkStateChanged invalidates it.
     */
    @Override
    public void onNetworkLost() {
    }

    /**
     * A null name from NetworkUtils is cached too; recordLoadStats treats null or empty as wifi.
     */
    public synchronized String getNetworkType() {
        if (!networkCacheValid) {
            // 使用BaseApplication.getInstance2()获取Application实例
            cachedNetworkType = NetworkUtils.getNetworkTypeName(
                    BaseApplication.getInstance2().getApplicationContext()
            );
            networkCacheValid = true;
        }
        return cachedNetworkType;
    }
}
