/*
 * Exposes one route, "placeHolder", under the URI in the companion object, and passes its optional
 * Context to UnzipInitializer.init. A router calls onRoute with a path and indexed queries. The
 * companion supplies a factory lambda, an empty event list and the URI.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_unzip

import android.content.Context
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.cyviren.compass.unzip.util.UnzipInitializer
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_unzip.UnzipRouteActions

@Keep
@ModelMarker
class UnzipAggregate : Aggregatable, UnzipRouteActions {

    // Dispatches a route path to its action, reading the arguments from the queries by index
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results) {
        // Any path other than placeHolder throws BadPathOrVersionException, and placeHolder sets
        // no result.
        when (path) {
            "placeHolder" -> {
                // The Context is read from query index 0 and may be null. A non-null value of
                // another type makes the cast throw.
                placeHolder(
                    context = queries.get(
                        0,
                        null
                    ) as Context?
                )
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    override fun placeHolder(context: Context?) {
        UnzipInitializer.init(context)
    }

    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }

    @Keep
    @ModelMarker
    companion object : com.lanbevo.context.AggregateFactory() {

        /**
         * Each call builds a new UnzipAggregate. The class has no fields, so instances are
         * interchangeable.
         */
        override val CREATOR: () -> Aggregatable = { UnzipAggregate() }

        override val EVENT_MSGS = emptyList<String>()

        /**
         * Same URI string as in UnzipAggregateId.
         */
        override val URI = "jaldevel://com.jaldevel.drive.unzip"
    }

}
