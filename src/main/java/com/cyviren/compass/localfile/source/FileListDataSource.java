package com.cyviren.compass.localfile.source;

import android.content.Context;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.kernel.system.storage.device.DeviceStorageManager;
import com.cyviren.compass.localfile.model.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a local folder for the folder picker as rows of _id, FILE_PATH, FILE_NAME and IS_DIR (1 for
 * a folder): "/" lists the storage volumes, any other path its visible sub-folders by name.
 */
public class FileListDataSource {

    public static final String[] COLUMNS = {"_id", "FILE_PATH", "FILE_NAME", "IS_DIR"};
    private static final String ROOT = "/";

    public Pair<MatrixCursor, LocalFileInfo> query(Context context, String path) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (TextUtils.isEmpty(path) || ROOT.equals(path)) {
            DeviceStorageManager storage = DeviceStorageManager.getInstance(context);
            List<String> roots = new ArrayList<>();
            if (storage.hasSdcard()) {
                roots.add(storage.getDefaultSdcardPath());
            }
            if (storage.hasSecondSdcard()) {
                roots.add(storage.getSecondSdcardPath());
            }
            for (String root : roots) {
                cursor.addRow(new Object[]{cursor.getCount(), root, new File(root).getName(), 1});
            }
            return new Pair<>(cursor, new LocalFileInfo(ROOT));
        }
        File dir = new File(path);
        File[] children = dir.listFiles(file -> file.isDirectory() && !file.isHidden());
        if (children == null) {
            return new Pair<>(cursor, new LocalFileInfo(path));
        }
        Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        for (File child : children) {
            cursor.addRow(new Object[]{cursor.getCount(), child.getAbsolutePath(), child.getName(), 1});
        }
        return new Pair<>(cursor, new LocalFileInfo(dir.getAbsolutePath()));
    }
}
