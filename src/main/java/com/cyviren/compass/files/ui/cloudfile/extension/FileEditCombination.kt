/*
 * Drives the bottom edit bar of a cloud file list. It inflates the bar into the given container,
 * wires the bar's buttons to the file and share-directory presenters, and builds a more-actions
 * dialog for the other actions. Most clicks first report an action type to the optional
 * IFileEditListener, then call a presenter. Event binding waits until the fragment has a view;
 * init, setEditEnabled or showBottomBar can each trigger it, but it runs only once.
 * onActivityResult finishes the copy, move and delete-retry flows started elsewhere.
 */
package com.cyviren.compass.files.ui.cloudfile.extension

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.GlobalSettingsHolder
import com.cyviren.compass.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.cyviren.compass.files.ui.cloudfile.presenter.ShareDirectoryPresenter
import com.cyviren.compass.ui.share.bitpack.IntPacker
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.dialog.EditMoreDialog
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.BusinessGuideActivity

/**
 * 编辑模式
 */
class FileEditCombination(
    container: ViewGroup,
    private val fragment: BaseFragment,
    private val present: JaldevelFilePresenter,
    private val shareDirectoryPresenter: ShareDirectoryPresenter
) : LifecycleObserver {

    // 基础配置

    private var canEdit = true

    /**
     * With attachToRoot true, inflate returns the container itself, so this field is the container
     * holding the bar, and hiding it hides the whole container.
     */
    private val bottomViewGroup: View = LayoutInflater.from(container.context)
        .inflate(R.layout.my_jaldevel_bottom_bar, container, true)

    private val bottomBar: LinearLayout = bottomViewGroup.findViewById(R.id.root_bottom_bar)

    // 底部编辑栏-下载
    private val downloadButton: Button =
        bottomViewGroup.findViewById(R.id.btn_to_download)

    // 底部编辑栏-分享
    private val shareButton: View =
        bottomViewGroup.findViewById(R.id.btn_to_share)
    private val shareEarnRed: View =
        bottomViewGroup.findViewById(R.id.share_earn_red)

    // 底部编辑栏-删除
    private val deleteButton: Button =
        bottomViewGroup.findViewById(R.id.btn_to_delete)

    // 底部编辑栏-重命名
    private val renameButton: Button =
        bottomViewGroup.findViewById(R.id.btn_to_rename)

    // 底部编辑栏-编辑
    private val editContainer: View =
        bottomViewGroup.findViewById(R.id.cl_edit_container)
    private val editButton: Button =
        bottomViewGroup.findViewById(R.id.btn_to_edit)

    // 底部编辑栏-更多
    private val moreButton: Button =
        bottomViewGroup.findViewById(R.id.btn_more)

    /**
     * Kept so that a second tap on More does not stack dialogs, and so the dialog can be closed
     * after an action or on destroy.
     */
    private var moreDialog: EditMoreDialog? = null

    private var editListener: IFileEditListener? = null

    /**
     * Guards bindEventsIfReady so the listeners and the lifecycle observer are attached at most
     * once.
     */
    private var viewsBound = false

    init {
        bindEventsIfReady()
    }

    // 功能定义

    private fun openVipOrGuide() {
        // Members go straight to picture editing; others get the guide screen, which is skipped if
        // the fragment has no context.
        if (VipInfoManager.isVip()) {
            present.editPicture()
        } else {
            fragment.context?.let {
                BusinessGuideActivity.launchGuide(
                    it,
                    sceneType = 10025
                )
            }
        }
    }

    private fun showMoreDialog() {
        // Items are rebuilt on each open, so they follow the current canEdit value and listener
        // answers.
        if (moreDialog?.isShowing == true) return
        val actionDialogBuilder = MoreActionDialogBuilder(fragment.activity)
        buildToolItems().forEach {
            actionDialogBuilder.addItem(it.titleRes, it.iconRes, it.clickListener)
        }
        moreDialog = actionDialogBuilder.build()
        moreDialog?.show()
    }

    private fun dispatchEditClick(actionType: Int) {
        // Closes the dialog before the listener and presenter run, so whatever they open is not
        // left under an open dialog.
        moreDialog?.close()
        editListener?.onFileEditClick(actionType)
    }

    private fun createToolListener(actionType: Int): View.OnClickListener {
        // Maps an action type to its handler: 3 deletes, 4 renames, 6 calls the share-directory
        // presenter's onMoveClicked, 7 calls moveSelected(1), and any other type, including 5,
        // calls moveSelected(4).
        return when (actionType) {
            // 删除
            3 -> View.OnClickListener {
                dispatchEditClick(actionType)
                present.onDeleteClick()
            }
            // 重命名
            4 -> View.OnClickListener {
                dispatchEditClick(actionType)
                present.onRenameClick()
            }
            // 复制
            6 -> View.OnClickListener {
                dispatchEditClick(actionType)
                shareDirectoryPresenter.onMoveClicked()
            }
            // 保险箱
            7 -> View.OnClickListener {
                dispatchEditClick(actionType)
                present.moveSelected(1)
            }
            // 移动
            else -> View.OnClickListener {
                dispatchEditClick(actionType)
                present.moveSelected(4)
            }
        }
    }

    private fun createToolItem(actionType: Int): EditToolItem {
        return EditToolItem(
            getToolTitleRes(actionType),
            getToolIconRes(actionType),
            createToolListener(actionType)
        )
    }

    @DrawableRes
    private fun getToolIconRes(actionType: Int): Int {
        return when (actionType) {
            3 -> R.drawable.edit_tools_delete_box
            4 -> R.drawable.photo_edit_more_changename
            6 -> R.drawable.edit_tools_copy_btn
            7 -> R.drawable.edit_tools_safe_box
            else -> R.drawable.edit_tools_move_btn
        }
    }

    @StringRes
    private fun getToolTitleRes(actionType: Int): Int {
        return when (actionType) {
            3 -> R.string.delete
            4 -> R.string.rename
            6 -> R.string.copy_to
            7 -> R.string.safebox_move_to
            else -> R.string.move_to
        }
    }

    private fun buildToolItems(): ArrayList<EditToolItem> {
        // Without a listener the model defaults to 257, which never equals 258, so rename is left
        // out; the list then holds only types 5 and 6, plus delete when canEdit is true.
        val editModel: Int = editListener?.editModel ?: 257
        val toolItems = ArrayList<EditToolItem>()

        // 移动/复制
        toolItems += createToolItem(5)
        toolItems += createToolItem(6)

        // 删除
        if (canEdit) toolItems += createToolItem(3)

        // 重命名
        if (editModel == 258) {
            if (editListener?.checkViewShow(4) == true) {
                toolItems += createToolItem(4)
            }
        }

        // 保险箱
        if (editListener?.checkViewShow(7) == true) {
            toolItems += createToolItem(7)
        }

        return toolItems
    }

    private fun bindEventsIfReady() {
        // Returns early while the fragment has no view, because viewLifecycleOwner is not
        // available then, or when it is being torn down or is already bound.
        if (fragment.view == null || fragment.isDestroying || viewsBound) return
        // Set before binding; the observer added next sits on the view lifecycle, so onDestroy
        // runs when the fragment's view is destroyed.
        viewsBound = true

        // 注册相关生命周期
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)

        // 底部栏初始隐藏
        ViewUtils.gone(bottomViewGroup)

        // 默认隐藏
        ViewUtils.gone(editContainer)

        // 下载
        downloadButton.setOnClickListener {
            editListener?.onFileEditClick(1)
            present.onDownloadClick()
        }

        // 分享
        val showShareEarnRed = GlobalSettingsHolder.ShareEarnRedDot.shouldShow()
        shareEarnRed.visibility = if (showShareEarnRed) View.VISIBLE else View.GONE
        shareButton.setOnClickListener {
            editListener?.onFileEditClick(2)
            // The share source comes from the listener and falls back to IntPacker.packTwo(2, 9)
            // when no listener is set.
            present.shareSelected(
                editListener?.shareFromWhere
                    ?: IntPacker.packTwo(2, 9)
            )
        }

        // 删除
        deleteButton.setOnClickListener {
            editListener?.onFileEditClick(3)
            present.onDeleteClick()
        }

        // 重命名
        renameButton.setOnClickListener {
            editListener?.onFileEditClick(4)
            present.onRenameClick()
        }

        // 更多
        moreButton.setOnClickListener {
            showMoreDialog()
        }

        // 编辑
        ViewUtils.gone(editButton)
        // Reports type 9, then lets openVipOrGuide choose between picture editing and the guide
        // screen.
        editButton.setOnClickListener {
            editListener?.onFileEditClick(9)
            openVipOrGuide()
        }
    }

    // 状态变化

    fun setEditListener(editListener: IFileEditListener?) {
        this.editListener = editListener
    }

    /**
     * Binding first means a view created after construction still gets its listeners before any
     * state is changed.
     */
    fun setEditEnabled(enable: Boolean) {
        bindEventsIfReady()
        deleteButton.isEnabled = enable
        moreButton.isEnabled = enable
        downloadButton.isEnabled = enable
        shareButton.isEnabled = enable
        // Rename is enabled only when the listener allows type 4; with no listener it stays
        // disabled.
        renameButton.isEnabled =
            enable && editListener?.checkViewShow(4) == true
        editButton.isEnabled = enable && present.hasMultiSelection()
        // With several files selected, delete moves off the bar: hiding the button and setting
        // canEdit makes buildToolItems add the delete item to the dialog instead.
        if (deleteButton.isShown && present.hasMultiSelection()) {
            ViewUtils.gone(deleteButton)
            ViewUtils.gone(editContainer)
            canEdit = true
        }
    }

    fun showBottomBar(show: Boolean) {
        bindEventsIfReady()
        ViewUtils.setVisible(bottomViewGroup, show)
        // The bar's rename button shows only for model 257, while buildToolItems offers rename
        // only for 258, so rename appears in at most one place.
        ViewUtils.setVisible(renameButton, editListener?.editModel == 257)
        // canEdit follows multi-selection. When it is true, the bar's delete button is hidden and
        // delete goes into the dialog. When it is false, delete stays on the bar and out of the
        // dialog.
        this.canEdit = present.hasMultiSelection()
        ViewUtils.gone(editContainer)
        ViewUtils.setVisible(deleteButton, !this.canEdit)

        // The slide-in animation plays only when showing, and hiding happens at once.
        // requireContext throws if the fragment is detached.
        if (show) {
            AnimationUtils.loadAnimation(
                fragment.requireContext(),
                R.anim.bottom_bar_show
            ).apply {
                bottomBar.startAnimation(this)
            }
        }
    }

    // 生命周期

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Runs when the view lifecycle ends, so the dialog does not outlive the view it was shown
        // over.
        moreDialog?.close()
        moreDialog = null
    }

    // 回调

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Branch order matters: a cancelled result or null data ends handling, so request 351,
        // which reads no data, retries deletion only when data came back.
        when {
            resultCode == Activity.RESULT_CANCELED -> {
            }
            data == null -> {
            }
            requestCode == 101 -> {
                // Request 101 copies the selection into the picked folder's path; a missing
                // SELECT_PATH extra is ignored.
                val selectPath =
                    data.getParcelableExtra<CloudFile?>("SELECT_PATH")

                if (selectPath != null) {
                    shareDirectoryPresenter.copyFiles(selectPath.filePath)
                }
            }
            requestCode == 110 -> {
                val selectPath =
                    data.getParcelableExtra<CloudFile?>("SELECT_PATH")

                if (selectPath != null) {
                    present.moveToPath(selectPath.filePath, null)
                }
            }
            requestCode == 351 -> {
                present.retryDeleteFiles()
            }
        }
    }
}
