/*
 * Builds the two-item page menu (bookmark toggle and bookmark management) for a web search screen
 * and adds or removes the current page as a bookmark. onWebPageChange stores the page url and
 * title, and a new url fires refreshSignal. The menus mediator reacts by checking the bookmark
 * state on the IO dispatcher and publishing a rebuilt list on Main. changeBookmarkState toggles
 * the bookmark and reports its outcome through bookmarkState. Only an ACTIVE outcome rebuilds the
 * menu, and resetBookmarkState sets it back to IDLE.
 */
package com.cyviren.compass.network.search.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.network.search.model.MenuItem
import com.cyviren.compass.util.getLiveDataVersion
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rubik.generate.context.jaldevel_com_jaldevel_drive_home.BookMark
import rubik.generate.context.jaldevel_com_jaldevel_drive_home.HomeContext

@SuppressLint("UseCompatLoadingForDrawables")
internal class NetSearchMenuViewModel(
    application: Application = BaseShellApplication.getContext()
) : BaseViewModel(application) {

    private val application: Application = application
    private var title: String = ""
    private var url: String = ""
    private val refreshSignal = MutableLiveData<Boolean>()

    /**
     * Set before a toggle coroutine starts and cleared when it ends, so repeated taps while one
     * toggle is running are ignored.
     */
    private var bookmarking = false
    private val updateTrigger = MutableLiveData<Boolean>()
    private val bookmarkState: MutableLiveData<BookmarkMenuState> = MutableLiveData()
    
    /**
     * Every rebuild reads the url field at the time it runs, so it reflects the most recent page
     * accepted by onWebPageChange.
     */
    private val menus: LiveData<List<MenuItem>> = MediatorLiveData<List<MenuItem>>().apply {
        //查询当前页面的书签状态并重建菜单
        val update: () -> Unit = {
            viewModelScope.launch(Dispatchers.IO) {
                // A null state result counts as not bookmarked, so the menu shows the add icon and
                // label.
                val isBookmark = HomeContext.checkBookmarkStateByContent(url)?.isBookmarked ?: false
                
                /**
                 * bookmark/management
                 */
                val resources = ActivityLifecycleManager.getTopActivity()?.resources ?: application.resources
                val menu = listOf(
                    MenuItem(
                        0,
                        resources.getDrawable(
                            if (isBookmark) {
                                R.drawable.ic_net_search_bookmark_added
                            } else R.drawable.ic_net_search_bookmark
                        ),
                        resources.getString(if (isBookmark) R.string.net_search_web_bookmark_added else R.string.net_search_web_bookmark_add)
                    ), MenuItem(
                        1, resources.getDrawable(
                            R.drawable.ic_net_search_bookmarks_management
                        ), resources.getString(R.string.net_search_web_bookmarks_management)
                    )
                ).sortedWith(Comparator { o1: MenuItem, o2: MenuItem -> compareValues(o2.sortOrder, o1.sortOrder) })

                // LiveData.setValue must run on the main thread, so the list built on IO is handed
                // back to Main before it is published.
                viewModelScope.launch(Dispatchers.Main) {
                    this@apply.value = menu
                }
            }
        }
        this.addSource(refreshSignal) {
            update()
        }
        this.addSource(bookmarkState) {
            // A failed toggle (INACTIVE) or a reset (IDLE) leaves the menu unchanged, because only
            // a successful add or remove changes what the menu shows.
            if (bookmarkState.value == BookmarkMenuState.ACTIVE) update()
        }
        this.addSource(updateTrigger) {
            // Rebuilds for requestMenuUpdate calls once the trigger's version, as reported by
            // getLiveDataVersion, is at least 1.
            if (updateTrigger.getLiveDataVersion() >= 1) update()
        }
    }
    
    /**
     * 请求更新菜单栏状态机
     */
    fun requestMenuUpdate() {
        // Uses setValue, so callers must be on the main thread.
        updateTrigger.value = true
    }

    /**
     * Runs in viewModelScope on Main. A different non-blank url replaces the stored url and title
     * and refreshes the menu. For the same url, a changed non-blank title is stored, and a
     * bookmark for that url that has a blank name gets the new title as its name. For example, a
     * page bookmarked before its title loaded gets named once the title arrives.
     */
    fun onWebPageChange(url: String, title: String) {
        viewModelScope.launch {
            if (this@NetSearchMenuViewModel.url != url) {
                // A blank new url keeps the previous url and title as they were.
                if (url.isBlank()) return@launch
                this@NetSearchMenuViewModel.title = title
                this@NetSearchMenuViewModel.url = url
                refreshSignal.value = true
            } else {
                if (url.isNotBlank() && title.isNotBlank()) if (this@NetSearchMenuViewModel.title != title) {
                    this@NetSearchMenuViewModel.title = title
                    withContext(Dispatchers.IO) {
                        val webEntity = HomeContext.getBookmarkByContent(url)
                        if (webEntity != null
                            && webEntity.content == url
                            && webEntity.name.isBlank()
                        ) {
                            // Rebuilds the bookmark with all its existing fields and only the name
                            // replaced by the new title.
                            HomeContext.updateBookmark(
                                webEntity.id,
                                BookMark(
                                    webEntity.id,
                                    webEntity.iconUrl,
                                    title,
                                    webEntity.content,
                                    webEntity.addTime,
                                    webEntity.isDefault,
                                    webEntity.isChecked
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    fun resetBookmarkState() {
        // postValue allows calls from any thread, and IDLE does not trigger a menu rebuild.
        bookmarkState.postValue(BookmarkMenuState.IDLE)
    }

    /**
     * 添加/移除书签
     */
    fun changeBookmarkState() {
        if (bookmarking) return
        if (url.isBlank()) return
        bookmarking = true

        viewModelScope.launch(Dispatchers.IO) {
            if (HomeContext.checkBookmarkStateByContent(url)?.isBookmarked == true) {
                // Only an explicit true counts as removed, so a null result is reported as
                // INACTIVE.
                val result = HomeContext.removeBookmark(url) == true

                //对于书签移除，仅依赖于删除操作结果
                withContext(Dispatchers.Main) {
                    if (result) {
                        bookmarkState.value = BookmarkMenuState.ACTIVE
                        ToastUtils.showToast(R.string.net_search_web_bookmark_deleted_tips)
                    } else {
                        bookmarkState.value = BookmarkMenuState.INACTIVE
                    }
                }
            } else {
                // The icon address is made by formatting the page url into the api_icon_url_format
                // string resource.
                val addResult = HomeContext.addBookmark(BaseShellApplication.getContext()
                    .getString(R.string.api_icon_url_format, url), title, url)

                //对于书签添加，仅依赖于添加操作结果
                withContext(Dispatchers.Main) {
                    if (addResult?.success == true) {
                        bookmarkState.value = BookmarkMenuState.ACTIVE
                        ToastUtils.showToast(R.string.net_search_web_bookmark_added_tips)
                    } else {
                        bookmarkState.value = BookmarkMenuState.INACTIVE
                    }
                }
            }
            // Cleared on the IO coroutine after the Main block has set bookmarkState for either
            // branch.
            bookmarking = false
        }
    }
    
    fun getBookmarkState(): LiveData<BookmarkMenuState> = bookmarkState

    fun getMenus(): LiveData<List<MenuItem>> {
        return this@NetSearchMenuViewModel.menus
    }

    fun getTitle(): String {
        return title
    }
    
    /**
     * Returns an empty string until onWebPageChange accepts a non-blank url.
     */
    fun getUrl(): String {
        return url
    }
}
