package com.jaldevel.drive.transfer.transmitter;

import com.jaldevel.drive.transfer.transmitter.throwable.StopRequestException;

import java.util.Map;

/**
 * 刷新dlink 接口
 */
public interface IDlinkExpireTimeProcessor {

    /**
     * 更新当前下载dlink
     */
    void refreshDlink();

    /**
     * 获取当前dlink携带的头参数
     */
    Map<String, String> getDlinkHeaders() throws StopRequestException;

    /**
     * 获取dlink地址
     */
    String getDlink() throws StopRequestException;
}
