/*
 * Gives callers static entry points for the record context. Each call asks
 * RouteRegistry.createAggregatable for the object under URI, checks that it is a
 * RecordRouteActions and forwards the call to it. touch wraps a callback bound to the same URI.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_record

import androidx.annotation.Keep
import com.lanbevo.router.exception.RContextNotFoundException
import com.lanbevo.router.exception.RubikNotInitException
import app.route.registry.annotation.ModelMarker as a
import app.route.registry.RouteRegistry
import app.route.touch.TouchBinder

@a
@Keep
class RecordContext {

    @a
    @Keep
    companion object {
        const val URI = "jaldevel://com.jaldevel.drive.record"

        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun placeholder(): Unit {
            return rubikRouteAction.placeholder()
        }

        // Looked up again on every access.
        private val rubikRouteAction: RecordRouteActions
            @Throws(RContextNotFoundException::class, RubikNotInitException::class)
            get() {
                // A null result fails the is check as well, so it also throws, with the URI string
                // as the message.
                val aggregatable = RouteRegistry.createAggregatable(URI)
                return if (aggregatable is RecordRouteActions) {
                    aggregatable
                } else {
                    val message = URI
                    throw RContextNotFoundException(message)
                }
            }
    }

    @a
    @Keep
    object Uris {
        @JvmField val PLACEHOLDER = "$URI/placeholder"
    }

    @a
    @Keep
    class Toucher(action: () -> Unit) {
        private val holder = TouchBinder.bind(URI, action)

        fun miss(action: () -> Unit) = holder.miss(action)
    }

}
