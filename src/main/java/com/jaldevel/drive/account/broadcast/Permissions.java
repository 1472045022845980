package com.jaldevel.drive.account.broadcast;

/**
 * 账号相关的广播权限
 */
public interface Permissions {

}
