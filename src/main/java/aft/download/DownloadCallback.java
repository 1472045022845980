package aft.download;

/** Told when an ad's material download ends. */
public interface DownloadCallback {
    void onCompleted(long startTime);

    void onFailed();
}
