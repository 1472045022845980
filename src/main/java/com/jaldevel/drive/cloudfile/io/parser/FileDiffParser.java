package com.jaldevel.drive.cloudfile.io.parser;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.util.Pair;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.DiffResponse;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.db.BaseContract;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;

/**
 * Applies one page of the file diff {"errno":0,"reset":false,"cursor":"c","has_more":true,
 * "entries":{"/a":{...file..., "isdelete":0}}} to the user's cached files and returns the next
 * cursor with whether more pages follow. "reset" drops the whole cache first; an entry marked
 * isdelete removes the file (and what it held).
 */
public class FileDiffParser implements IApiResultParseable<Pair<String, Boolean>> {

    private final ContentResolver resolver;
    private final String uid;

    public FileDiffParser(ContentResolver resolver, String uid) {
        this.resolver = resolver;
        this.uid = uid;
    }

    @Override
    public Pair<String, Boolean> parse(NetResponse response) throws JSONException, RemoteException, IOException {
        DiffResponse diff = FileListParsing.read(response, DiffResponse.class);
        Uri filesUri = CloudFileContract.FilesContract.getFilesUri(uid);
        CloudFileDao dao = new CloudFileDao(uid);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (diff.reset) {
            operations.add(ContentProviderOperation.newDelete(filesUri).build());
        }
        if (diff.entries != null) {
            for (Map.Entry<String, CloudFile> entry : diff.entries.entrySet()) {
                CloudFile file = entry.getValue();
                if (file == null) {
                    continue;
                }
                if (file.path == null) {
                    file.path = entry.getKey();
                }
                if (file.isDelete == 1) {
                    operations.add(dao.buildDeleteFilesOperation(Collections.singletonList(file.path)));
                } else {
                    operations.add(ContentProviderOperation.newInsert(filesUri)
                            .withValues(CloudFileDao.toValues(file)).build());
                }
            }
        }
        if (!operations.isEmpty()) {
            try {
                resolver.applyBatch(BaseContract.AUTHORITY, operations);
            } catch (android.os.RemoteException | OperationApplicationException e) {
                throw new IOException(e);
            }
        }
        return new Pair<>(diff.cursor, diff.has_more);
    }
}
