package com.jaldevel.drive.account.broadcast;

/**
 * 账号相关的广播内部类参数
 */
public interface BroadcastParams {

}
