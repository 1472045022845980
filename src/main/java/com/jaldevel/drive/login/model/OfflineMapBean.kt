/*
 * Describes one offline file entry: its url, its local path read from the JSON key file, and
 * optional prefetch rules.
 */
package com.jaldevel.drive.login.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OfflineMapBean(@SerializedName("url") val url: String,
                     @SerializedName("file") val filePath: String,
                     @SerializedName("prefetch") val prefetch: List<PrefetchBean>?) :
    Serializable
