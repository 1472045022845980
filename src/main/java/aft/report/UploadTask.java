package aft.report;

/**
 * Where and when the reporter uploads: the upload url and the wait before a continued upload,
 * which doubles after each failed round (up to maxDelayMillis) and resets after a success.
 */
public class UploadTask {
    /** Why an upload round is considered. */
    public enum Step {
        DEFAULT,
        CONTINUE_UPLOAD,
        IN_HOMEPAGE,
        PAGE_IN_EVENT,
        PAGE_OUT_EVENT,
        CUSTOM_EVENT
    }

    private final String url;
    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private long delayMillis;

    public UploadTask(String url, long baseDelayMillis, long maxDelayMillis) {
        this.url = url;
        this.baseDelayMillis = Math.max(0, baseDelayMillis);
        this.maxDelayMillis = Math.max(this.baseDelayMillis, maxDelayMillis);
        this.delayMillis = this.baseDelayMillis;
    }

    public String getUrl() {
        return url;
    }

    public synchronized long getDelayMillis() {
        return delayMillis;
    }

    public synchronized void onResult(boolean success, boolean hasResponse, Exception exception) {
        if (success) {
            delayMillis = baseDelayMillis;
        } else {
            delayMillis = Math.min(maxDelayMillis, Math.max(1000L, delayMillis * 2));
        }
    }
}
