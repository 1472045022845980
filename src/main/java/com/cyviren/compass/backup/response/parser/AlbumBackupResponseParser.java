/*
 * Turns an album backup response into a Boolean and, on success, marks each local path from the
 * request as backed up. The body is read with Gson as a generic Response. Errno 0 decodes
 * pathsJson, builds one success operation per path and applies them in batches to the video or
 * photo provider chosen by backupType, then returns true. Errno 100 throws a service downgrade
 * exception, and any other errno returns false without writing local data.
 */
package com.cyviren.compass.backup.response.parser;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.jaldevel.drive.network.base.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumBackupWriter;
import com.cyviren.compass.backup.album.photo.provider.PhotoAlbumContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupContract;
import com.cyviren.compass.backup.album.video.provider.VideoAlbumBackupDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 手机相册备份结果的Parser，图片、视频都用这个。
 */
public class AlbumBackupResponseParser implements IApiResultParseable<Boolean> {
    /**
     * Passed to the video DAO and photo writer that are built only on success.
     */
    private String account;
    /**
     * Compared against the video and photo type strings; any other value writes nothing but still
     * returns true on errno 0.
     */
    private String backupType;
    /**
     * JSON array of local paths, decoded only after the server reports success.
     */
    private String pathsJson;

    public AlbumBackupResponseParser(String account, String backupType, String pathsJson) {
        this.account = account;
        this.backupType = backupType;
        this.pathsJson = pathsJson;
    }

    @Override
    public Boolean parse(NetResponse reponse) throws JSONException,
            com.jaldevel.drive.kernel.architecture.net.exception.RemoteException, IOException {
        Response newBean;
        try {
            String result = reponse.getBody();
            String responseLog = "response:" + result;
            Gson gson = new Gson();
            newBean = gson.fromJson(result, Response.class);
            if (newBean != null) {
                newBean.setRequestUrl(reponse.getRequestUrl());
            }
        } catch (IllegalArgumentException e) {
            // Gson failures are rethrown as JSONException, so malformed bodies reach callers as
            // one parse error type.
            throw new JSONException(e.getMessage());
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        }

        // A null bean, as Gson gives for an empty body, is reported as a remote failure with code
        // -1.
        if (newBean == null) {
            throw new com.jaldevel.drive.kernel.architecture.net.exception.RemoteException(-1, "result is null");
        }

        int errorCode = newBean.getErrorNo();
        if (errorCode == 0) {
            ArrayList<ContentProviderOperation> updateOperations =
                    new ArrayList<>(250);
            // 成功后发数据到本地

            VideoAlbumBackupDao videoAlbumBackupDao = new VideoAlbumBackupDao(account);
            PhotoAlbumBackupWriter photoWriter = new PhotoAlbumBackupWriter(account);
            int size = 0;
            Gson gson = new Gson();
            // A null or empty list leaves size at 0, so no operations are built.
            List<String> pathArray = gson.fromJson(pathsJson, new TypeToken<List<String>>() {
            }.getType());
            if (pathArray != null && pathArray.size() != 0) {
                size = pathArray.size();
            } else {
                size = 0;
            }

            // 视频
            if (backupType.equals("albumbackup_videos_1")) {
                for (int index = 0; index < size; index++) {
                    ContentProviderOperation operation =
                            videoAlbumBackupDao.buildInsertSuccessOperation(pathArray.get(index),
                                    false);
                    updateOperations.add(operation);
                    // 分批提交
                    if (index % 250 == 0) {
                        // Because the test is index % 250 == 0, the first flush comes at index 0
                        // with one operation, then at 250, 500 and so on; 600 paths give batches
                        // of 1, 250 and 250, and the call after the loop applies the last 99.
                        applyBatch(VideoAlbumBackupContract.AUTHORITY, updateOperations);
                    }
                }
                // Applies whatever the loop left; applyBatch returns at once on an empty list.
                applyBatch(VideoAlbumBackupContract.AUTHORITY, updateOperations);
            } else if (backupType.equals("albumbackup_photos_1")) {
                for (int index = 0; index < size; index++) {
                    ContentProviderOperation operation =
                            photoWriter.buildServerSuccessOperation(pathArray.get(index),
                                    false);
                    updateOperations.add(operation);

                    // 分批提交
                    if (index % 250 == 0) {
                        applyBatch(PhotoAlbumContract.AUTHORITY, updateOperations);
                    }
                }
                applyBatch(PhotoAlbumContract.AUTHORITY, updateOperations);
            }
            return true;
        } else if (errorCode == 100) {
            // 服务降级
            throw ServiceHelper.buildRemoteException(errorCode, "service downgrade!", newBean);
        }

        // Reached for any non-zero errno other than 100; local records stay unchanged.
        return false;
    }

    /**
     * Sends the pending operations to the given authority in one call and clears the list only
     * after success, so the caller's list can be refilled for the next batch; provider errors
     * become JSONException and leave the list as it was.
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
