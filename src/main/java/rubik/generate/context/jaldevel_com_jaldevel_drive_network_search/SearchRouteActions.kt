/*
 * Contract the search module implements. SearchContext casts the registry's object for its URI to
 * this type, so an implementation that does not extend it leads to RContextNotFoundException.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_network_search

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

import com.lanbevo.context.RouteActions

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
@Suppress(
     "EXTENSION_SHADOWED_BY_MEMBER"
    ,"TYPE_PARAMETER_AS_REIFIED"
    ,"DEPRECATED_TYPE_PARAMETER_SYNTAX"
    ,"UnusedImport"
    ,"ReplaceGetOrSet"
    ,"NOTHING_TO_INLINE"
    ,"LocalVariableName"
    ,"USELESS_CAST"
    ,"RedundantVisibilityModifier"
)
public interface SearchRouteActions : RouteActions {

    public fun startActivityNetSearch(
        context: FragmentActivity,
        keyWord: String,
        url: String?,
        autoShowResult: Boolean
    ): Unit
}
