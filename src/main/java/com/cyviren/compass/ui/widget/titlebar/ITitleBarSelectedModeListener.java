/*
 * Callbacks for the edit bar's right and left buttons.
 */
package com.cyviren.compass.ui.widget.titlebar;

/**
 * 标题栏选择模式监听器
 * 全选监听
 * 取消全选监听
 */
public interface ITitleBarSelectedModeListener {
    void onSelectAllClick();

    void onCancelClick();
}
