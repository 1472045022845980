/*
 * Forwards sharing-related calls from static entry points to the object RouteRegistry yields for
 * the sharelink URI, provided it implements SharelinkRouteActions. Each of the eight facade
 * methods reads rubikRouteAction once per call and returns the implementation's result as is. As a
 * result, nullable controllers, notice types and LiveData can reach the caller as null. Uris holds
 * the matching addresses, and Toucher ties a callback to the same URI.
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
import com.lanbevo.router.exception.RContextNotFoundException
import app.route.registry.annotation.ModelMarker as a
import app.route.registry.RouteRegistry
import app.route.touch.TouchBinder

@a
@Keep
class SharelinkContext {

    @a
    @Keep
    companion object {
        const val URI = "jaldevel://com.jaldevel.drive.sharelink"

        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }

        @JvmStatic
        fun createFileShareController(activity: Activity, shareOption: ShareOption, handler: Handler?, type: Int): IFileShareController? {
            return rubikRouteAction.createFileShareController(activity, shareOption, handler, type)
        }

        @JvmStatic
        fun disableShareFileNotice(context: Context, fsId: Long): Unit {
            return rubikRouteAction.disableShareFileNotice(context, fsId)
        }

        @JvmStatic
        fun noticeTypeDisable(): Int? {
            return rubikRouteAction.noticeTypeDisable()
        }

        @JvmStatic
        fun observeShareFileNotice(owner: LifecycleOwner, fsId: Long): LiveData<Int?>? {
            return rubikRouteAction.observeShareFileNotice(owner, fsId)
        }

        @JvmStatic
        fun shareToSystem(activity: Activity, content: String): Unit {
            return rubikRouteAction.shareToSystem(activity, content)
        }

        @JvmStatic
        fun startActivitySharelinkList(context: Context, fsId: Long): Unit {
            return rubikRouteAction.startActivitySharelinkList(context, fsId)
        }

        @JvmStatic
        fun startActivitySharelinkSendEmail(context: Context, shareLinkId: Long, shareLinkText: String): Unit {
            return rubikRouteAction.startActivitySharelinkSendEmail(context, shareLinkId, shareLinkText)
        }

        /**
         * Takes the same id and text as the method above, plus a link string.
         */
        @JvmStatic
        fun startShareEmailActivity(context: Context, shareLinkId: Long, shareLinkText: String, link: String): Unit {
            return rubikRouteAction.startShareEmailActivity(context, shareLinkId, shareLinkText, link)
        }

        // Looked up again on every access.
        private val rubikRouteAction: SharelinkRouteActions
            get() {
                // This class declares no @Throws. Java callers are therefore not required to catch
                // the RContextNotFoundException this getter throws when the result is null or not
                // a SharelinkRouteActions.
                val aggregatable = RouteRegistry.createAggregatable(URI)
                return if (aggregatable is SharelinkRouteActions) {
                    aggregatable
                } else {
                    val message = URI
                    throw RContextNotFoundException(message)
                }
            }
    }

    @a
    @Keep
    object Uris {
        @JvmField val CREATE_FILE_SHARE_CONTROLLER = "$URI/create/file_share/controller"
        @JvmField val DISABLE_SHARE_FILE_NOTICE = "$URI/disable/share/file/notice"
        @JvmField val NOTICE_TYPE_DISABLE = "$URI/notice/type/disable"
        @JvmField val OBSERVE_SHARE_FILE_NOTICE = "$URI/observe/share/file/notice"
        @JvmField val SHARE_TO_SYSTEM = "$URI/share/to_system"
        @JvmField val START_ACTIVITY_SHARELINK_LIST = "$URI/start/activity/sharelink_list"
        @JvmField val START_ACTIVITY_SHARELINK_SEND_EMAIL = "$URI/start/activity/sharelink_send_email"
        @JvmField val START_SHARE_EMAIL_ACTIVITY = "$URI/start/share/email/activity"
    }

    @a
    @Keep
    class Toucher(action: () -> Unit) {
        /**
         * bind runs during construction with the class URI, and miss hands its action to that same
         * holder.
         */
        private val holder = TouchBinder.bind(URI, action)

        fun miss(action: () -> Unit) = holder.miss(action)
    }

}
