package remote.config.cloud.server.app.throttle;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * The server's switch for transfer (transmit) reports, read from the config store on each call so
 * that a newly stored value applies at once. Reports are on unless the server has turned them off.
 */
public final class ListThrottleConfig {
    /** Whether transfer statistics are reported. */
    public final boolean transmitReportEnabled;

    private ListThrottleConfig(boolean transmitReportEnabled) {
        this.transmitReportEnabled = transmitReportEnabled;
    }

    public static ListThrottleConfig getInstance() {
        return new ListThrottleConfig(ConfigManager2.getInstance().getBoolean("transmit_report_enabled", true));
    }
}
