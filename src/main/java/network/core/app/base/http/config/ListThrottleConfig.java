package network.core.app.base.http.config;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

/**
 * The server's setting whether the upload servers are reached over https, read from the config
 * store on each call so that a newly stored value applies at once; https unless the server stored
 * false.
 */
public final class ListThrottleConfig {
    public final boolean useHttps;

    private ListThrottleConfig(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public static ListThrottleConfig getInstance() {
        return new ListThrottleConfig(ConfigManager2.getInstance().getBoolean("upload_https_enabled", true));
    }
}
