/*
 * Callback contract for a recycle-bin view, on top of ISimpleRecycleBinFileView: it reports the
 * results of listing and clearing the bin and asks for progress dialogs during restore and delete.
 */
package com.cyviren.compass.files.ui.cloudfile.view;

import com.cyviren.compass.ui.cloudfile.view.ISimpleRecycleBinFileView;

public interface IRecycleBinFileView extends ISimpleRecycleBinFileView {

    /**
     * 回收站信息获取完毕时回调
     *
     * @param status
     */
    void onGetFilesFinished(int status, int fileNum);

    /**
     * 清空文件完毕时回调
     *
     * @param status
     */
    void onClearBinFinished(int status);

    /**
     * 恢复文件时，显示恢复进度框
     */
    void showRestoreProgressDialog();

    /**
     * 删除文件时，显示删除进度框
     */
    void showDeleteProgressDialog();


}
