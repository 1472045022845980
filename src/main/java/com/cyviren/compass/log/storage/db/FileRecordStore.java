package com.cyviren.compass.log.storage.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyviren.compass.BaseApplication;

/**
 * Remembers, for the transfer logs, which cloud file a local download (or upload) stands for:
 * a key (the task's remote url or local path) maps to the file's id. Downloads and uploads keep
 * separate records. Kept in a private preferences file so that it outlives the process like the
 * tasks do.
 */
public class FileRecordStore {

    private static final String PREFS = "transfer_file_records";
    private static final String DOWNLOAD = "d:";
    private static final String UPLOAD = "u:";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance2().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String key, boolean upload) {
        return (upload ? UPLOAD : DOWNLOAD) + key;
    }

    /** A new download task of the remote url into localPath, of the cloud file fid. */
    public void insert(String remoteUrl, String localPath, String fid) {
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        SharedPreferences.Editor editor = prefs().edit();
        if (!TextUtils.isEmpty(remoteUrl)) {
            editor.putString(key(remoteUrl, false), fid);
        }
        if (!TextUtils.isEmpty(localPath)) {
            editor.putString(key(localPath, false), fid);
        }
        editor.apply();
    }

    /** Same as insert, with the cloud path standing for the file. */
    public void record(String remoteUrl, String localPath, String serverPath) {
        insert(remoteUrl, localPath, serverPath);
    }

    /** A file opened by its cloud path, for the account accountId (uk: the owner's id). */
    public void save(String serverPath, String accountId, String uk) {
        if (TextUtils.isEmpty(serverPath)) {
            return;
        }
        prefs().edit().putString(key(serverPath, false),
                (accountId == null ? "" : accountId) + ":" + (uk == null ? "" : uk)).apply();
    }

    /** The id recorded for key, or null. */
    public String queryFid(String key, boolean upload) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return prefs().getString(key(key, upload), null);
    }

    /** Forgets the record of key. */
    public void delete(String key, boolean upload) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        prefs().edit().remove(key(key, upload)).apply();
    }
}
