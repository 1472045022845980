/*
 * Binds the network-search route to SearchLauncher. startActivityNetSearch passes its four
 * arguments unchanged to SearchLauncher.startSearch. onRoute has a single named branch, and the
 * companion AggregateFactory provides the URI, an empty event list and a creator for new
 * instances.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_network_search

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import app.search.launch.SearchLauncher
import app.route.registry.annotation.ModelMarker
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchRouteActions

@ModelMarker
@Keep
class SearchAggregate : Aggregatable, SearchRouteActions {
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }

    // Maps a route path to its action; unknown paths are rejected.
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries,
            results: Results) {
        // Only start/activity/net_search is recognised, and any other path throws
        // BadPathOrVersionException carrying that path.
        when (path) {
            "start/activity/net_search" -> {
                queries.get(0, null)
                throw NullPointerException()
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * url may be null and is forwarded without a check.
     */
    override fun startActivityNetSearch(context: FragmentActivity, keyWord: String,
            url: String?, autoShowResult: Boolean) {
        SearchLauncher.startSearch(context, keyWord, url, autoShowResult)
    }

    @ModelMarker
    @Keep
    companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * This must stay the same string as the URI in SearchAggregateId.
         */
        override val URI: String = "jaldevel://com.jaldevel.drive.network.search"

        override val EVENT_MSGS: List<String> = listOf<String>()

        override val CREATOR: () -> Aggregatable = { -> SearchAggregate() }
    }
}
