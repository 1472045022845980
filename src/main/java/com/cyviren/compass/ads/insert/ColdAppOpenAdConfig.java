/*
 * Reads the maximum wait time for the cold-start app-open ad as a long from the remote config
 * holder.
 */
package com.cyviren.compass.ads.insert;

import com.cyviren.compass.config.RemoteConfigHolder;

public final class ColdAppOpenAdConfig {
    public static final long getColdAppOpenAdWaitingMaxDuration() {
        return RemoteConfigHolder.INSTANCE.getLong("key_cold_app_open_ad_waiting_max_duration");
    }
}
