/*
 * Callbacks for the start of opening a file and for its failures, reported as
 * AppRecommendHelper.OpenFileError values.
 */
package com.cyviren.compass.preview.apprecommend.listener;

import com.cyviren.compass.preview.apprecommend.AppRecommendHelper;

/**
 * 打开文件的开始与错误的监听器
 *
 */
public interface IAppRecommendOpenFileListener {

    void onOpenFileStart();

    void onOpenFileError(AppRecommendHelper.OpenFileError error);
}
