/*
 * Holds the bookmark form's name, content and icon address as LiveData and derives from them
 * whether saving is allowed. It saves by adding or updating through BookmarkActions off the main
 * thread and publishes the outcome as a BookmarkOperation. loadBookmark must run first: it sets
 * opType, and save and postPendingOperation return early while opType is null. The saving flag is
 * shared by three parts: it switches saveEnabled off, makes a repeated save return early, and
 * stops postPendingOperation. saveResult is cleared by loadBookmark, and while it holds a value
 * postPendingOperation does not overwrite it.
 */
package com.cyviren.compass.home.bookmark.viewmodel

import android.app.Application
import android.webkit.URLUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.bookmark.BookmarkActions
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 新建/编辑书签的ViewModel
 */
internal class NetSearchEditBookmarkViewModel(
    private val app: Application = BaseShellApplication.getInstance()
) : BaseViewModel(app) {

    // 保存结果
    private val saveResult = MutableLiveData<BookmarkOperation>()
    /**
     * Observers get Create with the saved bookmark on success, Delete with null on failure, or
     * Rename from postPendingOperation.
     */
    val saveResultLiveData: LiveData<BookmarkOperation>
        get() = saveResult

    /**
     * Null bookmark in loadBookmark gives ADD, a non-null one gives EDIT.
     */
    private val opType = MutableLiveData<BookmarkOpType>()

    /**
     * Not exposed; save replaces it with a generated address when it is blank or when content is a
     * valid URL.
     */
    private val iconUrl = MutableLiveData<String>()
    private val name = MutableLiveData<String>()
    val nameLiveData: LiveData<String>
        get() = name
    private val content = MutableLiveData<String>()
    val contentLiveData: LiveData<String>
        get() = content

    // true: 正在保存中
    private val saving = MutableLiveData(false)

    // 保存安钮是否enabled
    val saveEnabled: LiveData<Boolean>

    /**
     * The original bookmark in EDIT mode; its id is reused for the updated copy.
     */
    private var bookmark: BookMark? = null

    init {
        // Recomputed when name, content or saving changes; true only if no save is running and
        // name and content are both non-blank.
        saveEnabled = MediatorLiveData<Boolean>().apply {
            val update = {
                val enable =
                    saving.value != true &&
                            !nameLiveData.value.isNullOrBlank() &&
                            !contentLiveData.value.isNullOrBlank()
                if (enable != value) {
                    // The value is written only when it differs from the current one, and the
                    // write runs in a launched coroutine.
                    viewModelScope.launch { value = enable }
                }
            }
            addSource(nameLiveData) { update() }
            addSource(contentLiveData) { update() }
            addSource(saving) { update() }
        }
    }

    fun setName(value: String) {
        // Skipping an unchanged value spares observers and the saveEnabled check a needless
        // update.
        if (name.value == value) {
            return
        }
        name.value = value
    }

    fun setContent(value: String) {
        if (content.value == value) {
            return
        }
        content.value = value
    }

    fun getOpType(): LiveData<BookmarkOpType> = opType


    /**
     * 加载/设置书签数据，恢复[saveResultLiveData]的内容为null
     *
     * @param bookmark 可为null，当数据为[BookmarkOpType.ADD]时
     * @param iconUrl  当[bookmark]为null时传有效
     * @param name     当[bookmark]为null时传有效
     * @param content  当[bookmark]为null时传有效
     */
    fun loadBookmark(
        bookmark: BookMark?,
        iconUrl: String?,
        name: String?,
        content: String?
    ) {
        // Clearing the old result lets postPendingOperation post again for the newly loaded data.
        saveResult.value = null
        saving.value = false

        opType.value = if (bookmark == null) BookmarkOpType.ADD else BookmarkOpType.EDIT
        this.bookmark = bookmark
        // A field from an existing bookmark wins; the passed value is used only when bookmark or
        // that field is null.
        this.iconUrl.value = bookmark?.iconUrl ?: iconUrl
        this.name.value = bookmark?.name ?: name
        this.content.value = bookmark?.content ?: content
    }

    fun save() {
        viewModelScope.launch {
            // A save already in progress makes this call do nothing.
            if (saving.value == true) {
                return@launch
            }

            val type = opType.value ?: return@launch

            val name = name.value.orEmpty()
            if (name.isBlank()) {
                return@launch
            }

            val content = content.value.orEmpty()
            if (content.isBlank()) {
                return@launch
            }

            // 没有icon或content是有效网址时，按格式根据content生成icon地址
            var iconUrl = iconUrl.value.orEmpty()
            // With a valid URL as content, even a loaded icon is replaced; otherwise a non-blank
            // icon is kept.
            if (iconUrl.isBlank() || URLUtil.isValidUrl(content.trim())) {
                val context = BaseShellApplication.getInstance()
                // icon地址格式的字符串资源
                iconUrl = context.getString(2132280592, content)
            }

            // Set before leaving the main thread so that saveEnabled turns false and repeated
            // calls return early.
            saving.value = true
            withContext(Dispatchers.IO) {
                when (type) {
                    BookmarkOpType.ADD -> {
                        val result = BookmarkActions.addBookmark(iconUrl, name, content)
                        // LiveData values are assigned on the main thread, hence the switch back
                        // from IO.
                        withContext(Dispatchers.Main) {
                            // A failed add, or a success without a bookmark, is reported as
                            // Delete with null.
                            saveResult.value = result.bookmark
                                ?.takeIf { result.success }
                                ?.let { BookmarkOperation.Create(it, type) }
                                ?: BookmarkOperation.Delete(null, type)
                            saving.value = false
                        }
                    }

                    BookmarkOpType.EDIT -> {
                        // 没有原书签时不保存
                        val oldBookmark = bookmark ?: return@withContext
                        // The copy keeps the old id and takes the current time in milliseconds as
                        // its last field.
                        val newBookmark = BookMark(
                            oldBookmark.id,
                            iconUrl,
                            name,
                            content,
                            System.currentTimeMillis()
                        )
                        val updated = BookmarkActions.updateBookmark(oldBookmark.id, newBookmark)
                        withContext(Dispatchers.Main) {
                            // Create carries the new copy, not the stored bookmark, which stays
                            // unchanged.
                            saveResult.value = if (updated) {
                                BookmarkOperation.Create(newBookmark, type)
                            } else {
                                BookmarkOperation.Delete(null, type)
                            }
                            saving.value = false
                        }
                    }
                }
            }
        }
    }

    /**
     *  出发[saveResultLiveData] => [BookmarkOperation.Rename]
     *  执行pending操作
     */
    fun postPendingOperation() {
        // 有结果时不覆盖
        if (saveResultLiveData.value != null) {
            // An existing result, such as one from a finished save, is left in place.
            return
        }

        // 保存中不触发
        if (saving.value == true) {
            return
        }

        // In ADD mode no bookmark is stored, so nothing is posted.
        val bookmark = bookmark ?: return
        val op = opType.value ?: return
        saveResult.value = BookmarkOperation.Rename(bookmark, op)
    }
}
