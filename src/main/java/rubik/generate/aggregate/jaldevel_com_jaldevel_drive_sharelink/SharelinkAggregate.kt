/*
 * Adapts share-link features to a path router. The companion supplies a factory and URI, and each
 * route method delegates to a function in the sharelink component package. onRoute decodes a path
 * with positional queries into one of those calls. Eight paths are handled: three of them, the
 * controller, the notice observer and the notice type, store a value in results, and the rest only
 * trigger an action. An unmatched path throws BadPathOrVersionException.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_sharelink

import android.app.Activity
import android.content.Context
import android.os.Handler
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.route.registry.annotation.ModelMarker
import com.cyviren.compass.sharelink.component.getVersion
import com.cyviren.compass.sharelink.component.notifyShareLink
import com.cyviren.compass.sharelink.component.openShareEmail
import com.cyviren.compass.sharelink.component.openShareLinkEmail
import com.cyviren.compass.sharelink.component.openShareLinkList
import com.cyviren.compass.sharelink.component.shareText
import com.cyviren.compass.ui.share.IFileShareController
import com.cyviren.compass.ui.share.ShareOption
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkRouteActions

/**
 * Each route method forwards to a function in com.cyviren.compass.sharelink.component, often under a
 * different name; noticeTypeDisable, for example, calls getVersion.
 */
@Keep
@ModelMarker
public class SharelinkAggregate : Aggregatable, SharelinkRouteActions {
    @Keep
    @ModelMarker
    public companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * Each call yields a new instance, so no state is held between routes.
         */
        public override val CREATOR: (() -> Aggregatable) = { SharelinkAggregate() }

        public override val URI: String = "jaldevel://com.jaldevel.drive.sharelink"

        public override val EVENT_MSGS: List<String> = emptyList()
    }

    /**
     * The target is fully qualified because an unqualified call with these arguments would resolve
     * to this member itself and recurse.
     */
    public override fun createFileShareController(
        activity: Activity,
        shareOption: ShareOption,
        handler: Handler?,
        type: Int
    ): IFileShareController? =
        com.cyviren.compass.sharelink.component.createFileShareController(activity, shareOption,
            handler, type)

    public override fun disableShareFileNotice(context: Context, fsId: Long): Unit =
        notifyShareLink(context, fsId)

    public override fun noticeTypeDisable(): Int? = getVersion()

    /**
     * Qualified for the same reason as createFileShareController: the component function shares
     * this member's name.
     */
    public override fun observeShareFileNotice(owner: LifecycleOwner, fsId: Long):
            LiveData<Int?>? = com.cyviren.compass.sharelink.component.observeShareFileNotice(owner,
            fsId)

    public override fun shareToSystem(activity: Activity, content: String): Unit =
        shareText(activity, content)

    public override fun startActivitySharelinkList(context: Context, fsId: Long): Unit =
        openShareLinkList(context, fsId)

    /**
     * Takes no link; startShareEmailActivity is the variant that also passes a link, to
     * openShareLinkEmail.
     */
    public override fun startActivitySharelinkSendEmail(
        context: Context,
        shareLinkId: Long,
        shareLinkText: String
    ): Unit = openShareEmail(context, shareLinkId, shareLinkText)

    public override fun startShareEmailActivity(
        context: Context,
        shareLinkId: Long,
        shareLinkText: String,
        link: String
    ): Unit = openShareLinkEmail(context, shareLinkId, shareLinkText, link)

    // Arguments are read from queries by position; a returned value is stored at index 0 of results.
    public override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results): Unit {
        when {
            // Only index 2 is cast to a nullable type, so a null Handler is accepted. A null at
            // any other index makes its cast throw.
            path == "create/file_share/controller" -> {
                results.set(0, Result(this.createFileShareController(queries.get(0, null) as Activity,
                        queries.get(1, null) as ShareOption, queries.get(2, null) as Handler?, queries.get(3, null) as Int)))
            }
            // Index 1 must hold a boxed Long: a value put in as the Int 5 instead of 5L fails the
            // cast.
            path == "observe/share/file/notice" -> {
                results.set(0, Result(this.observeShareFileNotice(queries.get(0, null) as LifecycleOwner,
                        queries.get(1, null) as Long)))
            }
            path == "disable/share/file/notice" -> {
                this.disableShareFileNotice(queries.get(0, null) as Context, queries.get(1, null) as Long)
            }
            // Reads no queries. The nullable Int is wrapped in Result even when it is null.
            path == "notice/type/disable" -> {
                val __route__widget__: Int? = this.noticeTypeDisable()
                results.set(0, Result(__route__widget__))
            }
            // The fsId position is cast to Long here too, so callers must pass Long values.
            path == "start/activity/sharelink_list" -> {
                this.startActivitySharelinkList(queries.get(0, null) as Context, queries.get(1, null) as Long)
            }
            path == "start/activity/sharelink_send_email" -> {
                this.startActivitySharelinkSendEmail(queries.get(0, null) as Context,
                        queries.get(1, null) as Long, queries.get(2, null) as String)
            }
            // The Activity and the content at index 1 go to shareText, and nothing is stored in
            // results.
            path == "share/to_system" -> {
                this.shareToSystem(queries.get(0, null) as Activity, queries.get(1, null) as String)
            }
            // Four arguments are read, matching openShareLinkEmail; the send-email path above
            // reads only three.
            path == "start/share/email/activity" -> {
                this.startShareEmailActivity(queries.get(0, null) as Context,
                        queries.get(1, null) as Long, queries.get(2, null) as String, queries.get(3, null) as String)
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * Events are ignored, and the companion declares none in EVENT_MSGS.
     */
    public override fun onEvent(msg: String, queries: com.lanbevo.route.Queries): Unit {
    }
}
