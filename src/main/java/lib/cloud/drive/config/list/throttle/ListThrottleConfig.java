package lib.cloud.drive.config.list.throttle;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * The server's throttle for diff requests, read from the config store on each call so that a newly
 * stored value applies at once. 0 (none stored) leaves the caller's own default in force.
 */
public final class ListThrottleConfig {
    /** Minimum time between two diff requests, in ms. */
    public final long diffInterval;

    private ListThrottleConfig(long diffInterval) {
        this.diffInterval = diffInterval;
    }

    public static ListThrottleConfig getInstance() {
        return new ListThrottleConfig(ConfigManager2.getInstance().getLong("diff_interval", 0L));
    }
}
