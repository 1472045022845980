/*
 * Holds the deferred link given to route callbacks; uri is null when none is stored.
 */
package com.cyviren.compass.shareresource.meta.applinks

import android.net.Uri
import androidx.annotation.Keep

@Keep
data class MetaDeepLinkParams(
    val uri: Uri? = null
)
