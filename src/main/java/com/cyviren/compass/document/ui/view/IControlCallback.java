/*
 * Declares callbacks for entering and leaving play, single clicks, and page changes.
 */
package com.cyviren.compass.document.ui.view;

/**
 * 对用户操作文档的回调
 *
 */
public interface IControlCallback {

    void onExitPlay();

    void onEnterPlay();

    void onSingleClick();

    void onPageChanged(int oldPage,int currentPage);
}
