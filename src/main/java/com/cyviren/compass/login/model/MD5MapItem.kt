package com.cyviren.compass.login.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * @Desc 配置文件中文件名称及其经过MD5计算后的结果
 */
@Parcelize
data class MD5MapItem(
    @SerializedName("name")
    val name: String?,
    @SerializedName("md5")
    val md5: String?
) : Parcelable
