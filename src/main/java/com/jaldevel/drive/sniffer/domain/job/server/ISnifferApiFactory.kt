package com.jaldevel.drive.sniffer.domain.job.server

/**
 * 定义Sniffer地址探测接口的api工厂类
 */
interface ISnifferApiFactory {

    /**
     * 构造提供商的接口
     *
     * @return 具体提供商的接口
     */
    fun createApi(clz: Class<ISnifferApi>, url: String): ISnifferApi
}
