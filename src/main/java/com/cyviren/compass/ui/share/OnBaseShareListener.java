package com.cyviren.compass.ui.share;

/**
 * 分享后回调
 */
public interface OnBaseShareListener {
    /**
     * 返回分享结果
     *
     * @param toAppName 分享应用名字（类型）
     * @param fromWhere 分享来源
     */
    void onShareResult(String toAppName, int fromWhere);

    /**
     * 取消分享
     */
    void onShareCancelled();
}
