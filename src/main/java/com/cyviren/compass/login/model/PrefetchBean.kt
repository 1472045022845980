package com.cyviren.compass.login.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @Desc 离线包中的一个bean，表示配置文件中的外链，对应的apiUrl，最大指示，及其需要保存的文件名称
 */
class PrefetchBean(
    @SerializedName("key")
    val key:List<String>?,
    @SerializedName("apiUrl")
    val apiUrl:String?,
    @SerializedName("maxAge")
    val maxAge:Int
):Serializable
