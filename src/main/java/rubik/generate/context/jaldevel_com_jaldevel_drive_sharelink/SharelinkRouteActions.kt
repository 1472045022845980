/*
 * Declares the eight sharing operations an object must provide for SharelinkContext's getter to
 * accept it. Each facade method there has the same name and parameters.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.cyviren.compass.ui.share.IFileShareController
import com.cyviren.compass.ui.share.ShareOption
import com.lanbevo.context.RouteActions
import app.route.registry.annotation.ModelMarker as a

@a
@Keep
interface SharelinkRouteActions : RouteActions {
    /**
     * Handler is the only nullable parameter among these operations, and the returned controller
     * may be null.
     */
    fun createFileShareController(activity: Activity, shareOption: ShareOption, handler: Handler?, type: Int): IFileShareController?
    fun disableShareFileNotice(context: Context, fsId: Long): Unit
    fun noticeTypeDisable(): Int?
    fun observeShareFileNotice(owner: LifecycleOwner, fsId: Long): LiveData<Int?>?
    fun shareToSystem(activity: Activity, content: String): Unit
    fun startActivitySharelinkList(context: Context, fsId: Long): Unit
    fun startActivitySharelinkSendEmail(context: Context, shareLinkId: Long, shareLinkText: String): Unit
    fun startShareEmailActivity(context: Context, shareLinkId: Long, shareLinkText: String, link: String): Unit
}
