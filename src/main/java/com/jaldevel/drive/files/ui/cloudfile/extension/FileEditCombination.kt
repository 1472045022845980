/*
 * Builds the bottom action bar shown while files are selected, inflating it into the given
 * container and wiring its download, share, delete, rename, picture-edit and More buttons to the
 * file presenter and the share-directory presenter. Each public entry point calls init first; init
 * wires listeners once, and only while the fragment still has a live view. It also registers this
 * object with the view lifecycle so the More dialog is closed on destroy. A flag derived from the
 * presenter's multi-selection state decides whether Delete sits on the bar or inside the More
 * dialog. An optional IFileEditListener hears about every tapped action and answers mode and
 * visibility questions.
 */
package com.jaldevel.drive.files.ui.cloudfile.extension

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.files.ui.cloudfile.presenter.JaldevelFilePresenter
import com.jaldevel.drive.files.ui.cloudfile.presenter.ShareDirectoryPresenter
import com.jaldevel.drive.ui.share.ShareHelper
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.dialog.ActionDialogBuilder
import com.jaldevel.drive.ui.widget.dialog.EditMoreDialog
import com.jaldevel.drive.vip.VipManager
import com.jaldevel.drive.vip.ui.BusinessGuideActivity
import com.torsavio.united.widget.setVisible
import com.torsavio.united.widget.show

/**
 * 文件编辑模式下的底部操作栏及“更多”菜单
 */
class FileEditCombination(
    container: ViewGroup,
    private val fragment: BaseFragment,
    present: JaldevelFilePresenter,
    private val shareDirectoryPresenter: ShareDirectoryPresenter
) : LifecycleObserver {

    private val filePresenter: JaldevelFilePresenter = present

    private val bottomViewGroup: View
    private val bottomBarView: LinearLayout
    private val buttonDownload: Button
    private val buttonShare: Button
    private val buttonDelete: Button
    private val buttonRename: Button

    private val clEditContainer: View

    private val buttonEdit: Button
    private val buttonMore: Button

    /**
     * Set once init has run; keeps listeners from being wired twice and the observer from being
     * added twice.
     */
    private var hasInit = false
    private var moreEditDialog: EditMoreDialog? = null
    /**
     * Mirrors hasMultiSelection: when true, the bar's Delete button is hidden and Delete is
     * offered in the More dialog instead, so Delete appears in exactly one place.
     */
    private var isButtonEditShow = true

    private var editListener: IFileEditListener? = null

    init {
        val inflater = LayoutInflater.from(container.context)
        // With attachToRoot true, inflate returns the container itself, so the findViewById calls
        // below search the whole container.
        bottomViewGroup = inflater.inflate(R.layout.layout_file_edit_bottomgroup, container, true)

        bottomBarView = bottomViewGroup.findViewById(R.id.root_bottom_bar)
        buttonDownload = bottomViewGroup.findViewById(R.id.btn_to_download)
        buttonShare = bottomViewGroup.findViewById(R.id.btn_to_share)
        buttonDelete = bottomViewGroup.findViewById(R.id.btn_to_delete)
        buttonRename = bottomViewGroup.findViewById(R.id.btn_to_rename)

        clEditContainer = bottomViewGroup.findViewById(R.id.cl_edit_container)

        buttonEdit = bottomViewGroup.findViewById(R.id.btn_to_edit)
        buttonMore = bottomViewGroup.findViewById(R.id.btn_more)

        // May do nothing if the fragment has no view yet; enterEditMode and setActionsEnabled call
        // init again later.
        init()
    }

    fun setEditListener(editListener: IFileEditListener?) {
        this.editListener = editListener
    }

    private fun init() {
        // The view check matters because viewLifecycleOwner is unavailable without a view.
        if (fragment.view!= null && !fragment.isDestroying && !hasInit) {
            hasInit = true
        // Bound to the view lifecycle, so onDestroy runs when the fragment's view is destroyed,
        // not only the fragment.
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)

        bottomViewGroup.show()
        clEditContainer.show()

        // download
        buttonDownload.setOnClickListener {
            editListener?.onFileEditClick(EDIT_ITEM_DOWNLOAD)
            filePresenter.downloadIfPermitted()
        }
        // share
        buttonShare.setOnClickListener {
            editListener?.onFileEditClick(EDIT_ITEM_SHARE)
            // Without a listener, the share source comes from ShareHelper instead.
            val shareType = editListener?.shareFromWhere ?: ShareHelper.ShareSourceType.resolveShareFromWhere(
                2, 9)
            filePresenter.shareSelectedFiles(shareType)
        }
        // delete
        buttonDelete.setOnClickListener {
            editListener?.onFileEditClick(EDIT_ITEM_DELETE)
            filePresenter.onDeleteClicked()
        }
        // rename
        buttonRename.setOnClickListener {
            editListener?.onFileEditClick(EDIT_ITEM_RENAME)
            filePresenter.onRenameClicked()
        }

        // more
        buttonMore.setOnClickListener {
            showMoreDialog()
        }

        buttonEdit.show()
        buttonEdit.setOnClickListener {
            editListener?.onFileEditClick(EDIT_ITEM_PICTURE_EDIT)
            openEditOrVipPage()
        }
        }
    }

    private fun openEditOrVipPage() {
        // A non-VIP tap opens the guide page instead; if the fragment has no context, nothing
        // happens.
        if (VipManager.isVip()) {
            filePresenter.editSelectedPicture()
        } else {
            fragment.context?.let { BusinessGuideActivity.start(it, from = 10025) }
        }
    }

    private fun showMoreDialog() {
        // Stops a second dialog from stacking on top of one already open.
        if (moreEditDialog?.isShowing == true) {
            return
        }

        val builder = ActionDialogBuilder(fragment.activity)
        for (item in buildMoreMenuItems()) {
            builder.addItem(item.titleRes, item.iconRes, item.listener)
        }
        val dialog = builder.build()
        dialog.show()
        // Kept so menu item clicks and onDestroy can close it.
        moreEditDialog = dialog
    }

    // 更多对话框里面menu item
    private fun buildMoreMenuItems(): List<EditMenuItem> {
        // With no listener this counts as cloud mode, so the safebox Rename item is never offered.
        // Example: in safebox mode with a multi-selection, and rename and move-to-myfile allowed,
        // the list is Move, Copy, Delete, Rename, move-to-myfile.
        val editModel = editListener?.editModel ?: EDIT_MODEL_CLOUD
        val terms = mutableListOf<EditMenuItem>()

        terms += createMenuItem(EDIT_ITEM_MOVE)
        terms += createMenuItem(EDIT_ITEM_COPY)
        if (isButtonEditShow) {
            terms += createMenuItem(EDIT_ITEM_DELETE)
        }

        if (editModel == EDIT_MODEL_SAFEBOX) {
            if (editListener?.checkViewShow(EDIT_ITEM_RENAME) == true) {
                terms += createMenuItem(EDIT_ITEM_RENAME)
            }
        }

        if (editListener?.checkViewShow(EDIT_ITEM_MOVE_TO_MYFILE) == true) {
            terms += createMenuItem(EDIT_ITEM_MOVE_TO_MYFILE)
        }

        return terms
    }

    private fun createMenuItem(type: Int): EditMenuItem = EditMenuItem(
        titleRes = getMenuItemTitleRes(type),
        iconRes = getMenuItemIconRes(type),
        listener = createItemClickListener(type)
    )

    /**
     * The else branch handles EDIT_ITEM_MOVE and any unknown type alike.
     */
    private fun createItemClickListener(type: Int): View.OnClickListener = when (type) {
        EDIT_ITEM_DELETE -> View.OnClickListener {
            closeMoreDialogAndNotify(type)
            filePresenter.onDeleteClicked()
        }
        EDIT_ITEM_RENAME -> View.OnClickListener {
            closeMoreDialogAndNotify(type)
            filePresenter.onRenameClicked()
        }
        EDIT_ITEM_COPY -> View.OnClickListener {
            closeMoreDialogAndNotify(type)
            shareDirectoryPresenter.onButtonCopy()
        }
        EDIT_ITEM_MOVE_TO_MYFILE -> View.OnClickListener {
            closeMoreDialogAndNotify(type)
            filePresenter.moveSelectedFiles(EDIT_MODEL_CLOUD_MOVETO_SAFEBOX)
        }
        else -> View.OnClickListener { // EDIT_ITEM_MOVE
            closeMoreDialogAndNotify(type)
            filePresenter.moveSelectedFiles(EDIT_MODEL_CLOUD_COPYTO)
        }
    }

    /**
     * The dialog is closed before the listener hears of the click.
     */
    private fun closeMoreDialogAndNotify(type: Int) {
        moreEditDialog?.close()
        editListener?.onFileEditClick(type)
    }

    /**
     * Re-reads the selection state on each call, so Delete is placed on the bar or in the More
     * menu to match the current selection.
     */
    fun enterEditMode(isShow: Boolean) {
        init()

        bottomViewGroup.setVisible(isShow)

        // With no listener this compares null to 257 and hides Rename.
        buttonRename.setVisible(editListener?.editModel == EDIT_MODEL_CLOUD)
        isButtonEditShow = filePresenter.hasMultiSelection()

        clEditContainer.show()

        buttonDelete.setVisible(!isButtonEditShow)
        // requireContext throws if the fragment is detached, so this path assumes an attached
        // fragment.
        if (isShow) {
            val animation: Animation =
                AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slide_bottom_to_top)
            bottomBarView.startAnimation(animation)
        }
    }

    /**
     * Each call may also move Delete off the bar; the reverse move happens only in enterEditMode.
     */
    fun setActionsEnabled(enabled: Boolean) {
        init()

        buttonDelete.isEnabled = enabled
        buttonMore.isEnabled = enabled
        buttonDownload.isEnabled = enabled
        buttonShare.isEnabled = enabled

        // Rename is enabled only if the listener explicitly allows it; with no listener it stays
        // disabled.
        buttonRename.isEnabled = enabled && editListener?.checkViewShow(EDIT_ITEM_RENAME) == true
        buttonEdit.isEnabled = enabled && filePresenter.hasMultiSelection()

        // isShown is true only if Delete and all its ancestors are visible. When a single
        // selection grows to several, Delete moves into the More menu.
        if (buttonDelete.isShown && filePresenter.hasMultiSelection()) {
            buttonDelete.setVisible(false)
            clEditContainer.show()
            isButtonEditShow = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        moreEditDialog?.close()
        moreEditDialog = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Canceled results and results without an Intent are dropped, even for
        // ACTION_SHARE_DELETE, which never reads the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (data == null) {
            return
        }
        when (requestCode) {
            ACTION_CHOOSE_COPY_DIR -> {
                // The chosen directory arrives as a CloudFile under "SELECT_PATH"; if the extra is
                // missing, nothing happens.
                data.getParcelableExtra<CloudFile>("SELECT_PATH")
                    ?.let { dirPath ->
                        shareDirectoryPresenter.copyToDirectory(dirPath.filePath)
                    }
            }
            ACTION_CHOOSE_MOVE_DIR -> {
                data.getParcelableExtra<CloudFile>("SELECT_PATH")
                    ?.let { dirPath ->
                        filePresenter.moveFiles(dirPath.filePath, null)
                    }
            }

            ACTION_SHARE_DELETE -> {
                filePresenter.retryPendingDelete()
            }
            else -> {
            }
        }
    }


    /**
     * Unknown types fall through to the move labels, matching the else branch in
     * createItemClickListener.
     */
    private fun getMenuItemTitleRes(type: Int): Int = when (type) {
        EDIT_ITEM_RENAME -> R.string.rename_text
        EDIT_ITEM_DELETE -> R.string.delete
        EDIT_ITEM_MOVE_TO_MYFILE -> R.string.move_to_myfile
        EDIT_ITEM_COPY -> R.string.copy_files
        else -> R.string.move_files
    }

    private fun getMenuItemIconRes(type: Int): Int = when (type) {
        EDIT_ITEM_RENAME -> R.drawable.ic_menu_rename
        EDIT_ITEM_DELETE -> R.drawable.ic_menu_delete
        EDIT_ITEM_MOVE_TO_MYFILE -> R.drawable.ic_menu_save_to_disk
        EDIT_ITEM_COPY -> R.drawable.ic_menu_copy
        else -> R.drawable.ic_menu_move
    }

    companion object {

        /**
         * Request codes compared against requestCode in onActivityResult.
         */
        private const val ACTION_CHOOSE_COPY_DIR = 0x65
        private const val ACTION_CHOOSE_MOVE_DIR = 0x6e
        private const val ACTION_SHARE_DELETE = 0x15f

        /**
         * Action codes passed to onFileEditClick and checkViewShow.
         */
        private const val EDIT_ITEM_DOWNLOAD = 1
        private const val EDIT_ITEM_SHARE = 2
        private const val EDIT_ITEM_DELETE = 3
        private const val EDIT_ITEM_RENAME = 4
        private const val EDIT_ITEM_MOVE = 5
        private const val EDIT_ITEM_COPY = 6
        private const val EDIT_ITEM_MOVE_TO_MYFILE = 7
        private const val EDIT_ITEM_PICTURE_EDIT = 9

        /**
         * Compared against the listener's editModel.
         */
        private const val EDIT_MODEL_CLOUD = 257
        private const val EDIT_MODEL_SAFEBOX = 258

        /**
         * Codes passed to moveSelectedFiles.
         */
        private const val EDIT_MODEL_CLOUD_MOVETO_SAFEBOX = 1
        private const val EDIT_MODEL_CLOUD_COPYTO = 4
    }
}
