package com.cyviren.compass.cloudimage.domain

/**
 * 云图数据持久化封装层
 */
interface CloudImageRepository
