/*
 * Reads and writes bookmark rows through the content resolver, using a URI built from
 * Account.accessToken on every call, so each query targets whatever token is current at that
 * moment. Every method is marked for worker-thread use, because the resolver calls run
 * synchronously.
 */
package com.cyviren.compass.home.bookmark.usecase

import androidx.annotation.WorkerThread
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toList
import com.torsavio.kotlin.database.extension.toOne
import com.cyviren.compass.account.Account
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.model.toContentValues
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract

object BookMarkDbHelper {

    @WorkerThread
    fun addBookmark(iconUrl: String, name: String, content: String, addTime: Long) {
        // A single bookmark is sent through bulkInsert as a one-element array, with 0L passed as
        // its id.
        BaseShellApplication.getContext().contentResolver.bulkInsert(
            BookMarkDTOContract.bookMarkUri(Account.accessToken),
            arrayOf(BookMark(0L, iconUrl, name, content, addTime).toContentValues())
        )
    }

    @WorkerThread
    fun saveBookmarks(bookMarks: List<BookMark>) {
        BaseShellApplication.getContext().contentResolver.bulkInsert(
            BookMarkDTOContract.bookMarkUri(Account.accessToken),
            bookMarks.map { it.toContentValues() }.toTypedArray()
        )
    }

    @WorkerThread
    fun deleteBookmark(id: Long) = BookMarkDTOContract.bookMarkUri(Account.accessToken)
        .delete(BaseShellApplication.getContext())
        .where(BookMarkDTOContract.ID)
        .values(id)

    @WorkerThread
    fun queryAllBookMarks(): List<BookMark>? {
        return BookMarkDTOContract.bookMarkUri(Account.accessToken)
            .select()
            .sort("${BookMarkDTOContract.ADD_TIME} DESC")
            .toList(BaseShellApplication.getContext()) {
                BookMark(this)
            }
    }

    @WorkerThread
    fun queryBookMarkByAddTime(addTime: Long): BookMark? {
        return BookMarkDTOContract.bookMarkUri(Account.accessToken)
            .select()
            .where(BookMarkDTOContract.ADD_TIME).and(addTime)
            .toOne(BaseShellApplication.getContext()) {
                BookMark(this)
            }
    }

    @WorkerThread
    fun queryBookMarkByContent(content: String): BookMark? {
        return BookMarkDTOContract.bookMarkUri(Account.accessToken)
            .select()
            .where(BookMarkDTOContract.CONTENT).and(content)
            .toOne(BaseShellApplication.getContext()) {
                BookMark(this)
            }
    }

    @WorkerThread
    fun updateBookmark(id: Long, bookMark: BookMark): Boolean {
        // The id is bound as a selection argument string, and the method returns true only when at
        // least one row changed, so an unknown id gives false.
        return BaseShellApplication.getContext().contentResolver.update(
            BookMarkDTOContract.bookMarkUri(Account.accessToken),
            bookMark.toContentValues(),
            "${BookMarkDTOContract.ID} = ?",
            arrayOf(id.toString())
        ) > 0
    }
}
