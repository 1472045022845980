package com.jaldevel.drive.sniffer.model

/**
 * 解析网络资源的 类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SnifferUrlType
