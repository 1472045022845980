package com.jaldevel.drive.cloudfile.io.parser;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Turns a search answer {"errno":0,"list":[...]} into the inserts that store its files as the
 * user's search results; the search job applies them after clearing the old results.
 */
public class SearchParser implements IApiResultParseable<ArrayList<ContentProviderOperation>> {

    private final String uid;

    public SearchParser(String uid, int isForceDisc) {
        this.uid = uid;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(NetResponse response) throws JSONException, RemoteException {
        CloudFile[] list = FileListParsing.readList(response).list;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (list == null) {
            return operations;
        }
        Uri uri = CloudFileContract.SearchFilesContract.getSearchUri(uid);
        for (CloudFile file : list) {
            if (file != null && file.path != null) {
                operations.add(ContentProviderOperation.newInsert(uri).withValues(CloudFileDao.toValues(file)).build());
            }
        }
        return operations;
    }
}
