/*
 * Passes the sharelink URI, a version string and a descriptor of the eight operations to the
 * superclass. The descriptor's paths are the same strings as the suffixes in
 * SharelinkContext.Uris.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker as a
import app.route.model.RContext as e

/**
 * In the descriptor, each <API> block opens with the operation path, followed by one <QUER> per
 * parameter in declaration order. For example, create/file_share/controller lists
 * android.os.Handler? for its nullable handler. Operations that return a value then carry an
 * <RSUT> with the return type. notice/type/disable has no <QUER> because it takes no arguments,
 * and operations returning Unit, such as share/to_system, show null where <RSUT> would be.
 */
@a
@Keep
class SharelinkContextId : e(
    "jaldevel://com.jaldevel.drive.sharelink",
    "1.1.0.1-dev1",
    "<CTX><API>create/file_share/controller||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>com.cyviren.compass.ui.share.ShareOption|false|false|null</QUER>|<QUER>android.os.Handler?|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|<RSUT>com.cyviren.compass.ui.share.IFileShareController</RSUT>|null|null|true</API>|<API>disable/share/file/notice||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|null|null|null|false</API>|<API>notice/type/disable||false|false||<RSUT>kotlin.Int</RSUT>|null|null|true</API>|<API>observe/share/file/notice||false|false|<QUER>androidx.lifecycle.LifecycleOwner|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<RSUT>androidx.lifecycle.LiveData<kotlin.Int?></RSUT>|null|null|true</API>|<API>share/to_system||false|false|<QUER>android.app.Activity|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|null|null|null|false</API>|<API>start/activity/sharelink_list||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|null|null|null|false</API>|<API>start/activity/sharelink_send_email||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|null|null|null|false</API>|<API>start/share/email/activity||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|null|null|null|false</API>|||</CTX>"
)
