/*
 * Describes the membership context to the route framework: the URI, a version and a descriptor of
 * its four APIs.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_vip

import androidx.annotation.Keep
import app.route.model.RContext
import app.route.registry.annotation.ModelMarker

/**
 * The URI literal repeats VipContext.URI, and each API path repeats a VipContext.Uris suffix, so
 * renaming a route means changing both. Each <API> block lists its parameter types in <QUER>
 * entries and its result type in <RSUT>.
 */
@Keep
@ModelMarker
class VipContextId : RContext(
    "jaldevel://com.jaldevel.drive.vip",
    "1.1.0",
    "<CTX><API>hot_open_ad/ignore_next_one||false|false|<QUER>kotlin.Boolean|false|false|null</QUER>|null|null|null|false</API>|<API>is_vip||false|false||<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|<API>observe/mine/vip_time_sub_title_and_btn_str||false|false|<QUER>androidx.fragment.app.Fragment|false|false|null</QUER>|<QUER>kotlin.Function1<kotlin.Pair<kotlin.String, kotlin.String>, kotlin.Unit>|false|false|null</QUER>|null|null|null|false</API>|<API>show/custom/toast||false|false|<QUER>android.app.Activity?|false|false|null</QUER>|<QUER>kotlin.CharSequence?|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<QUER>android.view.View?|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|<RSUT>android.widget.PopupWindow?</RSUT>|null|android.widget.PopupWindow|true</API>|||</CTX>"
)
