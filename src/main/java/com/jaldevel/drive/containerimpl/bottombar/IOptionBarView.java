package com.jaldevel.drive.containerimpl.bottombar;

import android.app.Activity;

/**
 * Option bar view UI
 */
public interface IOptionBarView {

    /**
     * 重命名操作成功
     */
    void onRenameSuccess(String oldPath, String oldName, String newName);

    /**
     * 重命名操作成功
     */
    void onRenameSuccess(int operateType);

    /**
     * 文件剪切操作完成
     */
    void onMoveFinished(int transferMode);

    /**
     * Returns the activity of this view
     */
    Activity getViewActivity();

}
