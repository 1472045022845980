/*
 * Stand-in for the outside remote-config holder of the file-list limits
 * (common.core.app.base.config.listcontrol.ListThrottleConfig), which no registry serves. With no
 * config server it keeps the local default: the number of files that one file-manager request
 * (delete, move, copy, share) may carry, the same 2000 the server reports when it refuses a request.
 */
package common.core.app.base.config.listcontrol;

public class ListThrottleConfig {
    private static final ListThrottleConfig INSTANCE = new ListThrottleConfig();

    /** Files per file-manager request; zero or less means no cap. */
    public int x = 2000;

    public static ListThrottleConfig getInstance() {
        return INSTANCE;
    }
}
