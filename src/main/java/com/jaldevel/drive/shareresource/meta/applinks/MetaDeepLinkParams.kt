/*
 * Holds an optional deep-link Uri, which is null when none is given.
 */
package com.jaldevel.drive.shareresource.meta.applinks

import android.net.Uri

data class MetaDeepLinkParams(val uri: Uri? = null)
