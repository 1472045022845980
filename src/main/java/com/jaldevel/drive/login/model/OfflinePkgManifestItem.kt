/*
 * Groups a named offline package with its list of OfflineMapBean file entries; both values may be
 * null.
 */
package com.jaldevel.drive.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OfflinePkgManifestItem(@SerializedName("name") val name: String?,
                             @SerializedName("files") val files: List<OfflineMapBean>?) :
    Serializable
