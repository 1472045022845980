/*
 * Contract extending RouteActions that HomeContext resolves at run time and delegates to; every
 * method returns a nullable type, which HomeContext passes to its callers unchanged.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_home

import androidx.annotation.Keep

import com.lanbevo.context.RouteActions

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
interface HomeRouteActions : RouteActions {

    fun addBookmark(
        iconUrl: String,
        name: String,
        content: String,
    ): AddBookmarkResult?

    fun getBookmarkByContent(content: String): BookMark?

    fun removeBookmark(content: String): Boolean?

    fun updateBookmark(id: Long, bookMark: BookMark): Boolean?

    fun checkBookmarkStateByContent(content: String): CheckBookmarkStateResult?
}
