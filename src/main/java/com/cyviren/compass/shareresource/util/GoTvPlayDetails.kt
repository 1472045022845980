/*
 * Opens the detail page for a shared resource, choosing the screen by the item's from value. A
 * value of 3 goes straight to the YouTube player screen, and only when youtubeInfo is present. Any
 * other value first shows a loading dialog, preloads the dynamic player library, and opens the
 * detail video activity from the load callback. The two entry points differ in how the page is
 * started: startTvPlayDetailPage picks by API level, while startTvPlayDetailPageForResult always
 * uses the caller's request code.
 */
package com.cyviren.compass.shareresource.util

import android.app.Activity
import android.os.Build
import com.jaldevel.drive.kernel.android.ext.WeakReferenceProperty
import com.cyviren.compass.DynamicPlayerSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.R
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.ShareResourceDetailVideoActivity
import com.cyviren.compass.shareresource.ui.YoutubeVideoActivity
import com.cyviren.compass.ui.widget.LoadingDialog

/** The receiver form of [startTvPlayDetailPage] that the screens call. */
@JvmName("startTvPlayDetailPageFrom")
fun Activity.startTvPlayDetailPage(shareResourceDataItem: ShareResourceDataItem, position: Int = -1, isAutoPlay: Boolean = true) =
    startTvPlayDetailPage(this, shareResourceDataItem, position, isAutoPlay)

/**
 * position defaults to -1 and is passed both to the YouTube screen and as showDetails to the
 * detail intent; isAutoPlay reaches the intent only on this path.
 */
fun startTvPlayDetailPage(context: Activity, shareResourceDataItem: ShareResourceDataItem, position: Int = -1, isAutoPlay: Boolean = true) {
    when (shareResourceDataItem.from) {
        // YouTube resource
        3 -> {
            // When youtubeInfo is null nothing happens at all: no screen opens and no dialog
            // appears.
            shareResourceDataItem.youtubeInfo?.run {
                YoutubeVideoActivity.start2(context, origin_res_id, shareResourceDataItem, position)
            }
        }
        else -> {
            // The dialog is reached through a weak-reference delegate, so each use is null-safe;
            // if the dialog has been collected, show and dismiss are skipped.
            val weakDialog by WeakReferenceProperty {
                LoadingDialog.build(context, context.getString(R.string.loading))
            }
            // The dialog cannot be cancelled, so it stays up until the load callback fires.
            weakDialog?.setCancelable(false)
            weakDialog?.show()

            DynamicPlayerSoManager.getInstance(context).preLoadSo("javaClass",
                object : DynamicSoLoadListener {
                    // On a load failure the dialog closes and no page opens; the error is not
                    // passed on.
                    override fun onError(error: Throwable) {
                        weakDialog?.dismiss()
                    }

                    override fun onLoaded() {
                        weakDialog?.dismiss()
                        val intent = ShareResourceDetailVideoActivity.buildIntent(
                            context = context,
                            resourceId = "",
                            resource = shareResourceDataItem,
                            showDetails = position,
                            currentPdItemPosition = 0,
                            action = "",
                            transitionView = "",
                            restoreTimeStamp = 0,
                            isAutoPlay = isAutoPlay,
                        )
                        // Up to API 28 the page starts without a result; on later versions it
                        // starts with request code 1, so the calling activity's onActivityResult
                        // receives it.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            context.startActivity(intent)
                        } else {
                            context.startActivityForResult(intent, 1)
                        }
                    }
                })
        }
    }
}

fun startTvPlayDetailPageForResult(activity: Activity, shareResourceDataItem: ShareResourceDataItem, detailPosition: Int?, requestCode: Int) {
    when (shareResourceDataItem.from) {
        // YouTube resource
        3 -> {
            shareResourceDataItem.youtubeInfo?.run {
                // A null detailPosition becomes -1, matching the other entry point's default.
                YoutubeVideoActivity.start2(activity, origin_res_id, shareResourceDataItem, detailPosition ?: -1)
            }
        }
        else -> {
            val weakDialog by WeakReferenceProperty {
                LoadingDialog.build(activity, activity.getString(R.string.loading))
            }
            weakDialog?.setCancelable(false)
            weakDialog?.show()
            DynamicPlayerSoManager.getInstance(activity).preLoadSo("javaClass",
                object : DynamicSoLoadListener {
                    override fun onError(error: Throwable) {
                        weakDialog?.dismiss()
                    }

                    override fun onLoaded() {
                        weakDialog?.dismiss()
                        // This path always starts for a result with the caller's requestCode,
                        // whatever the API level. isAutoPlay is not passed, so buildIntent's own
                        // default applies.
                        activity.startActivityForResult(
                            ShareResourceDetailVideoActivity.buildIntent(
                                context = activity,
                                resourceId = "",
                                resource = shareResourceDataItem,
                                showDetails = detailPosition ?: -1,
                                currentPdItemPosition = 0,
                                action = "",
                                transitionView = "",
                                restoreTimeStamp = 0,
                            ),
                            requestCode)
                    }
                })
        }
    }
}
