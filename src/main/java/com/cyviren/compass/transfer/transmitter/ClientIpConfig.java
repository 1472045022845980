/*
 * Stores the given client IP under the "client_ip" config key and commits it, but only when the
 * value is non-empty and differs from the stored one.
 */
package com.cyviren.compass.transfer.transmitter;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

public class ClientIpConfig {
    public static void saveClientIp(String clientIp) {
        if (!TextUtils.isEmpty(clientIp)
                && !TextUtils.equals(ConfigManager2.getInstance().getString("client_ip"), clientIp)) {
            ConfigManager2.getInstance().putString("client_ip", clientIp);
            ConfigManager2.getInstance().commit();
        }
    }
}
