package aft.model;

/**
 * An app that an ad downloaded as an APK file and that the install promotion offers to install:
 * its package, its label and the file.
 */
public class DownloadTask {

    private final String packageName;
    private final String appName;
    private final String filePath;

    public DownloadTask(String packageName, String appName, String filePath) {
        this.packageName = packageName;
        this.appName = appName;
        this.filePath = filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getFilePath() {
        return filePath;
    }
}
