package com.torsavio.united.international.ads.adsource.reward.state

public enum class RewardState(public val flag: Int) {
    // 广告加载状态
    WAITING(0), // 初始值， 等待加载
    TO_PLAY(1), // 准备播放
    LOADING(2), // 正在加载中
    AD_LOAD_FAILED(3), // 广告加载失败
    AD_LOAD_SUCCESS(4), // 广告加载成功
    AD_TO_SHOW(5), // 广告代码请求显示
    AD_SHOW_FAILED(6), // 广告显示失败
    // ----------广告显示状态---------------
    USER_CANCEL(7), // 用户主动关闭广告
    AD_HIDDEN(8), // 广告显示消失
    // ----------结果状态---------------
    SDK_REWARD_SUCCESS(9), // 广告sdk返回奖励成功
    USER_ACCEPT_REWARD_SUCCESS(10), // 用户已收到奖励

    ;

    /**
     * Only the two failure states count; USER_CANCEL and AD_HIDDEN are not failures. The check
     * compares flags, so flags must stay unique.
     */
    public fun isFailed(): Boolean {
        return flag == AD_LOAD_FAILED.flag || flag == AD_SHOW_FAILED.flag
    }
}
