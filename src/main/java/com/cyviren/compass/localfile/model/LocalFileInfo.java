package com.cyviren.compass.localfile.model;

/** The local folder whose listing a loader produced. */
public class LocalFileInfo {

    private final String filePath;

    public LocalFileInfo(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
