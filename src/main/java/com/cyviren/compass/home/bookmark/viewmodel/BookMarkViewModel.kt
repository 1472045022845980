/*
 * Loads the user's bookmarks and exposes them as LiveData: a loading flag, the full list,
 * single-entry patches for repaired names, and an edit-mode state. queryAllBookMarks is the entry
 * point. It may first seed bookmarks once from the home cards, then reads the database on IO,
 * publishes the list, and starts fixNoNameCase, which works from that published list. Deletion
 * reports its progress through a new LiveData for each call. openBookMark does nothing while edit
 * mode is on.
 */
package com.cyviren.compass.home.bookmark.viewmodel

import android.app.Application
import android.content.Context
import android.util.Patterns
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.usecase.BookMarkDbHelper
import com.cyviren.compass.home.homecard.model.HomeCardProvider
import com.cyviren.compass.home.util.WebParseUtil
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

class BookMarkViewModel(application: Application) : BaseViewModel(application) {

    private val loadingData = MutableLiveData<Boolean>()
    private val bookMarksData = MutableLiveData<List<BookMark>>()
    private val updatedBookMarksData = MutableLiveData<List<BookMark>>()
    private val uiState = MutableLiveData<BookmarkViewState>()

    val loading: LiveData<Boolean> = loadingData
    val bookMarks: LiveData<List<BookMark>> = bookMarksData
    val updatedBookMarks: LiveData<List<BookMark>> = updatedBookMarksData
    val uiStateLiveData: LiveData<BookmarkViewState> = uiState

    /**
     * Builds one bookmark per home card with id 0 and isDefault 1, then saves them on IO. The
     * caller ignores the returned list and reads everything back from the database.
     */
    private suspend fun addDefaultBookMark(): List<BookMark> = withContext(Dispatchers.IO) {
        val homeCards = HomeCardProvider().getCards()
        homeCards.map {
            BookMark(
                id = 0L,
                content = it.url,
                name = it.name,
                iconUrl = it.iconUrl,
                addTime = System.currentTimeMillis(),
                isDefault = 1,
                isChecked = false,
            )
        }.also {
            BookMarkDbHelper.saveBookmarks(it)
        }
    }

    /**
     * Uses the list snapshot current at call time and returns early if nothing has been loaded
     * yet. Each entry with a blank name and a valid URL gets its web title fetched. It is
     * published only if the database update succeeds.
     */
    private fun fixNoNameCase() {
        val msv = bookMarksData.value ?: return
        val msvIt = msv.iterator()
        viewModelScope.launch(Dispatchers.IO) {
            while (msvIt.hasNext()) {
                val bookMark = msvIt.next()
                if (bookMark.name.isBlank() && URLUtil.isValidUrl(bookMark.content)) {
                    // Fields not passed here take the BookMark constructor's defaults.
                    val newBookMark = BookMark(
                        bookMark.id,
                        bookMark.iconUrl,
                        WebParseUtil.getWebTitleByUrl(bookMark.content),
                        bookMark.content,
                        bookMark.addTime,
                        isChecked = bookMark.isChecked
                    )
                    if (BookMarkDbHelper.updateBookmark(bookMark.id, newBookMark)) {
                        // LiveData.value may only be set on the main thread, so each patch is sent
                        // from Main, one entry per emission.
                        withContext(Dispatchers.Main) {
                            updateBookMarks(listOf(newBookMark))
                        }
                    }
                }
            }
        }
    }

    /**
     * Loading turns true on the calling thread and false once the list is published. Title repair
     * continues in the background after that.
     */
    fun queryAllBookMarks() {
        loadingData.value = true
        viewModelScope.launch {
            // 首次查询书签时，按条件前置添加首页推荐卡片。
            val hasAddDefault = ConfigManager3.getInstance().getBoolean("book_mark_is_add_default", false)
            if (DeviceUtil.isDefaultBookMarkEnabled() && !hasAddDefault) {
                addDefaultBookMark()
                // Writing the flag after seeding keeps later calls from adding the defaults again.
                ConfigManager3.getInstance().putBoolean("book_mark_is_add_default", true)
            }
            // A null result from the helper becomes an empty list.
            val list = withContext(Dispatchers.IO) { BookMarkDbHelper.queryAllBookMarks() } ?: emptyList()
            bookMarksData.value = list
            fixNoNameCase()
            loadingData.value = false
        }
    }

    fun updateBookMarks(bookmarks: List<BookMark>) {
        updatedBookMarksData.value = bookmarks
    }

    /**
     * Deletes in order on IO and emits each bookmark paired with whether it was the last one. For
     * example, [a, b, c] emits (a,false), (b,false), (c,true). An empty list emits nothing.
     */
    fun deleteBookmarks(bookmarks: List<BookMark>): LiveData<Pair<BookMark, Boolean>> {
        val liveData = MutableLiveData<Pair<BookMark, Boolean>>()
        viewModelScope.launch(Dispatchers.IO) {
            for ((index, it) in bookmarks.withIndex()) {
                BookMarkDbHelper.deleteBookmark(it.id)
                withContext(Dispatchers.Main) {
                    // Each item is emitted after its delete call returns, whatever that call
                    // reports.
                    liveData.value = Pair(it, index == bookmarks.size - 1)
                }
            }
        }
        return liveData
    }

    fun enterEditMode() {
        // Ready means edit mode, and openBookMark checks for it.
        uiState.value = BookmarkViewState.Ready
    }

    fun exitEditMode() {
        uiState.value = BookmarkViewState.Idle
    }

    fun openBookMark(context: Context, bookMark: BookMark) {
        if (uiState.value == BookmarkViewState.Ready) {
            return
        }
        // Content matching WEB_URL opens in the web view. Anything else is passed as a query to
        // the search activity.
        if (Patterns.WEB_URL.matcher(bookMark.content).matches()) {
            CommonWebViewActivity.start(context, bookMark.content)
        } else {
            LibBusinessShareResourceContext.startNewSearchActivity(context, true, false, "", bookMark.content, true)
        }
    }
}
