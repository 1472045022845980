package lib.common.app.base.config.throttle;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * The server's list settings that thumbnail urls read: whether they go over https. Read from the
 * config store on each call so that a newly stored value applies at once; https unless the server
 * stored false.
 */
public final class ListThrottleConfig {
    public final boolean httpsEnabled;

    private ListThrottleConfig(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public static ListThrottleConfig getInstance() {
        return new ListThrottleConfig(ConfigManager2.getInstance().getBoolean("list_https_enabled", true));
    }
}
