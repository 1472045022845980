package com.jaldevel.drive.home.homecard.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 第一排标签页类型
 */
@Retention(AnnotationRetention.SOURCE)
annotation class HomeToolTabTag
