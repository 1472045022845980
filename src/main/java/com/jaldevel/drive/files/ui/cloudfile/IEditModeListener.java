package com.jaldevel.drive.files.ui.cloudfile;

/**
 * 编辑模式监听接口.
 */
public interface IEditModeListener {
    /**
     * 进入编辑模式.
     */
    void onEnterEditMode();

    /**
     * 选中文件个数变化.
     */
    void onSelectedCountChanged(int size);
}
