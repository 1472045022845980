/*
 * Describes the search context to RContext with its URI, a version string and a descriptor holding
 * one API block, start/activity/net_search. Its four QUER parameters match startActivityNetSearch
 * in type and order, and the block has no RSUT result.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_network_search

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
public class SearchContextId : RContext(
    "jaldevel://com.jaldevel.drive.network.search", 
    "1.1.0", 
    "<CTX><API>start/activity/net_search||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|<QUER>kotlin.Boolean|false|false|null</QUER>|null|null|null|false</API>|||</CTX>"
)
