package com.cyviren.compass.account.listener;

/**
 * 登出监听器
 */
public interface LogoutListener {
    
    /**
     * 登出成功
     */
    void onSuccess();
    
    /**
     * 登出失败
     */
    void onFailure();
}
