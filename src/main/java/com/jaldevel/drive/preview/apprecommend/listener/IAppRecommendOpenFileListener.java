/*
 * Callback reporting that opening a file succeeded, or which AppRecommendHelper.OpenFileError
 * occurred.
 */
package com.jaldevel.drive.preview.apprecommend.listener;

import com.jaldevel.drive.preview.apprecommend.AppRecommendHelper;

public interface IAppRecommendOpenFileListener {

    void onOpenFileSuccess();

    void onOpenFileError(AppRecommendHelper.OpenFileError openFileError);
}
