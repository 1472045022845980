package com.cyviren.compass.ads.model

/**
 * 打开应用来源
 */
interface OpenAppFrom
