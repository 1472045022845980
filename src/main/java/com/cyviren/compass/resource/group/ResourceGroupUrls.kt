package com.cyviren.compass.resource.group

import com.cyviren.compass.business.paths.AppConfig

object ResourceGroupUrls {

    /**
     * The domain is read from AppConfig on every call, so links follow the current domain.
     */
    fun shareGroupUrl(groupId: String): String = "https://${AppConfig.getDomain()}/wap/share-resource-team?gid=$groupId"

    fun hiveDetailUrl(questionId: String): String = "https://${AppConfig.getDomain()}/wap/hive/detail?questionId=$questionId&show_type=3"

    fun hiveTopicUrl(): String = "https://${AppConfig.getDomain()}/wap/hive/topic?show_type=3"
}
