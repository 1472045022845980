/*
 * Defines the two feedback origin strings, manual and auto.
 */
@file:JvmName("FeedBackShareResourceUseCaseKt")

package com.cyviren.compass.shareresource.domain.usecase

const val FEEDBACK_ORIGIN_MANUAL = "manual"

const val FEEDBACK_ORIGIN_AUTO = "auto"
