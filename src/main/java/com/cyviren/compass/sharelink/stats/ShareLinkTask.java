package com.cyviren.compass.sharelink.stats;

/**
 * One share link creation as a statistics event: {@link #start()} when the request goes out,
 * {@link #fail()} when it fails. The counters are logged through {@link ShareEventStats}.
 */
public class ShareLinkTask {
    private final ShareEventStats stats;

    public ShareLinkTask(int shareType, int shareMode, int count, int period) {
        this.stats = new ShareEventStats(count, period, shareType, shareMode);
    }

    public void start() {
        stats.reportTrigger();
    }

    public void fail() {
        stats.reportTriggerOnFail();
    }
}
