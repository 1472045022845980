/*
 * Wraps BookMarkDbHelper calls in result objects for adding, checking, fetching, removing and
 * updating bookmarks, with no state kept here. Adding and removing do not rely on the write call
 * itself. Instead they query the helper again afterwards to decide success.
 */
package app.bookmark

import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.model.queryresult.AddBookmarkResult
import com.cyviren.compass.home.bookmark.model.queryresult.CheckBookmarkStateResult
import com.cyviren.compass.home.bookmark.usecase.BookMarkDbHelper

object BookmarkActions {
    fun addBookmark(iconUrl: String, name: String, content: String): AddBookmarkResult {
        val time = System.currentTimeMillis()
        BookMarkDbHelper.addBookmark(iconUrl, name, content, time)
        // Success is judged by reading back a row under the exact timestamp given to the insert,
        // not by any value returned from the insert.
        val bookMark = BookMarkDbHelper.queryBookMarkByAddTime(time)
        return AddBookmarkResult(success = bookMark != null, bookMark)
    }

    fun checkBookmarkStateByContent(content: String): CheckBookmarkStateResult {
        val bookMark = BookMarkDbHelper.queryBookMarkByContent(content)
        // isBookmarked here means a bookmark with this content exists.
        return CheckBookmarkStateResult(isBookmarked = bookMark != null, bookMark)
    }

    fun getBookmarkByContent(content: String): BookMark? {
        return BookMarkDbHelper.queryBookMarkByContent(content)
    }

    /**
     * @return true:删除成功或者本身就不存在 false:删除失败
     */
    fun removeBookmark(content: String): Boolean {
        // A bookmark that is not found counts as already removed, so the delete is skipped and
        // true is returned.
        val bookmark = BookMarkDbHelper.queryBookMarkByContent(content) ?: return true

        BookMarkDbHelper.deleteBookmark(bookmark.id)
        // 再查询一下bookmark存不存在
        val has = BookMarkDbHelper.queryBookMarkByContent(content)
        // True only if no bookmark matches the content once the delete has run.
        return has == null
    }

    /**
     * @return true:更新成功， false:更新失败
     */
    fun updateBookmark(id: Long, bookMark: BookMark): Boolean {
        return BookMarkDbHelper.updateBookmark(id, bookMark)
    }
}
