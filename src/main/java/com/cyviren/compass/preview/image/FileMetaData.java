/*
 * Plain holder for a local file path that always reports itself available, without checking
 * whether the file exists.
 */
package com.cyviren.compass.preview.image;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * pure file schema
 */
public class FileMetaData implements IMetaData {

    private String path;

    public FileMetaData() {
    }

    public FileMetaData(@NonNull File file) {
        path = file.getAbsolutePath();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return this.path;
    }
}
