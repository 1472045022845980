/*
 * Exposes the unzip module's single placeHolder route to other callers. Each call looks up the
 * UnzipRouteActions implementation registered under URI in RouteRegistry and forwards the call to
 * it. Toucher ties callbacks to the same URI through TouchBinder, and Uris builds full route
 * strings by appending a path to URI.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_unzip

import android.content.Context
import app.route.touch.TouchBinder
import androidx.annotation.Keep
import app.route.registry.RouteRegistry
import com.lanbevo.router.exception.RContextNotFoundException
import com.lanbevo.router.exception.RubikNotInitException
import app.route.registry.annotation.ModelMarker

/**
 * 解压缩工具集
 */
@Keep
@ModelMarker
class UnzipContext {
    @Keep
    @ModelMarker
    companion object {

        const val URI = "jaldevel://com.jaldevel.drive.unzip"

        /**
         * The implementation is looked up again on every call. A null result, or an object that is
         * not UnzipRouteActions, both end in RContextNotFoundException carrying URI.
         */
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        private fun getRubikRouteAction(): UnzipRouteActions = (
                RouteRegistry.createAggregatable(URI)
                        as? UnzipRouteActions
                        ?: throw RContextNotFoundException(URI)
                )

        /**
         * 占位用
         */
        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun placeHolder(context: Context?) {
            getRubikRouteAction().placeHolder(context)
        }


        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }
    }

    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {
        /**
         * TouchBinder.bind runs once, when the Toucher is constructed.
         */
        private val holder = TouchBinder.bind(URI, action)
        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }

    @Keep
    @ModelMarker
    object Uris {
        /**
         * 占位用
         */
        const val PLACE_HOLDER = "$URI/placeHolder"

    }
}
