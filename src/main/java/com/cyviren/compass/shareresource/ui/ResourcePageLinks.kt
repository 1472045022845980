package com.cyviren.compass.shareresource.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * Opens the resource's video detail page. The player library must already be loaded (see
 * DynamicPlayerSoManager), as startTvPlayDetailPage does before it opens the same page.
 */
fun Activity.openShareResourceDetailPage(item: ShareResourceDataItem) {
    startActivity(
        ShareResourceDetailVideoActivity.buildIntent(
            context = this,
            resourceId = "",
            resource = item,
            showDetails = -1,
            currentPdItemPosition = 0,
            action = "",
            transitionView = "",
            restoreTimeStamp = 0,
        )
    )
}

/** Opens the link in the app that handles it (the browser for a web link); nothing without one. */
fun openLink(context: Context, uri: Uri) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
