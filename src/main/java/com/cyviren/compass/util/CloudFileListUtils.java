package com.cyviren.compass.util;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list that the caller filled with CloudFiles (possibly raw-typed) into a typed list of its
 * own, so later changes to the source list don't reach it.
 */
public final class CloudFileListUtils {

    private CloudFileListUtils() {
    }

    public static List<CloudFile> toCloudFileList(List<?> files) {
        ArrayList<CloudFile> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        for (Object item : files) {
            if (item instanceof CloudFile) {
                result.add((CloudFile) item);
            }
        }
        return result;
    }
}
