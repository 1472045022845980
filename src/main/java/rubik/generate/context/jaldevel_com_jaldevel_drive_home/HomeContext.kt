/*
 * Gives callers static entry points to bookmark operations whose implementation is looked up at
 * run time through RouteRegistry by the context URI. Each companion method resolves a
 * HomeRouteActions afresh on every call and returns that implementation's nullable result
 * unchanged. When nothing usable is registered, the call throws RContextNotFoundException. Toucher
 * binds an action to the same URI through TouchBinder, and Uris holds one route string per
 * operation.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import androidx.annotation.Keep
import app.route.touch.TouchBinder

import com.lanbevo.context.Aggregatable
import com.lanbevo.router.exception.RContextNotFoundException

import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry

@Keep
@ModelMarker
class HomeContext {

    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {

        /**
         * Binding runs in the constructor, so touch() binds as soon as it returns; the holder is
         * kept so miss reaches the same binding.
         */
        private val holder = TouchBinder.bind(URI, action)

        fun miss(action: () -> Unit) {
            holder.miss(action)
        }

    }

    @Keep
    @ModelMarker
    companion object {

        const val URI: String = "jaldevel://com.jaldevel.drive.home"

        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }

        @JvmStatic
        fun addBookmark(
            iconUrl: String,
            name: String,
            content: String,
        ): AddBookmarkResult? {
            return getRubikRouteAction().addBookmark(iconUrl, name, content)
        }

        @JvmStatic
        fun getBookmarkByContent(content: String): BookMark? {
            return getRubikRouteAction().getBookmarkByContent(content)
        }

        @JvmStatic
        fun removeBookmark(content: String): Boolean? {
            return getRubikRouteAction().removeBookmark(content)
        }

        @JvmStatic
        fun updateBookmark(id: Long, bookMark: BookMark): Boolean? {
            return getRubikRouteAction().updateBookmark(id, bookMark)
        }

        @JvmStatic
        fun checkBookmarkStateByContent(content: String): CheckBookmarkStateResult? {
            return getRubikRouteAction().checkBookmarkStateByContent(content)
        }

        // Resolves the implementation registered for this context's URI.
        private fun getRubikRouteAction(): HomeRouteActions {
            val create: Aggregatable? = RouteRegistry.createAggregatable(URI)
            // The safe cast turns both a null from the registry and an object of another type into
            // RContextNotFoundException carrying URI, so every public method above can throw it.
            return create as? HomeRouteActions ?: throw RContextNotFoundException(URI)
        }
    }

    @Keep
    @ModelMarker
    object Uris {

        /**
         * Each route is URI followed by a path that matches an API entry in HomeContextId's
         * descriptor.
         */
        const val ADD_BOOKMARK: String = "jaldevel://com.jaldevel.drive.home/add/bookmark"

        const val CHECK_BOOKMARK_STATE_BY_CONTENT: String = "jaldevel://com.jaldevel.drive.home/check/bookmark/state/by/content"

        const val GET_BOOKMARK_BY_CONTENT: String = "jaldevel://com.jaldevel.drive.home/get/bookmark/by/content"

        const val REMOVE_BOOKMARK: String = "jaldevel://com.jaldevel.drive.home/remove/bookmark"

        const val UPDATE_BOOKMARK: String = "jaldevel://com.jaldevel.drive.home/update/bookmark"

    }
}
