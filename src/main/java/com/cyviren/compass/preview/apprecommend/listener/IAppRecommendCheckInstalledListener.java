package com.cyviren.compass.preview.apprecommend.listener;

/**
 * 查询应用安装状态监听器
 *
 */
public interface IAppRecommendCheckInstalledListener {

    /**
     * 查询应用安装状态结束
     *
     * @param status 应用状态
     */
    void onCheckInstalled(int status);

}
