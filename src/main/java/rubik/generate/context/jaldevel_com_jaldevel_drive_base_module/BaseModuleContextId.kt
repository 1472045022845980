/*
 * Declares the base module's route context by passing RContext its URI, a version string and a
 * descriptor.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_base_module

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

/**
 * The descriptor lists, between API markers, each path of BaseModuleContext.Uris with its
 * parameter types. The one call that returns a value also lists kotlin.String. These entries
 * mirror the methods of BaseModuleRouteActions.
 */
@ModelMarker
@Keep
public class BaseModuleContextId : RContext("jaldevel://com.jaldevel.drive.base_module", "1.1.0.3", "<CTX><API>stat/key/ignore/hot/open/ad/pv||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>stat/on/request/dialog/ok/clicked||false|false|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>stat/on/result/dialog/cancel/clicked||false|false|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>stat/on/result/dialog/ok/clicked||false|false|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>stat/show/permission/request/dialog||false|false|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>stat/show/permission/result/dialog||false|false|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>stat/success/add/doze/white/list||false|false||null|null|null|false</API>|<API>stats/multi/fields/update/count||false|false|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Array<kotlin.String>?|false|false|null</QUER>|null|null|null|false</API>|||</CTX>")
