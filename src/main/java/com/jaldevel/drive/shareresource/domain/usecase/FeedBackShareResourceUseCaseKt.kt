@file:JvmName("FeedBackShareResourceUseCaseKt")

package com.jaldevel.drive.shareresource.domain.usecase

/**
 * 自动触发
 */
const val FEEDBACK_ORIGIN_AUTO = "auto"
/**
 * 用户手动触发
 */
const val FEEDBACK_ORIGIN_MANUAL = "manual"
