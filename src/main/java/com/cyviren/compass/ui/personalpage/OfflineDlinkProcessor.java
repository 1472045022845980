/*
 * Resolves and refreshes download links for offline share download tasks, using each task's stored
 * record in the OfflineResourcesContract transfer resource. getDlink reads server path, uk, share
 * id, fsid and type from that record, asks ShareLinkApi for the file list at that path, and stores
 * the first entry's dlink on the task and in the download table. getHeaders builds a dlink_info
 * header from the same record, falling back to the fid parsed from a fresh dlink when the record
 * has none. expire deletes the record and getServerPath reads only its server path; failures
 * surface as StopRequestException with a numeric code.
 */
package com.cyviren.compass.ui.personalpage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.sharelink.api.ShareLinkApi;
import com.cyviren.compass.sharelink.db.OfflineResourcesContract;
import com.cyviren.compass.transfer.db.DownloadCloudFilesQuery;
import com.cyviren.compass.transfer.task.DownloadTask;
import com.cyviren.compass.transfer.transmitter.IDlinkExpireTimeProcessor;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineDlinkProcessor implements IDlinkExpireTimeProcessor {

    private DownloadTask task;

    /**
     * Account uk used to build the record URI and the ShareLinkApi; getDlink and getHeaders shadow
     * it with locals holding the record's own uk column.
     */
    private String uk;

    private String shareId;

    public OfflineDlinkProcessor(DownloadTask task, String uk, String shareId) {
        this.task = task;
        this.uk = uk;
        this.shareId = shareId;
    }

    /**
     * Example: uk u, shareId s, fid 123 and product share give fid_list [123], primaryid s and
     * product share; the returned text is whatever NetParams.toString produces.
     */
    private String buildDlinkParams(String uk, String shareId, String fid, String product) {
        StringBuilder fsIdListArg = new StringBuilder();
        fsIdListArg.append('[');
        fsIdListArg.append(fid);
        fsIdListArg.append(']');

        NetParams params = new NetParams();
        params.put("uk", uk);
        params.put("primaryid", shareId);
        params.put("fid_list", fsIdListArg.toString());
        params.put("product", product);

        return params.toString();
    }

    /**
     * Calls getDlink, which also writes the new link to the task and the download table; a
     * StopRequestException yields null. The fid is the text after the last hyphen of the fid query
     * parameter, e.g. abc-42 gives 42, and with no hyphen the whole value is kept.
     */
    private String getFidFromDlink() {
        String fid = null;
        String dlink = null;
        try {
            dlink = getDlink();
        } catch (StopRequestException e) {
            String logInfo = "getFidFromDlink error:" + e.statusCode;
        }
        if (dlink != null) {
            Uri uri = Uri.parse(dlink);
            String tmpFid = uri.getQueryParameter("fid");
            if (tmpFid != null) {
                fid = tmpFid.substring(tmpFid.lastIndexOf("-") + 1);
            }
        }
        return fid;
    }

    @Override
    public String getDlink() throws StopRequestException {
        // 获取真实地址
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        Cursor cursor = null;
        int id = task.taskId;
        // Ids of zero or less skip the query, leaving the cursor null so the check below throws
        // -10016.
        if (id > 0) {
            Uri uri = OfflineResourcesContract.TransferFileResource.buildUriForTaskId(uk, task.taskId);
            cursor = resolver.query(uri, null, null, null, null);
        } else {
            MessageFormat.format("Task id: {0}."
                            + "task id 不能小于0。该任务的本地路径是{1}，服务器路径是{2}",
                    id, task.localFile.getPath(), task.remoteUrl);
        }
        String remoteSharePath = null;
        String uk = null;
        String shareId = null;
        String fid = null;
        // Type 1 is also forced whenever fsid is empty, so type 2 only takes effect when a fid is
        // present.
        int type = 1;
        try {
            // A missing or empty record stops the request; the finally block still closes the
            // cursor.
            if (null == cursor || !cursor.moveToFirst()) {
                throw new StopRequestException(-10016, "get dlink cursor null");
            }
            remoteSharePath = cursor.getString(cursor.getColumnIndex("server_path"));
            uk = cursor.getString(cursor.getColumnIndex("uk"));
            shareId = cursor.getString(cursor.getColumnIndex("share_id"));
            fid = cursor.getString(cursor.getColumnIndex("fsid"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            if (TextUtils.isEmpty(fid)) {
                type = 1;
            }
            String logInfo = "remoteSharePath = " + remoteSharePath + " uk = "
                    + uk + " shareId = " + shareId + " fid = " + fid + " type = " + type;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String dlink = null;
        try {
            // For type 2 no request is made, and the empty string then fails the check below with
            // -10019.
            if (type == 2) {
                dlink = "";
            } else {
                // The API object is built from this processor's uk and share id, while the call
                // passes the values read from the record.
                ShareLinkApi shareService = new ShareLinkApi(this.uk, this.shareId);
                List<CloudFile> result = shareService.getFileListByPath(uk, shareId, fid, remoteSharePath, "");
                if (CollectionUtils.isEmpty(result)) {
                    throw new StopRequestException(-10017, "get dlink list empty");
                }
                dlink = result.get(0).dlink;
            }
        } catch (StopRequestException e) {
            throw e;
        } catch (RemoteException e) {
            // Remote error code -7 keeps -7 as the stop code; every other remote error becomes
            // -10018.
            if (-7 == e.getErrorCode()) {
                String logInfo = "transmit handleFault handleDlinkExpireTime::getDlink"
                        + " RemoteException errorcode = " + e.getErrorCode();
                throw new StopRequestException(-7,
                        "dlink " + e.getMessage(), e);
            } else {
                String logInfo = "transmit handleFault handleDlinkExpireTime::getDlink"
                        + " RemoteException errorcode = " + e.getErrorCode();
                throw new StopRequestException(-10018, "get dlink " + e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new StopRequestException(-10018, "get dlink " + e.getMessage(), e);
        }

        if (TextUtils.isEmpty(dlink)) {
            throw new StopRequestException(-10019, "get dlink  null");
        }
        // The new link is kept on the task and persisted by task id so later attempts read it.
        task.remoteUrl = dlink;
        new DownloadCloudFilesQuery(this.uk).updateRemoteUrl(resolver, task.taskId, dlink);
        return dlink;
    }

    @Override
    public void expire() {
        Uri uri = OfflineResourcesContract.TransferFileResource.buildUriForTaskId(uk, task.taskId);
        BaseApplication.getInstance2().getContentResolver().delete(uri, null, null);
    }

    @Override
    public Map<String, String> getHeaders() throws StopRequestException {
        // Ids of zero or less stop the request before any query is made.
        if (task.taskId <= 0) {
            String logInfo = "id:" + task.taskId + " ,mFilePath:" + task.localFile.getPath()
                    + " ,mRemoteUrl:" + task.remoteUrl;
            throw new StopRequestException(-10016, "mTask.mTaskId:" + task.taskId);
        }

        // 获取服务器路径
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        Uri uri = OfflineResourcesContract.TransferFileResource.buildUriForTaskId(uk, task.taskId);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        String remoteSharePath = null;
        String uk = null;
        String shareId = null;
        String fid = null;
        int type = 1;

        Map<String, String> headers = new HashMap<>();
        try {
        // Without a record the map comes back empty instead of throwing.
        if (null != cursor && cursor.moveToFirst()) {
            remoteSharePath = cursor.getString(cursor.getColumnIndex("server_path"));
            uk = cursor.getString(cursor.getColumnIndex("uk"));
            shareId = cursor.getString(cursor.getColumnIndex("share_id"));
            fid = cursor.getString(cursor.getColumnIndex("fsid"));
            if (TextUtils.isEmpty(fid)) {
                // Recovering the fid this way runs a full getDlink, including its network call and
                // write-back.
                fid = getFidFromDlink();
            }
            type = cursor.getInt(cursor.getColumnIndex("type"));
            if (TextUtils.isEmpty(fid)) {
                type = 1;
            }
            String logInfo = "remoteSharePath = " + remoteSharePath + " uk = " + uk + " shareId = "
                    + shareId + " fid = " + fid + " type = " + type;
            String product = "";
            // Type 2 maps to album, anything else to share; a record of type 2 with no fsid and no
            // recoverable fid is sent as share with an empty fid_list, because type was reset to
            // 1.
            if (type == 2) {
                product = "album";
            } else {
                product = "share";
            }
            String dlinkInfo = buildDlinkParams(uk, shareId, fid, product);
            headers.put("dlink_info", dlinkInfo);
        }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return headers;
    }

    public String getServerPath() {
        ContentResolver resolver = BaseApplication.getInstance2().getContentResolver();
        Uri uri = OfflineResourcesContract.TransferFileResource.buildUriForTaskId(uk, task.taskId);

        // Projects only server_path, so column 0 is that value; null comes back when there is no
        // cursor, no row, or reading throws.
        Cursor cursor = resolver.query(uri, new String[] {
                "server_path"
        }, null, null, null);
        if (null == cursor) {
            return null;
        }

        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
    }
}
