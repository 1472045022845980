package remote.config.cloud.file.list.model;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * The server's throttle for directory list requests, read from the config store on each call so
 * that a newly stored value applies at once. 0 (none stored) leaves the caller's own default in force.
 */
public final class ListThrottleConfig {
    /** Minimum time between two lists of the same path, in ms. */
    public final long listInterval;

    private ListThrottleConfig(long listInterval) {
        this.listInterval = listInterval;
    }

    public static ListThrottleConfig getInstance() {
        return new ListThrottleConfig(ConfigManager2.getInstance().getLong("list_interval", 0L));
    }
}
