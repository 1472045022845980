package com.jaldevel.drive.cloudfile.io.parser;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.GetCategoryFileListResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Stores one page of a category listing {"errno":0,"info":[...]} among the user's cached files
 * and returns how many files it held.
 */
public class CategoryListParser implements IApiResultParseable<Integer> {

    private final ContentResolver resolver;
    private final String uid;

    public CategoryListParser(ContentResolver resolver, String uid) {
        this.resolver = resolver;
        this.uid = uid;
    }

    @Override
    public Integer parse(NetResponse response) throws JSONException, RemoteException {
        CloudFile[] info = FileListParsing.read(response, GetCategoryFileListResponse.class).info;
        if (info == null || info.length == 0) {
            return 0;
        }
        ArrayList<ContentValues> rows = new ArrayList<>(info.length);
        for (CloudFile file : info) {
            if (file != null && file.path != null) {
                rows.add(CloudFileDao.toValues(file));
            }
        }
        resolver.bulkInsert(CloudFileContract.FilesContract.getFilesUri(uid), rows.toArray(new ContentValues[0]));
        return info.length;
    }
}
