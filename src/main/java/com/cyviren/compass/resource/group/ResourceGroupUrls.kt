package com.cyviren.compass.resource.group

import com.cyviren.compass.business.paths.AppConfig

object ResourceGroupUrls {

    /**
     * The server URL is read from AppConfig on every call, so links follow the setting.
     */
    fun shareGroupUrl(groupId: String): String = "${AppConfig.getBaseUrl()}/wap/share-resource-team?gid=$groupId"

    fun hiveDetailUrl(questionId: String): String = "${AppConfig.getBaseUrl()}/wap/hive/detail?questionId=$questionId&show_type=3"

    fun hiveTopicUrl(): String = "${AppConfig.getBaseUrl()}/wap/hive/topic?show_type=3"
}
