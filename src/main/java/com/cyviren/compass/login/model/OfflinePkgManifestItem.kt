/*
 * Serializable manifest entry: a package name and its OfflineMapBean file entries, both nullable.
 */
package com.cyviren.compass.login.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class OfflinePkgManifestItem(
    @SerializedName("name")
    val name:String?,
    @SerializedName("files")
    val files:List<OfflineMapBean>?
):Serializable
