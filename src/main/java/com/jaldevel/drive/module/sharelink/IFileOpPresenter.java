package com.jaldevel.drive.module.sharelink;

import android.app.Activity;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.transfer.task.ITaskStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作相关的抽象接口
 */
public interface IFileOpPresenter {

    /**
     * 获取当前所在的目录
     *
     * @return 当前的目录的路径
     */
    String getCurrentDir();

    /**
     * 开始进行转存操作
     *
     * @param activity 所在的Activity
     * @param files 接收的需要转存的文件列表
     * @param fileOption 对文件的操作
     * @param rootDir 移动或者复制的目录
     * @param shareId 文件所在分享所对应的ID
     * @param callback 该次转存任务的回调
     */
    void transferFiles(Activity activity, List<CloudFile> files, int fileOption,
                       String rootDir, String shareId, String ownerId, ITaskStateCallback callback);

    /**
     * 重命名文件, 删除文件逻辑
     *
     * @param selectedList 用户选中的文件列表
     * @param option 文件操作里面, 重命名和删除两个操作
     */
    void processFiles(final ArrayList<CloudFile> selectedList, final int option);

    /**
     * 点击选中文件后, 处理总条目数的显示
     *
     * @param selectedList 用户选中的文件列表
     */
    void onFilesSelected(final ArrayList<CloudFile> selectedList);

    /**
     * 点击取消文件后, 处理总条目数的显示
     *
     * @param selectedList 用户选中的文件列表
     */
    void onFilesRemoved(final ArrayList<CloudFile> selectedList);

    /**
     * 设置当前分享链接的id
     *
     * @param shareId 当前分享链接的id
     */
    void setSharePath(String shareId);

    /**
     * 设置当前目录的path
     *
     * @param path 当前目录的path
     */
    void setDirPath(String path);

    /**
     * 打开文件
     *
     * @param item 需要打开的文件
     */
    void openFile(CloudFile item);
}
