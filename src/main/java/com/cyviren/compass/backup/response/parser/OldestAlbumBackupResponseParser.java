/*
 * Reads an older album backup response as a raw JSONObject and, on success, records listed local
 * files as backed up. Each entry of the parsed bean's localArray is walked from last to first,
 * split into segments and routed to the photo or video provider by file type. Both pending lists
 * are flushed together at checkpoints and once more at the end. Errno 2 returns false and other
 * non-zero codes throw, both before anything is written.
 */
package com.cyviren.compass.backup.response.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.backup.network.model.OldestAlbumBackupConfBean;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 OldestAlbumBackupConfBean，把其中的图片、视频路径写入本地备份记录的Parser
 */
public class OldestAlbumBackupResponseParser implements IApiResultParseable<Boolean> {
    private String account;

    public OldestAlbumBackupResponseParser(String account) {
        this.account = account;
    }

    @Override
    public Boolean parse(NetResponse response) throws JSONException,
            com.jaldevel.drive.kernel.architecture.net.exception.RemoteException, IOException {
        String result;
        try {
            result = response.getBody();
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }
        String responseLog = "response:" + result;
        // 把结果放到ContentProvider内
        JSONObject replyJson = new JSONObject(result);
        // optInt gives 0 when errno is missing or not numeric, so such a body is handled as a
        // success.
        int errorCode = replyJson.optInt("errno");
        if (errorCode != 0 && errorCode != 2) {
            throw new com.jaldevel.drive.kernel.architecture.net.exception.RemoteException(errorCode, "errorno");
        }

        if (errorCode == 2) {
            return false;
        }

        OldestAlbumBackupConfBean oldest = new OldestAlbumBackupConfBean().parse(replyJson);
        // A null bean leaves nothing to record, and the result is still true.
        if (oldest == null) {
            return true;
        }

        ArrayList<ContentProviderOperation> photoUpdateOperations =
                new ArrayList<>(250);
        ArrayList<ContentProviderOperation> videoUpdateOperations =
                new ArrayList<>(250);
        VideoAlbumBackupDao videoAlbumBackupDao = new VideoAlbumBackupDao(account);
        int count = oldest.localArray.size();
        if (count == 0) {
            return true;
        }

        PhotoAlbumBackupWriter photoAlbumBackupWriter = new PhotoAlbumBackupWriter(account);
        // 逆序进行添加
        for (int i = count - 1; i >= 0; i--) {
            String fileInfo = oldest.localArray.get(i);
            String[] info = null;
            if (!TextUtils.isEmpty(fileInfo)) {
                // Entries are split on a double comma: the first segment is the path and the third
                // a flag. Entries that are empty or have fewer than three segments add no
                // operation.
                info = fileInfo.split(",,");
            }
            if (info != null && info.length >= 3) {
                String filePath = info[0];
                try {
                    // A third segment that is not an integer drops the entry through the catch
                    // below.
                    int backuped = Integer.parseInt(info[2]);
                    if (backuped == 1) {
                        // 第三段为1时跳过
                        continue;
                    }
                    // Paths that FileType rates as neither image nor video produce no operation.
                    if (FileType.isImage(info[0])) {
                        photoUpdateOperations.add(
                                photoAlbumBackupWriter.buildServerSuccessOperation(info[0], false));
                    } else if (FileType.isVideo(info[0])) {
                        videoUpdateOperations.add(
                                videoAlbumBackupDao.buildInsertSuccessOperation(info[0], false));
                    }
                } catch (NumberFormatException e) {
                    // Both continue statements also skip the checkpoint below for this index, so
                    // pending operations wait for the next checkpoint or the final flush.
                    continue;
                }
            }

            // 分批提交
            if (i % 250 == 0) {
                // Since i counts down, checkpoints fall on multiples of 250; with 600 entries they
                // hit at 500, 250 and 0, covering 100, 250 and 250 entries, and the calls after
                // the loop then find empty lists unless index 0 was skipped.
                applyBatch(PhotoAlbumContract.AUTHORITY, photoUpdateOperations);
                applyBatch(VideoAlbumBackupContract.AUTHORITY, videoUpdateOperations);
            }
        }
        applyBatch(PhotoAlbumContract.AUTHORITY, photoUpdateOperations);
        applyBatch(VideoAlbumBackupContract.AUTHORITY, videoUpdateOperations);

        return true;
    }

    /**
     * Skips empty lists, otherwise applies the list and clears it; provider errors become
     * JSONException and keep the list.
     */
    private void applyBatch(String path, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (operations.isEmpty()) {
            return;
        }

        String batchLog = "batch size =" + operations.size();

        try {
            Context context = BaseApplication.getInstance().getBaseContext();
            context.getContentResolver().applyBatch(path, operations);
            operations.clear();
        } catch (RemoteException e) {
            throw new JSONException(e.getMessage());
        } catch (OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
