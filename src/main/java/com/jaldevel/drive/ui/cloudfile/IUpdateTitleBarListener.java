package com.jaldevel.drive.ui.cloudfile;

/**
 * It has a single method, so it can be given as a lambda.
 */
public interface IUpdateTitleBarListener {
    /**
     * 进入/退出编辑模式后刷新titlebar样式.
     *
     * @param mode 编辑模式
     */
    void updateTitleBarMode(int mode);
}
