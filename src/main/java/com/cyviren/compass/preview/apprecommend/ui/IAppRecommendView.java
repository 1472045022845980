/*
 * Callbacks a recommendation view receives when opening a file finishes or fails;
 * AppRecommendDialog implements them.
 */
package com.cyviren.compass.preview.apprecommend.ui;

import com.cyviren.compass.preview.apprecommend.AppRecommendHelper;
import com.cyviren.compass.ui.view.IBaseView;

public interface IAppRecommendView extends IBaseView {

    void onOpenFileFinish(String pkgName, String className, String extension);

    void onOpenFileError(AppRecommendHelper.OpenFileError error);
}
