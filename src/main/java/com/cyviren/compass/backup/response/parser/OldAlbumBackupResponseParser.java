/*
 * Decodes the legacy album backup config response into an OldAlbumBackupConfBean and returns it
 * paired with a flag. Errno 0 writes each path in the bean as a backup success, video or photo by
 * backupType, in batches through the content resolver, and returns true. Errno 2 returns false
 * with the bean and writes nothing. Any other errno is raised as a remote exception built from the
 * bean.
 */
package com.cyviren.compass.backup.response.parser;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Pair;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;
import com.cyviren.compass.backup.network.model.OldAlbumBackupConfBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 解析旧版相册备份配置，并把返回的路径写入本地备份记录的Parser
 */
public class OldAlbumBackupResponseParser implements IApiResultParseable<Pair<Boolean, OldAlbumBackupConfBean>> {
    private String account;
    /**
     * Only the video type string selects the video provider; any other value falls to the photo
     * branch.
     */
    private String backupType;

    public OldAlbumBackupResponseParser(String account, String backupType) {
        this.account = account;
        this.backupType = backupType;
    }

    @Override
    public Pair<Boolean, OldAlbumBackupConfBean>
    parse(NetResponse response) throws JSONException,
            com.jaldevel.drive.kernel.architecture.net.exception.RemoteException, IOException {
        OldAlbumBackupConfBean newBean;
        try {
            String result = response.getBody();
            Gson gson = new Gson();
            newBean = gson.fromJson(result, OldAlbumBackupConfBean.class);
            if (newBean != null) {
                // The object returned by build() replaces the decoded bean, so errno and paths are
                // read from that returned object.
                newBean = newBean.build();
                newBean.setRequestUrl(response.getRequestUrl());
            }
            String responseLog = "response:" + result + newBean;
        } catch (JsonSyntaxException syntaxException) {
            throw new JSONException(syntaxException.getMessage());
        } catch (JsonIOException e) {
            // Gson I/O errors surface as IOException, while syntax and other parse errors become
            // JSONException.
            throw new IOException(e.getMessage());
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        } catch (IllegalArgumentException e) {
            throw new JSONException(e.getMessage());
        }

        if (newBean == null) {
            // A null bean, as from an empty body, is reported as a parse error.
            throw new JSONException("result is null");
        }

        int errorCode = newBean.getErrorNo();
        // Only 0 and 2 pass; any other code carries the bean into the thrown exception.
        if (errorCode != 0 && errorCode != 2) {
            throw ServiceHelper.buildRemoteException(errorCode, "errorno", newBean);
        }

        if (errorCode == 2) {
            // Errno 2 yields false together with the bean, and no local records are written.
            return new Pair<>(false, newBean);
        }

        List<String> paths = newBean.paths;
        // With no paths there is nothing to write, so the result is true with the bean.
        if (CollectionUtils.isEmpty(paths)) {
            return new Pair<>(true, newBean);
        }
        ArrayList<ContentProviderOperation> updateOperations = new ArrayList<>(250);

        VideoAlbumBackupDao videoAlbumBackupDao = new VideoAlbumBackupDao(account);
        PhotoAlbumBackupWriter photoWriter = new PhotoAlbumBackupWriter(account);
        int size = paths.size();
        if (backupType.equals("albumbackup_videos_1")) { // 视频
            for (int index = 0; index < size; index++) {
                ContentProviderOperation operation = videoAlbumBackupDao.buildInsertSuccessOperation(paths.get(index),
                        false);
                updateOperations.add(operation);

                // 分批提交
                if (index % 250 == 0) {
                    // Flushes at index 0, 250, 500 and so on; for 300 paths the batches hold 1 and
                    // 250 operations, and the call after the loop applies the last 49.
                    applyBatch(VideoAlbumBackupContract.AUTHORITY, updateOperations);
                }
            }
            applyBatch(VideoAlbumBackupContract.AUTHORITY, updateOperations);
        } else {
            for (int index = 0; index < size; index++) {
                ContentProviderOperation operation = photoWriter.buildServerSuccessOperation(paths.get(index),
                        false);
                updateOperations.add(operation);
                // 分批提交
                if (index % 250 == 0) {
                    applyBatch(PhotoAlbumContract.AUTHORITY, updateOperations);
                }
            }
            applyBatch(PhotoAlbumContract.AUTHORITY, updateOperations);
        }

        return new Pair<>(true, newBean);
    }

    /**
     * Applies the list to the authority in one batch, clearing it only on success so the loop can
     * keep reusing it; provider errors are rethrown as JSONException and leave the list intact.
     */
    private void applyBatch(String path, ArrayList<ContentProviderOperation> operations) throws JSONException {
        if (operations.isEmpty()) {
            return;
        }
        String batchLog = "batch size =" + operations.size();
        try {
            BaseApplication.getInstance().getContentResolver().applyBatch(path, operations);
            operations.clear();
        } catch (RemoteException e) {
            throw new JSONException(e.getMessage());
        } catch (OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
