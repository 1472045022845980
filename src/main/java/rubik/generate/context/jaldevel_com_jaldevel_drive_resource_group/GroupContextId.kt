/*
 * Passes the resource group URI, a version string and a descriptor of the four operations to the
 * superclass.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_resource_group

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker as a
import app.route.model.RContext as e

/**
 * Each <API> block in the descriptor opens with a path matching a GroupContext.Uris suffix. It
 * then holds one <QUER> entry per parameter type in declaration order, plus an <RSUT> entry for
 * operations that return a value.
 */
@a
@Keep
class GroupContextId : e(
    "jaldevel://com.jaldevel.drive.resource.group",
    "1.1.0.2",
    "<CTX><API>get/resource/group/home/fragment||false|false|<QUER>kotlin.Int|false|false|null</QUER>|<RSUT>androidx.fragment.app.Fragment</RSUT>|null|null|true</API>|<API>get/resource/group/post/activity/intent||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>android.content.Intent?</RSUT>|null|null|true</API>|<API>open/resource/group/feed/home/page||false|false|<QUER>android.content.Context|false|false|null</QUER>|null|null|null|false</API>|<API>open/resource/group/post/page||false|false|<QUER>android.content.Context|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|||</CTX>"
)
