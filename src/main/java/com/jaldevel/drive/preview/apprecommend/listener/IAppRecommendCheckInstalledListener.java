/*
 * Callback that receives an int id through onCheckInstalled.
 */
package com.jaldevel.drive.preview.apprecommend.listener;

public interface IAppRecommendCheckInstalledListener {
    void onCheckInstalled(int id);
}
