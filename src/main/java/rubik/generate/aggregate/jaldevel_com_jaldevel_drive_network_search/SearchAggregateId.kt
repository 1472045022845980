package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_network_search

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

/**
 * The single API entry lists FragmentActivity, String, String? and Boolean. They are in the same
 * order as the parameters of startActivityNetSearch.
 */
@ModelMarker
@Keep
class SearchAggregateId : RAggregate("jaldevel://com.jaldevel.drive.network.search", "1.1.0-AUTO",
    "<CTX><API>start/activity/net_search||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|<QUER>kotlin.Boolean|false|false|null</QUER>|null|null|null|false</API>|||</CTX>")
