/*
 * Contract for handling an expiring download link: expire it on pause, supply a fresh one, and
 * supply request headers; getting the link or the headers may throw StopRequestException.
 */
package com.cyviren.compass.transfer.transmitter;

import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import java.util.Map;

public interface IDlinkExpireTimeProcessor {

    /**
     * 任务暂停时的过期处理
     */
    void expire();

    /**
     * 获取一个新的dlink作为下载地址
     */
    String getDlink() throws StopRequestException;

    /**
     * 获取http请求需要的头部信息
     * @throws StopRequestException
     */
    Map<String, String> getHeaders() throws StopRequestException;
}
