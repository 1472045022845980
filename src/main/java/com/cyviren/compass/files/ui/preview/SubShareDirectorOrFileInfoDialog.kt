/*
 * Shows a bottom-sheet dialog with the details of one CloudFile: its title, icon, name, type,
 * size, location, creation and edit times, and owner and editor. The constructor inflates the
 * layout and fills every view from mFile. The companion's showInfoDialog then shows the dialog,
 * dims the window behind it and fills the owner and editor rows. When a renameReceiver is given,
 * tapping the name opens a rename dialog. The rename result comes back through the nested
 * receiver, which updates the shown name and mFile and forwards the outcome to renameReceiver.
 * Tapping the location opens the parent folder and dismisses the dialog.
 */
package com.cyviren.compass.files.ui.preview

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.constraintlayout.widget.ConstraintLayout

import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.DateFormatFactory
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.files.getFileDirectoryWithoutSuffix
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener
import com.cyviren.compass.util.FileSizeFormatter
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.cyviren.compass.util.receiver.BaseResultReceiver
import com.cyviren.compass.util.receiver.ErrorType

/**
 * context supplies the bottom-sheet theme, while mActivity supplies resources for the edit icon
 * and is the host for the rename helper and the folder opener. renameReceiver being null turns
 * renaming off.
 */
class SubShareDirectorOrFileInfoDialog(
    context: Context, var mFile: CloudFile, var mActivity: Activity, var renameReceiver: ResultReceiver? = null
) : BottomSheetDialog(context, R.style.Theme_Design_BottomSheetDialog) {

    /**
     * These view references are bound once in initView; they are nullable because findViewById may
     * find no matching view, so most writes go through safe calls.
     */
    private var mTittleInfo: TextView? = null
    private var mImageIcon: ImageView? = null
    private var mTextName: TextView? = null
    private var mTextType: TextView? = null
    private var mTextSize: TextView? = null
    private var mTextLocation: TextView? = null
    private var mTextEditTime: TextView? = null
    private var mTextCreateTime: TextView? = null
    private var mTextCreateTimeLabel: TextView? = null
    private var mTextEditTimeLabel: TextView? = null
    private var mTextOwner: TextView? = null
    private var textOwnerTitle: TextView? = null
    private var textEditorTitle: TextView? = null
    private var enterDir: ImageView? = null
    private var mLoadingDialog: Dialog? = null
    private var mTextEditor: TextView? = null
    private var mLayoutLocation: ConstraintLayout? = null

    /**
     * setContentView must run before initView, because every findViewById lookup there searches
     * the content set here.
     */
    init {
        setContentView(R.layout.activity_sub_share_director_or_file_info)
        initView()
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    /**
     * The full path built from filePath and fileName is both the rename target and the value
     * checked against "/apps".
     */
    private fun getCurrentPath(item: CloudFile): String {
        return PathUtils.joinPath(item.filePath, item.fileName)
    }

    /**
     * Drops the first character, normally the leading slash, and turns the remaining slashes into
     * ">", so "/a/b/c.txt" becomes "a>b>c.txt"; a null or empty path gives "".
     */
    private fun getLocation(): String {
        return if (!mFile.path.isNullOrEmpty()) {
            mFile.path!!.substring(1).replace("/", ">")
        } else ""
    }

    /**
     * The window is shaped first, then the sheet container is made transparent so only the
     * layout's own background shows; views are then bound and filled before the click listeners
     * are attached.
     */
    private fun initView() {
        popWindow()
        findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(
            context.resources.getColor(R.color.transparent)
        )
        mTittleInfo = findViewById(R.id.document_title)
        mImageIcon = findViewById(R.id.doc_info_icon)
        mTextName = findViewById(R.id.info_name)
        mTextType = findViewById(R.id.info_type)
        mTextSize = findViewById(R.id.info_size)
        mTextLocation = findViewById(R.id.info_location)
        mTextEditTime = findViewById(R.id.info_edit_time)
        mLayoutLocation = findViewById(R.id.layout_location)
        mTextOwner = findViewById(R.id.info_owner)
        mTextCreateTime = findViewById(R.id.info_create_time)
        mTextEditor = findViewById(R.id.info_editor)
        mTextCreateTimeLabel = findViewById(R.id.file_info_create_time)
        mTextEditTimeLabel = findViewById(R.id.file_info_edit_time)
        textOwnerTitle = findViewById(R.id.file_info_owner)
        textEditorTitle = findViewById(R.id.file_info_editor)
        enterDir = findViewById(R.id.enter_dir)
        updateFileInfo()
        // Renaming is offered only when the caller passed renameReceiver; otherwise the tap does
        // nothing.
        mTextName?.setOnClickListener {
            if (renameReceiver != null) {
                val path = getCurrentPath(mFile)
                val fileName = mFile.fileName
                val category = mFile.category
                if ("/apps" == path) {
                    ToastUtils.showToast(BaseApplication.getInstance2(), R.string.operation_invalid_hint)
                    return@setOnClickListener
                }
                // The Handler is created on the thread running this listener, so the rename result
                // is handled on that thread's looper.
                val createFolderHelper = CreateFolderHelper(
                    mActivity, RenamResultReceiver(this, Handler()), path, fileName, -1
                )
                // When category is above zero, an empty string is passed in place of the parent
                // path; otherwise the parent's path is passed and may be null.
                createFolderHelper.showRenameDialog(
                    if (mFile.category > 0) "" else mFile.parent?.path, mFile.isDir(), category
                )
            }
        }
        findViewById<ImageView>(R.id.close_document_dialog)?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * For "/a/b/c.txt" the parent "/a/b" is opened as a new CloudFile; an empty parent leaves the
     * dialog open and does nothing.
     */
    private fun openDir() {
        val path = PathUtils.getParentPath(mFile.path)
        if (TextUtils.isEmpty(path)) return
        val folder = CloudFile(path)
        val cloudFileOpener = CloudFileOpener()
        cloudFileOpener.openFile(mActivity, folder)
        this.dismiss()
    }

    /**
     * Anchors the dialog to the bottom edge, removes the decor padding and spans the full width
     * with content height; fresh params are used when the window has none.
     */
    private fun popWindow() {
        window?.run {
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            var tmp = attributes
            if (tmp == null) {
                tmp = WindowManager.LayoutParams()
            }
            tmp.width = WindowManager.LayoutParams.MATCH_PARENT
            tmp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = tmp
            setWindowAnimations(R.style.BottomDialogAnimation)
        }
    }


    /**
     * 显示大小
     */
    @UiThread
    private fun showDirectorySize(size: Long) {
        // The non-null assertions require both size views to exist in the layout; updateFileInfo
        // calls this only for entries that are not directories.
        findViewById<TextView>(R.id.file_info_size)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.info_size)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.info_size)!!.text = FileSizeFormatter.formatFileSize(size)
    }

    /**
     * 显示文件所有者和最后编辑者
     */
    @UiThread
    private fun showOwnerAndEditorName(owner: String?, editor: String?) {
        // TextUtils.isEmpty is true for null as well, so a missing owner or editor hides both the
        // value and its title instead of showing a blank row.
        if (!TextUtils.isEmpty(owner)) {
            mTextOwner?.text = owner
        } else {
            mTextOwner?.visibility = View.GONE
            textOwnerTitle?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(editor)) {
            mTextEditor?.text = editor
        } else {
            mTextEditor?.visibility = View.GONE
            textEditorTitle?.visibility = View.GONE
        }

    }

    /**
     * Each row is either filled or hidden, so the sheet only lists details the file actually has.
     */
    private fun updateFileInfo() {
        if (mFile.isDir()) {
            mTittleInfo?.setText(R.string.directory_info)
        } else {
            mTittleInfo?.setText(R.string.file_info)
            showDirectorySize(mFile.size)
        }
        // Paths starting with "http" hide the whole location row, so no click listener is set for
        // them and openDir cannot be reached.
        if (mFile.path.startsWith("http")) {
            mLayoutLocation?.visibility = View.GONE
        } else {
            mTextLocation?.text = getLocation().getFileDirectoryWithoutSuffix()
            mLayoutLocation?.setOnClickListener {
                openDir()
            }
        }
        val filename = PathUtils.getDisplayName(PathUtils.joinPath(mFile.filePath, mFile.fileName), mFile.fileName)
        // A null result from stripping the suffix leaves the name view as laid out.
        val name = filename.getFileDirectoryWithoutSuffix()
        if (name != null) {
            setfilename(name)
        }
        val resId = PathUtils.getFileIconResId(mFile.fileName, mFile.isDir(), mFile.filePath)
        // Only non-directory images and videos get a thumbnail, loaded from filePath at the 48
        // size with resId as the fallback; everything else shows the static icon.
        if (FileType.isImageOrVideo(mFile.fileName) && !mFile.isDir()) {
            GlideImageLoader.getInstance().loadThumbnailByUrl(
                mFile.filePath, resId, 0, 0, true, ThumbnailSizeType.THUMBNAIL_SIZE_48, mImageIcon, null
            )
        } else {
            GlideImageLoader.getInstance().loadResourceImage(resId, mImageIcon)
        }
        var type = FileType.getType(filename, mFile.isDir())
        // A document check on the display name overrides the general type, so documents always
        // take the DOC branch below.
        if (FileType.isDoc(filename)) {
            type = FileType.DOC
        }
        // Directories read "folder"; video, music, apk and image files show their extension
        // followed by the type's label, documents show their extension followed by the doc label,
        // and any other type leaves the text empty.
        mTextType?.text = if (mFile.isDir()) {
            context.getString(R.string.folder)
        } else when (type) {
            FileType.VIDEO, FileType.MUSIC, FileType.APK, FileType.IMAGE -> PathUtils.getFileExtension(
                mFile.filename
            ) + context.getString(
                type.mResourceIdString
            )
            FileType.DOC -> PathUtils.getFileExtension(
                mFile.filename
            ) + context.getString(
                R.string.file_type_doc
            )
            else -> {
                ""
            }
        }

        // A zero server time counts as unknown and hides the row; otherwise the value is
        // multiplied by 1000 before formatting, so 1000 becomes 1000000.
        if (mFile.serverCTime != 0L) {
            mTextCreateTime?.text = DateFormatFactory.formatDateTime(mFile.serverCTime * 1000)
        } else {
            mTextCreateTimeLabel?.visibility = View.GONE
            mTextCreateTime?.visibility = View.GONE
        }
        if (mFile.serverMTime != 0L) {
            mTextEditTime?.text = DateFormatFactory.formatDateTime(mFile.serverMTime * 1000)
        } else {
            mTextEditTimeLabel?.visibility = View.GONE
            mTextEditTime?.visibility = View.GONE
        }
    }

    /**
     * The same user id fills both owner and editor, so an empty id hides both rows at once.
     */
    fun initEditorName() {
        showOwnerAndEditorName(Account.getUserId(), Account.getUserId())
    }

    /**
     * The sheet opens fully expanded, and skipCollapsed makes a downward drag hide it instead of
     * stopping at a collapsed height.
     */
    override fun onStart() {
        super.onStart()
        findViewById<FrameLayout>(R.id.design_bottom_sheet)?.run {
            BottomSheetBehavior.from(this)?.run {
                state = BottomSheetBehavior.STATE_EXPANDED
                skipCollapsed = true
            }
        }
    }


    /**
     * Called by showInfoDialog right after show(); the flag is ORed in so the flags already on the
     * window are kept.
     */
    fun setDim() {
        window?.run {
            var tmp = attributes
            if (tmp == null) {
                tmp = WindowManager.LayoutParams()
            }
            // FLAG_DIM_BEHIND is added to the window's flags, with the background dimmed at 0.6.
            tmp.flags = tmp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            setDimAmount(0.6f)
            attributes = tmp
        }
    }

    /**
     * Two spaces and the ic_edit drawable are appended to the name. The bounds 30 to 70 by 0 to 40
     * give a 40 by 40 icon. If appendImageSpan returns null, the view keeps whatever text it had.
     */
    fun setfilename(filename: String) {
        val draw = mActivity.resources.getDrawable(R.drawable.ic_edit)
        draw.setBounds(30, 0, 70, 40)
        // The icon version, which hints that the name can be tapped, is shown only when renaming
        // is on; otherwise the plain name is used.
        ClipboardUtils.appendImageSpan(filename, "  ", draw)?.let { builder ->
            if (renameReceiver != null) {
                mTextName?.text = builder
            } else {
                mTextName?.text = filename
            }
        }
    }

    /**
     * Receives the rename outcome from CreateFolderHelper and applies it to the dialog given as
     * reference.
     */
    private class RenamResultReceiver(
        reference: SubShareDirectorOrFileInfoDialog, handler: Handler
    ) : BaseResultReceiver<SubShareDirectorOrFileInfoDialog>(
        reference, handler, null
    ) {
        override fun onSuccess(reference: SubShareDirectorOrFileInfoDialog, resultData: Bundle?) {
            super.onSuccess(reference, resultData)
            // The new name is shown and written into mFile only when the returned old path matches
            // mFile's filePath; a result for another entry is still forwarded below.
            if (resultData != null) {
                val oldPath = resultData.getString("rename_oldPath")
                val newPath = resultData.getString("rename_newPath")
                val newFileName = resultData.getString("rename_newFileName")
                if (oldPath == reference.mFile!!.filePath) {
                    PathUtils.getDisplayName(PathUtils.joinPath(newPath, newFileName), newFileName)
                        .getFileDirectoryWithoutSuffix()?.let {
                            reference.setfilename(it)
                        }
                    reference.mFile!!.filename = newFileName
                    reference.mFile!!.path = newPath
                }
            }
            if (reference.renameReceiver != null) {
                // 1: rename succeeded
                reference.renameReceiver!!.send(1, resultData)
            }
        }

        /**
         * The failure code is forwarded before delegating, and the super call's result is returned
         * unchanged.
         */
        override fun onFailed(
            reference: SubShareDirectorOrFileInfoDialog, errType: ErrorType, errno: Int, resultData: Bundle
        ): Boolean {
            if (reference.renameReceiver != null) {
                // 2: rename failed
                reference.renameReceiver!!.send(2, resultData)
            }
            return super.onFailed(reference, errType, errno, resultData)
        }

    }

    companion object {
        /** The name the document viewer opens the dialog by. */
        fun show(activity: Activity, file: CloudFile, receiver: ResultReceiver?) =
            showInfoDialog(activity, file, receiver)

        /**
         * The activity serves as both the theme context and mActivity. The steps run in order:
         * show, then dim, then fill the owner and editor rows.
         */
        fun showInfoDialog(
            activity: Activity, file: CloudFile, receiver: ResultReceiver?
        ) {
            SubShareDirectorOrFileInfoDialog(activity, file, activity, receiver).run {
                show()
                setDim()
                initEditorName()
            }
        }
    }


}
