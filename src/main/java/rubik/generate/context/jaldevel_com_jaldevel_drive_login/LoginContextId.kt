/*
 * Identifies the login context to the routing model by passing RContext the context URI, a version
 * string and a descriptor of its APIs; the class adds no code of its own.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_login

import androidx.annotation.Keep

import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

@Keep
@ModelMarker
@Suppress(
     "EXTENSION_SHADOWED_BY_MEMBER"
    ,"TYPE_PARAMETER_AS_REIFIED"
    ,"DEPRECATED_TYPE_PARAMETER_SYNTAX"
    ,"UnusedImport"
    ,"ReplaceGetOrSet"
    ,"NOTHING_TO_INLINE"
    ,"RedundantVisibilityModifier"
)
/**
 * The descriptor has one API block per route action, giving its path, its parameter types in QUER
 * tags and, for the three getters only, a result type in RSUT tags; the URI equals
 * LoginContext.URI and the paths match LoginContext.Uris.
 */
public class LoginContextId : RContext(
    "jaldevel://com.jaldevel.drive.login", 
    "1.1.0", 
    "<CTX><API>activity-open-qr-capture||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>fragment-open-qr-capture||false|false|<QUER>androidx.fragment.app.Fragment|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>get-qr-scan-result||false|false|<QUER>android.content.Intent|false|false|null</QUER>|<RSUT>kotlin.String?</RSUT>|null|null|true</API>|<API>get/account/uid||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>get/common/parameters||false|false|<QUER>android.content.Context|false|false|null</QUER>|<RSUT>com.jaldevel.drive.network.base.CommonParameters</RSUT>|null|null|true</API>|||</CTX>"
)
