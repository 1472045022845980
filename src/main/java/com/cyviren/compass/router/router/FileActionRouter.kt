/*
 * Handles a deep link that starts a file action, picked by the link's "type" parameter: upload
 * files, photos or videos, open offline upload, or show a take-photo sheet. Each branch runs only
 * when the context is a FragmentActivity, because the actions need an activity or its fragment
 * manager. Any other context does nothing, and so does an unknown or missing type.
 */
package com.cyviren.compass.router.router

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.component.canUseTransferModeOne
import com.jaldevel.drive.component.canUseTransferModeThree
import com.jaldevel.drive.component.canUseTransferModeTwo
import com.cyviren.compass.deeplink.RouterInfo
import com.cyviren.compass.offlinedownload.ui.openOfflineUpload
import com.cyviren.compass.ui.cloudfile.TakePhotoHandlerFragment

class FileActionRouter : IRouter {
    override fun route(context: Context, routerInfo: RouterInfo) {
        val params = UrlParamsParser.parseParams(routerInfo.params)
        // A missing "type" key reads as null here, and null falls through to the else branch.
        when (params["type"]) {
            "file" -> {
                if (context is FragmentActivity) {
                    canUseTransferModeThree(context)
                }
            }

            "photo" -> {
                if (context is FragmentActivity) {
                    canUseTransferModeOne(context)
                }
            }

            "video" -> {
                if (context is FragmentActivity) {
                    canUseTransferModeTwo(context, false)
                }
            }

            "offline" -> {
                if (context is FragmentActivity) {
                    openOfflineUpload(context, "")
                }
            }

            "take_photo" -> {
                if (context is FragmentActivity) {
                    // The sheet is shown as a dialog fragment on the activity's support fragment
                    // manager, under a fixed tag.
                    TakePhotoHandlerFragment()
                        .show(context.supportFragmentManager, "TakePhotoHandlerFragment")
                }
            }

            else -> {
                // nothing
            }

        }
    }
}
