package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_home

import androidx.annotation.Keep

import app.bookmark.BookmarkActions

import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Queries
import com.lanbevo.route.exception.BadPathOrVersionException
import com.lanbevo.route.exception.BadTypeException
import com.lanbevo.route.exception.BadValueException
import com.lanbevo.route.mapping.ModelMapper

import app.route.registry.annotation.ModelMarker

import rubik.generate.context.jaldevel_com_jaldevel_drive_home.AddBookmarkResult
import rubik.generate.context.jaldevel_com_jaldevel_drive_home.BookMark
import rubik.generate.context.jaldevel_com_jaldevel_drive_home.CheckBookmarkStateResult
import rubik.generate.context.jaldevel_com_jaldevel_drive_home.HomeRouteActions

/**
 * Bookmark routes forward to BookmarkActions. Values crossing between the module's types and the
 * rubik.generate.context types go through ModelMapper.map with a Gson TypeToken.
 */
@ModelMarker
@Keep
class HomeAggregate : Aggregatable, HomeRouteActions {
    /**
     * Same factory shape as in FilesAggregate: a fixed URI, no event messages, and a creator that
     * builds a new HomeAggregate, which has no fields, on each call.
     */
    @ModelMarker
    @Keep
    @Suppress("all")
    companion object : com.lanbevo.context.AggregateFactory() {
        override val URI: String
            get() = "jaldevel://com.jaldevel.drive.home"
        override val EVENT_MSGS: List<String>
            get() = listOf<String>()
        override val CREATOR: () -> Aggregatable
            get() = { HomeAggregate() }
    }

    override fun addBookmark(iconUrl: String, name: String, content: String): AddBookmarkResult? {
        val result = BookmarkActions.addBookmark(iconUrl, name, content)
        // A null Type from the token is turned into BadTypeException before any mapping runs.
        val type = AddBookmarkResultType().type ?: throw BadTypeException()
        // map the module's model onto the route context's type; null is allowed
        val value = ModelMapper.map(result, type)
        // A null mapped value is returned as null. A non-null value of any other class throws
        // BadValueException naming AddBookmarkResult, so the cast below only sees null or an
        // AddBookmarkResult.
        if (value != null && value !is AddBookmarkResult) {
            throw BadValueException(AddBookmarkResult::class.java.name, value)
        }
        return value as AddBookmarkResult?
    }

    override fun checkBookmarkStateByContent(content: String): CheckBookmarkStateResult? {
        val result = BookmarkActions.checkBookmarkStateByContent(content)
        val type = CheckBookmarkStateResultType().type ?: throw BadTypeException()
        // Same map-then-check steps as addBookmark, here with CheckBookmarkStateResult as the
        // target.
        val value = ModelMapper.map(result, type)
        if (value != null && value !is CheckBookmarkStateResult) {
            throw BadValueException(CheckBookmarkStateResult::class.java.name, value)
        }
        return value as CheckBookmarkStateResult?
    }

    override fun getBookmarkByContent(content: String): BookMark? {
        val mark = BookmarkActions.getBookmarkByContent(content)
        // BookMarkType targets the context's BookMark, not the module's class of the same simple
        // name that MobileBookMarkType captures.
        val type = BookMarkType().type ?: throw BadTypeException()
        val value = ModelMapper.map(mark, type)
        if (value != null && value !is BookMark) {
            throw BadValueException(BookMark::class.java.name, value)
        }
        return value as BookMark?
    }

    /**
     * Every known path goes to queries.get(0, null) and nothing is written to results. Unknown paths
     * throw BadPathOrVersionException.
     */
    override fun onRoute(path: String, queries: Queries, results: com.lanbevo.route.Results) {
        when(path) {
            "get/bookmark/by/content" -> queries.get(0, null)
            "check/bookmark/state/by/content" -> queries.get(0, null)
            "add/bookmark" -> queries.get(0, null)
            "update/bookmark" -> queries.get(0, null)
            "remove/bookmark" -> queries.get(0, null)
            else -> throw BadPathOrVersionException(path)
        }
    }

    override fun removeBookmark(content: String): Boolean? {
        // BookmarkActions' Boolean? is returned unchanged, null included.
        return BookmarkActions.removeBookmark(content)
    }

    override fun updateBookmark(id: Long, bookMark: BookMark): Boolean? {
        // Maps in the opposite direction from the getters, toward the module's own model.
        val type = MobileBookMarkType().type ?: throw BadTypeException()
        // map the route context's model back onto the module's own type; null is not allowed
        val value = ModelMapper.map(bookMark, type)
        // Unlike the getters, a null map result also fails this check, so null ends in
        // BadValueException and never reaches BookmarkActions.
        if (value !is com.cyviren.compass.home.bookmark.model.BookMark) {
            throw BadValueException(com.cyviren.compass.home.bookmark.model.BookMark::class.java.name, value)
        }
        return BookmarkActions.updateBookmark(id, value)
    }

    /**
     * No-op, since EVENT_MSGS declares no messages.
     */
    override fun onEvent(msg: String, queries: Queries) {
    }
}
