package com.cyviren.compass.login.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 这是配置文件中的一个bean，用于表示配置文件中url，prefetch之间的对应关系即一个url对应的多个文件
 */
class OfflineMapBean(
    @SerializedName("url")
    val url:String,
    @SerializedName("file")
    val filePath:String,
    @SerializedName("prefetch")
    val prefetch: List<PrefetchBean>?
):Serializable
