package com.cyviren.compass.localfile.model;

/** A local file or folder picked in a list, known by its full path. */
public class FileItem {

    private final String filePath;

    public FileItem(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
