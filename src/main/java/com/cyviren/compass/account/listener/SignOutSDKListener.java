package com.cyviren.compass.account.listener;

/**
 * 退出SDK监听器
 */
public interface SignOutSDKListener {
    
    /**
     * SDK注销成功后回调
     */
    void onSignOut();
}
