package com.jaldevel.drive.cloudfile.io.parser;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Stores one page of a directory listing and returns how many files it held. Besides the files,
 * a normal (not forced) refresh records the page in the refresh snapshot, from which the listing
 * job later removes the cached files that the server no longer lists.
 */
public class CloudFileListParser implements IApiResultParseable<Integer> {

    private final boolean forceRefresh;
    private final Uri filesUri;
    private final Uri refreshUri;

    public CloudFileListParser(String userId, boolean forceRefresh, Uri filesUri, Uri refreshUri) {
        this.forceRefresh = forceRefresh;
        this.filesUri = filesUri;
        this.refreshUri = refreshUri;
    }

    @Override
    public Integer parse(NetResponse response) throws JSONException, RemoteException {
        CloudFile[] list = FileListParsing.readList(response).list;
        if (list == null || list.length == 0) {
            return 0;
        }
        ArrayList<ContentValues> files = new ArrayList<>(list.length);
        ArrayList<ContentValues> snapshot = new ArrayList<>(list.length);
        for (CloudFile file : list) {
            if (file == null || file.path == null) {
                continue;
            }
            ContentValues values = CloudFileDao.toValues(file);
            files.add(values);
            ContentValues row = new ContentValues(3);
            row.put("fid", values.getAsString("fid"));
            row.put("server_path", file.path);
            row.put("parent_path", values.getAsString("parent_path"));
            snapshot.add(row);
        }
        ContentResolver resolver = BaseShellApplication.getInstance().getContentResolver();
        resolver.bulkInsert(filesUri, files.toArray(new ContentValues[0]));
        if (!forceRefresh) {
            resolver.bulkInsert(refreshUri, snapshot.toArray(new ContentValues[0]));
        }
        return list.length;
    }
}
