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
    default void onSelectedCountChanged(int selectedCount) {
        onEditModeEnter(selectedCount);
    }

    /**
     * 编辑模式改变
     */
    default void onEditModeChanged() {
        onEditModeExit();
    }

    /** The list entered edit mode (the file fragments report it with the selected position). */
    void onEditModeEnter(int count);

    /** The list left edit mode. */
    void onEditModeExit();
}
