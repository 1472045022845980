/*
 * Keeps only a bucket's folder, taken as the parent of its cover photo path; the count, name and
 * id arguments are discarded.
 */
package com.cyviren.compass.backup.ui;

import com.jaldevel.drive.kernel.system.util.file.PathUtils;
public class SelectedBucket {
    private String path;

    public SelectedBucket(int count, String name, String id, String path) {
        this.path = PathUtils.getParentPath(path);
    }

    public String getPath() {
        return path;
    }
}
