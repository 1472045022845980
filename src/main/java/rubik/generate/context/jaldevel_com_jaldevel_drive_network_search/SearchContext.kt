/*
 * Static facade for the network search module, built the same way as the login facade.
 * startActivityNetSearch looks up a SearchRouteActions implementation under URI in RouteRegistry
 * on each call and forwards its four arguments unchanged, throwing RContextNotFoundException if
 * nothing usable is registered. Toucher binds a callback to URI through TouchBinder, and Uris
 * holds the single API address.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_network_search

import androidx.annotation.Keep
import app.route.touch.TouchBinder
import androidx.fragment.app.FragmentActivity

import com.lanbevo.router.exception.RContextNotFoundException

import app.route.registry.RouteRegistry
import app.route.registry.annotation.ModelMarker

import kotlin.jvm.JvmStatic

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
public class SearchContext {

    @Keep
    @ModelMarker
    public class Toucher(action: () -> Unit) {
        /**
         * bind is called as soon as the Toucher is built; miss reuses the holder it returns.
         */
        private val holder = TouchBinder.bind(SearchContext.URI, action)
        public fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }
    @Keep
    @ModelMarker
    public companion object {

        @JvmStatic
        public fun startActivityNetSearch(
            context: FragmentActivity,
            keyWord: String,
            url: String?,
            autoShowResult: Boolean
        ): Unit {
            return SearchContext.getRubikRouteAction().startActivityNetSearch(context, keyWord, url, autoShowResult)
        }

        @JvmStatic
        public fun touch(action: () -> Unit): SearchContext.Toucher {
            return SearchContext.Toucher(action)
        }
        public const val URI: String = "jaldevel://com.jaldevel.drive.network.search"

        // Looks up the registered route actions for this context, failing if none is registered.
        private fun getRubikRouteAction(): SearchRouteActions {
            val context = RouteRegistry.createAggregatable(SearchContext.URI)
            // A registered object of some other type also fails here, since as? yields null for
            // it.
            return (context as? SearchRouteActions) ?: throw RContextNotFoundException(SearchContext.URI)
        }
    }

    @Keep
    @ModelMarker
    public object Uris {
        /**
         * Equals URI + "/start/activity/net_search", the path named in SearchContextId.
         */
        public const val START_ACTIVITY_NET_SEARCH: String = "jaldevel://com.jaldevel.drive.network.search/start/activity/net_search"
    }
}
