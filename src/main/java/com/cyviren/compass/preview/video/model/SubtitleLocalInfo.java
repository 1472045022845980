/*
 * Adds a local file path and an MD5 string to the subtitle record; the inherited parceling writes
 * neither.
 */
package com.cyviren.compass.preview.video.model;

public class SubtitleLocalInfo extends SubtitleInfo {
    private static final String TAG = "SubtitleLocalInfo";

    /**
     * Hides the public md5 field of SubtitleInfo.
     */
    private String md5;

    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

}
