package com.jaldevel.drive.cloudfile.io.parser;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Stores one page of the recycle bin {"errno":0,"list":[...]} and returns how many files it held.
 * The first page replaces what was stored before.
 */
public class RecycleListParser implements IApiResultParseable<Integer> {

    private final String uid;
    private final boolean firstPage;

    public RecycleListParser(String uid, boolean firstPage) {
        this.uid = uid;
        this.firstPage = firstPage;
    }

    @Override
    public Integer parse(NetResponse response) throws JSONException, RemoteException, IOException {
        CloudFile[] list = FileListParsing.readList(response).list;
        Uri uri = CloudFileContract.RecycleBinFilesContract.getRecycleBinUri(uid);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (firstPage) {
            operations.add(ContentProviderOperation.newDelete(uri).build());
        }
        int count = list == null ? 0 : list.length;
        for (int i = 0; i < count; i++) {
            CloudFile file = list[i];
            if (file == null || file.path == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("fid", String.valueOf(file.id));
            values.put("server_path", file.path);
            values.put("file_name", file.getFileName());
            values.put("isdir", file.isDir() ? 1 : 0);
            values.put("file_category", file.category);
            values.put("file_md5", file.md5);
            values.put("file_size", file.size);
            values.put("server_ctime", file.serverCTime);
            values.put("server_mtime", file.serverMTime);
            values.put("client_ctime", file.localCTime);
            values.put("client_mtime", file.localMTime);
            values.put("left_time", file.leftTime);
            if (file.thumbs != null) {
                values.put("small_thumb_url", file.thumbs.url1);
                values.put("large_thumb_url", file.thumbs.getLargeThumb());
            }
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
        if (!operations.isEmpty()) {
            try {
                BaseShellApplication.getInstance().getContentResolver().applyBatch(BaseContract.AUTHORITY, operations);
            } catch (android.os.RemoteException | OperationApplicationException e) {
                throw new IOException(e);
            }
        }
        return count;
    }
}
