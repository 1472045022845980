package com.jaldevel.drive.home.homecard.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 导航卡片类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class HomeCardType
