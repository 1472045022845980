package com.cyviren.compass.transfer.transmitter;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.config.GlobalConfig;

public class ClientIpConfig {
    public static void saveClientIp(String clientIp) {
        // Writes and commits only for a non-empty IP that differs from the stored one, so repeated
        // calls with the same IP do not commit again.
        if (!TextUtils.isEmpty(clientIp)
                && !TextUtils.equals(GlobalConfig.getInstance().getString("client_ip"), clientIp)) {
            GlobalConfig.getInstance().putString("client_ip", clientIp);
            GlobalConfig.getInstance().commit();
        }
    }
}
