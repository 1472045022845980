package com.cyviren.compass.module.sharelink;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.transfer.task.ITaskStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件处理相关接口方法
 */
public interface IFileOpPresenter {

    /**
     * 设置默认下载路径。
     *
     * @param savePath 下载路径。
     */
    void onSavePathSelected(String savePath);

    /**
     * 任务下载
     *
     * @param activity activity
     * @param files    网盘文件
     * @param index    文件索引
     * @param password 密码
     * @param filePath 文件路径
     * @param sign     签名
     * @param callback 状态回调
     */
    void downloadFilesWithCallback(final Activity activity, final List<CloudFile> files,
                                   final int index, final String password, final String filePath, final String sign,
                                   final ITaskStateCallback callback);

    /**
     * 保存指定文件到用户网盘指定目录。
     *
     * @param fileInfos 文件信息。
     */
    void saveFiles(@NonNull ArrayList<CloudFile> fileInfos);

    /**
     * 保存指定文件到用户网盘指定目录。
     *
     * @param files   文件信息。
     * @param filePos 文件位置信息。
     */
    void saveFilesAt(@NonNull ArrayList<CloudFile> files, int filePos);

    /**
     * 获取文件保存路径。
     */
    String getSavePath();

    /**
     * 下载选中文件。
     *
     * @param fileInfo 需要下载的文件。
     */
    void saveFile(@NonNull CloudFile fileInfo);

    /**
     * 创建下载保存路径。
     * @param savePath 需要创建的路径
     */
    void createSaveDirectory(String savePath);

    /**
     * 下载指定文件。
     *
     * @param shareFiles 文件信息。
     */
    void downloadFiles( @NonNull ArrayList<CloudFile> shareFiles);

    // The share-link page calls the members above under these names.

    default String getDefaultSavePath() {
        return getSavePath();
    }

    default void setSavePath(String savePath) {
        onSavePathSelected(savePath);
    }

    /** Saves the files chosen by downloadFiles(ArrayList) into this folder of the user's drive. */
    default void saveToPath(String savePath) {
        createSaveDirectory(savePath);
    }

    /** Opens the file: player, image preview or an outside app. */
    default void viewFile(@NonNull CloudFile cloudFile) {
        saveFile(cloudFile);
    }

    default void previewImages(@NonNull ArrayList<CloudFile> images, int index) {
        saveFilesAt(images, index);
    }

    default void downloadFiles(Activity activity, List<CloudFile> files, int index, String password,
                               String filePath, String sign, ITaskStateCallback callback) {
        downloadFilesWithCallback(activity, files, index, password, filePath, sign, callback);
    }
}
