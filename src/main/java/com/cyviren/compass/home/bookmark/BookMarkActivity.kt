/*
 * Shows the user's bookmarks in a list with two modes: a normal mode where a tap opens a bookmark,
 * and a multi-select mode entered by a long press. The mode follows the view model's
 * uiStateLiveData: Idle restores the normal bars and clears selection, and Ready shows the
 * selection bars, with the adapter's uiState kept in step. Full lists from bookMarks replace the
 * adapter content, while saves reported by the edit view model add one item or update it in place.
 * Delete, edit and cancel each call exitEditMode, and the screen only changes mode when
 * uiStateLiveData reports a new state. Checked flags live on each BookMark object and the adapter
 * counts them.
 */
package com.cyviren.compass.home.bookmark

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.home.bookmark.adapter.BookMarkAdapter
import com.cyviren.compass.home.bookmark.dialog.BookmarkDialogFragment
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.viewmodel.BookMarkViewModel
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkOpType
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkOperation
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkViewState
import com.cyviren.compass.home.bookmark.viewmodel.NetSearchEditBookmarkViewModel
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.torsavio.united.widget.ViewUtils

class BookMarkActivity : BaseActivity() {
    /**
     * Both view models are created lazily with this activity as owner, so they survive
     * configuration changes; check throws IllegalStateException when the application is not a
     * BaseApplication, because AppViewModelFactory.getInstance is given that application.
     */
    private val bookMarkViewModel: BookMarkViewModel by lazy {
        val app = application
        check(app is BaseApplication) { "curApplication($app) is not BaseApplication" }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(app)
        )[BookMarkViewModel::class.java]
    }

    private val bookMarkAdapter: BookMarkAdapter by lazy {
        BookMarkAdapter()
    }

    private val vmEditBookmark: NetSearchEditBookmarkViewModel by lazy {
        val app = application
        check(app is BaseApplication) { "curApplication($app) is not BaseApplication" }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(app)
        )[NetSearchEditBookmarkViewModel::class.java]
    }

    /**
     * Set when a delete starts and cleared only when the emission marked as last arrives; while it
     * is true, taps on delete and edit are ignored.
     */
    private var deleting = false

    /**
     * Swaps the normal title bar and bottom line for the multi-select bars, then redraws every row
     * so the Ready state is applied to all bound items.
     */
    private fun enterCheckState() {
        ViewUtils.hide(findViewById<CommonTitleBar>(R.id.book_mark_title_bar))
        ViewUtils.show(findViewById<ConstraintLayout>(R.id.cl_multiple_choice_title_bar))

        ViewUtils.hide(findViewById<View>(R.id.view_bottom_line))
        ViewUtils.show(findViewById<LinearLayout>(R.id.ll_multiple_choice_bottom_bar))
        bookMarkAdapter.uiState = BookmarkViewState.Ready
        bookMarkAdapter.notifyDataSetChanged()
    }

    private fun enterNormalState() {
        ViewUtils.show(findViewById<CommonTitleBar>(R.id.book_mark_title_bar))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.cl_multiple_choice_title_bar))

        ViewUtils.show(findViewById<View>(R.id.view_bottom_line))
        ViewUtils.hide(findViewById<LinearLayout>(R.id.ll_multiple_choice_bottom_bar))
        bookMarkAdapter.uiState = BookmarkViewState.Idle
        bookMarkAdapter.notifyDataSetChanged()
    }

    /**
     * Returns an empty string when the extra is missing; the value is reported as the source of
     * the page-show event.
     */
    private fun getSource(): String = intent.getStringExtra("param_source") ?: ""

    private fun initBookMarkList() {
        findViewById<RecyclerView>(R.id.rv_book_mark).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_book_mark).adapter = bookMarkAdapter
        // Item animations are turned off, so notifyItemChanged and removals update rows without
        // animating.
        findViewById<RecyclerView>(R.id.rv_book_mark).itemAnimator = null
        bookMarkAdapter.itemClickListener = { item, position ->
            onItemClick(item, position)
        }
        bookMarkAdapter.itemLongClickListener = { item, position ->
            onItemLongClick(item, position)
        }
        bookMarkAdapter.checkClickListener = { item, position ->
            onCheckBtnClick(item, position)
        }
    }

    private fun initData() {
        bookMarkViewModel.queryAllBookMarks()
    }

    private fun initEmptyView() {
        findViewById<EmptyView>(R.id.empty_view_book_mark).setEmptyImage(R.drawable.ic_book_mark_empty_img)
        findViewById<EmptyView>(R.id.empty_view_book_mark).setEmptyText(R.string.book_mark_empty_tips)
        findViewById<EmptyView>(R.id.empty_view_book_mark).setRefreshVisibility(View.GONE)
    }

    private fun initListener() {
        findViewById<FrameLayout>(R.id.fl_add_book_mark)?.let {
            it.setOnClickListener {
                BookmarkDialogFragment.show(supportFragmentManager)
            }
        }
        findViewById<LinearLayout>(R.id.ll_multiple_choice_bottom_bar)?.let {
            // The empty listener makes the bottom bar clickable, so taps on its background are
            // consumed rather than reaching views beneath it.
            it.setOnClickListener {  }
        }
        findViewById<TextView>(R.id.tv_delete_book_mark)?.let {
            it.setOnClickListener {
                if (deleting) {
                    return@setOnClickListener
                }
                deleting = true
                val checkedBookMarks = bookMarkAdapter.getCheckedBookMarks()
                // Each emission is a pair of one deleted bookmark and a flag marking the last one,
                // so rows are removed one at a time and the count label refreshes after each
                // removal. exitEditMode runs right after the observer is registered, without
                // waiting for the removals.
                bookMarkViewModel.deleteBookmarks(checkedBookMarks).observe(this) {
                    val deletedItem = it.first
                    val isLast = it.second
                    bookMarkAdapter.removeBookMarks(listOf(deletedItem))
                    onCheckedCountChange()
                    if (isLast) {
                        // 移除完通知ui变化
                        deleting = false
                        onItemCountChange()
                    }
                }
                bookMarkViewModel.exitEditMode()
            }
        }
        findViewById<TextView>(R.id.tv_edit_book_mark)?.let {
            it.setOnClickListener {
                if (deleting) {
                    return@setOnClickListener
                }
                // Only the first checked bookmark is edited, and nothing happens when none are
                // checked; onCheckedCountChange enables this button only when exactly one is
                // checked.
                val firstBookmark = bookMarkAdapter.getCheckedBookMarks().getOrNull(0) ?: return@setOnClickListener
                BookmarkDialogFragment.showForBookmark(supportFragmentManager, firstBookmark)
                bookMarkViewModel.exitEditMode()
            }
        }
        findViewById<TextView>(R.id.tv_cancel_multiple_choice).setOnClickListener {
            bookMarkViewModel.exitEditMode()
        }
        findViewById<TextView>(R.id.tv_all_check).setOnClickListener {
            // Acts as a toggle: with 3 of 3 rows checked it clears them all, and with 2 of 3
            // checked it checks every row; the labels are then refreshed.
            if (bookMarkAdapter.getCheckedCount() == bookMarkAdapter.itemCount) {
                bookMarkAdapter.clearSelection()
            } else {
                bookMarkAdapter.selectAll()
            }
            onCheckedCountChange()
        }
    }

    private fun initObserver() {
        bookMarkViewModel.updatedBookMarks.observe(
            this
        ) {
            // Bookmarks reported as updated are passed to the adapter so their rows pick up the
            // new data.
            bookMarkAdapter.syncCheckedState(it)
        }
        vmEditBookmark.saveResultLiveData.observe(this) { newBookmark ->
            newBookmark ?: return@observe
            BaseShellApplication.getInstance()
            when (newBookmark) {
                is BookmarkOperation.Create -> {
                    val mark = newBookmark.mark ?: return@observe
                    // ADD appends the new bookmark, shows a toast and logs its content as the url;
                    // any other opType updates the existing row in place. onItemCountChange then
                    // hides the empty view once the first bookmark appears.
                    if (newBookmark.opType == BookmarkOpType.ADD) {
                        bookMarkAdapter.addBookMarks(listOf(mark))
                        ToastUtils.showToast(R.string.bookmark_save_success)
                        EventTraceReporter.logAction("add_bookmark_success", "bookmark") {
                            to("url", mark.content)
                        }
                    } else {
                        bookMarkAdapter.syncCheckedState(listOf(mark))
                    }
                    onItemCountChange()

                }
                is BookmarkOperation.Rename -> {
                }
                is BookmarkOperation.Delete -> {
                }
            }

        }

        bookMarkViewModel.bookMarks.observe(this) { newBookmark ->
            newBookmark ?: return@observe
            // A full list replaces the adapter content, and the empty view is then shown or hidden
            // to match the new size.
            bookMarkAdapter.replaceBookMarks(newBookmark)
            onItemCountChange()
        }

        bookMarkViewModel.loading.observe(this) { newBoolean ->
            newBoolean ?: return@observe
            // Only true is handled: the empty view shows a loading message, and it stays until
            // onItemCountChange hides it or resets its text after a list arrives.
            if (newBoolean) {
                ViewUtils.show(findViewById<EmptyView>(R.id.empty_view_book_mark))
                findViewById<EmptyView>(R.id.empty_view_book_mark).setLoading(R.string.bookmark_query)
            }
        }

        bookMarkViewModel.uiStateLiveData.observe(this) { uiState ->
            uiState ?: return@observe
            // Deselecting before returning to normal mode keeps old checked flags out of the next
            // selection.
            if (uiState == BookmarkViewState.Idle) {
                // reset check list
                bookMarkAdapter.deselectAll()
                enterNormalState()
            } else if (uiState == BookmarkViewState.Ready) {
                enterCheckState()
            }
        }
    }

    /**
     * Flips the flag on the model object itself and redraws just that row.
     */
    private fun onCheckBtnClick(bookMark: BookMark, position: Int) {
        bookMark.apply {
            isChecked = !bookMark.isChecked
        }
        bookMarkAdapter.notifyItemChanged(position)
        onCheckedCountChange()
    }

    /**
     * With 1 of 4 checked, the title shows 1, delete and edit are enabled and the toggle reads
     * select all; with 4 of 4, edit is disabled and it reads deselect all. An empty list has 0 of
     * 0, so it also reads deselect all.
     */
    private fun onCheckedCountChange() {
        val checkedCount = bookMarkAdapter.getCheckedCount()
        val itemCount = bookMarkAdapter.itemCount
        findViewById<TextView>(R.id.tv_select_count_title)?.let {
            it.text = getString(
                R.string.file_select_count,
                checkedCount.toString()
            )
        }
        findViewById<TextView>(R.id.tv_delete_book_mark)?.let {
            it.isEnabled = checkedCount > 0
        }
        findViewById<TextView>(R.id.tv_edit_book_mark)?.let {
            it.isEnabled = checkedCount == 1
        }
        findViewById<TextView>(R.id.tv_all_check)?.let {
            it.setText(
                if (checkedCount != itemCount) R.string.general_selectall
                else R.string.general_deselectall
            )
        }
    }

    private fun onItemClick(item: BookMark, position: Int) {
        // In selection mode a tap toggles the row; otherwise the view model opens the bookmark.
        if (bookMarkViewModel.uiStateLiveData.value is BookmarkViewState.Ready) {
            onCheckBtnClick(item, position)
        } else {
            bookMarkViewModel.openBookMark(this@BookMarkActivity, item)
        }
    }

    private fun onItemCountChange() {
        // An empty adapter hides the list and shows the empty view; showEmptyView reapplies the
        // image and text, which replaces any loading message.
        if (bookMarkAdapter.itemCount <= 0) {
            ViewUtils.hide(findViewById<RecyclerView>(R.id.rv_book_mark))
            showEmptyView()
        } else {
            ViewUtils.show(findViewById<RecyclerView>(R.id.rv_book_mark))
            ViewUtils.hide(findViewById<EmptyView>(R.id.empty_view_book_mark))
        }
    }

    // 长按触发进入多选
    private fun onItemLongClick(item: BookMark, position: Int) {
        // Marks the pressed row as checked before asking for edit mode; the bars change only when
        // uiStateLiveData reports Ready.
        item.apply {
            isChecked = true
        }
        bookMarkAdapter.notifyItemChanged(position)
        bookMarkViewModel.enterEditMode()
        onCheckedCountChange() // 更新计数显示
    }

    private fun showEmptyView() {
        initEmptyView()
        ViewUtils.show(findViewById<EmptyView>(R.id.empty_view_book_mark))
    }

    /**
     * Empty view and list are set up before observers are registered, so the adapter is already
     * attached when bookmark data is delivered; click listeners come last.
     */
    override fun initView() {
        initEmptyView()
        initBookMarkList()
        initObserver()
        initListener()
    }

    override fun onBackPressed() {
        // Back leaves selection mode instead of closing the screen while rows are being selected.
        if (bookMarkViewModel.uiStateLiveData.value is BookmarkViewState.Ready) {
            bookMarkViewModel.exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception from super.onCreate, the page-show event or the initial query goes to
        // GaeaExceptionCatcher.handler instead of propagating. initData asks for all bookmarks,
        // and the results arrive through the bookMarks observer.
        runCatching {
            super.onCreate(savedInstanceState)
            EventTraceReporter.logPageShow("bookmark_page_show", "bookmark", source = getSource())
            initData()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun getLayoutId(): Int = R.layout.home_activity_book_mark

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Exceptions from the base onPostCreate are passed to the same handler instead of
        // propagating.
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostResume() {
        runCatching {
            // Exceptions from the base onPostResume are caught and handled in the same way.
            super.onPostResume()
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, source: String) {
            // The source is stored under "param_source", the same key getSource reads back.
            val intent = Intent(context, BookMarkActivity::class.java).apply {
                putExtra("param_source", source)
            }
            context.startActivity(intent)
        }
    }
}
