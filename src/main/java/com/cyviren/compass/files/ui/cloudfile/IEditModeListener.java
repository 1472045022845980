package com.cyviren.compass.files.ui.cloudfile;

/**
 * Callbacks for selection count and mode changes in edit mode.
 */
public interface IEditModeListener {
    /**
     * 编辑模式下选中个数变化
     *
     * @param selectedCount 选中个数
     */
    void onSelectedCountChanged(int selectedCount);

    /**
     * 编辑模式改变
     */
    void onEditModeChanged();
}
