/*
 * Shows a cloud file's or folder's properties in a bottom sheet: name, icon or thumbnail, type,
 * size for files, location, server create and edit times, owner and editor. The constructor sets
 * the layout and fills every view from mFile. showDialog then shows the sheet, dims the background
 * and fills owner and editor. When a renameReceiver is given, tapping the name opens a rename
 * dialog. The inner RenamResultReceiver then updates the shown name and mFile, and forwards the
 * outcome to that receiver.
 */
package com.jaldevel.drive.files.ui.preview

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
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.base.imageloader.GlideImageLoader
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.utils.FileType
import com.jaldevel.drive.files.PathFormatter
import com.jaldevel.drive.files.ui.cloudfile.presenter.CreateFolderHelper
import com.jaldevel.drive.files.ui.cloudfile.presenter.FolderNavigator
import com.jaldevel.drive.kernel.android.util.AndroidFileUtils
import com.jaldevel.drive.kernel.android.util.SpannableTextUtils
import com.jaldevel.drive.kernel.util.TimeFormatter
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.util.FileNameUtils
import com.jaldevel.drive.util.FileSizeFormatter
import com.jaldevel.drive.util.receiver.BaseResultReceiver
import com.jaldevel.drive.util.receiver.ErrorType
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * mFile is read by every display method and rewritten after a successful rename; renameReceiver
 * both enables renaming and receives its outcome.
 */
class SubShareDirectorOrFileInfoDialog(
    context: Context,
    var mFile: CloudFile,
    var mActivity: Activity,
    var renameReceiver: ResultReceiver? = null
) : BottomSheetDialog(context, R.style.BottomSheetDialogTransparent) {

    /**
     * View references stay null if the layout has no matching id, so most writes go through ?.
     */
    private var mTittleInfo: TextView? = null
    private var mImageIcon: ImageView? = null
    private var mTextName: TextView? = null
    private var mTextType: TextView? = null
    private var mTextSize: TextView? = null
    private var mTextLocation: TextView? = null
    private var mTextEditTime: TextView? = null
    private var mLayoutLocation: ConstraintLayout? = null
    private var mTextOwner: TextView? = null
    private var mTextCreateTime: TextView? = null
    private var mTextEditor: TextView? = null
    private var mLoadingDialog: Dialog? = null
    private var mTextCreateTimeLabel: TextView? = null
    private var mTextEditTimeLabel: TextView? = null
    /**
     * Label hidden together with mTextOwner when there is no owner name.
     */
    private var textOwnerTitle: TextView? = null
    private var textEditorTitle: TextView? = null
    private var enterDir: ImageView? = null

    /**
     * The content view must be set before initView, because its findViewById lookups search that
     * layout.
     */
    init {
        setContentView(R.layout.directory_or_file_info_layout)
        initView()
    }

    companion object DialogLauncher {
        /**
         * The order matters: show() creates the visible window before setDim changes its
         * attributes, and initEditorName fills owner and editor after all views are bound.
         */
        fun showDialog(
            activity: Activity,
            file: CloudFile,
            receiver: ResultReceiver?
        ) {
            val builder = SubShareDirectorOrFileInfoDialog(activity, file, activity, receiver)
            builder.show()
            builder.setDim()
            builder.initEditorName()
        }
    }

    /**
     * Pins the sheet to the bottom at full width and content height, with no decor padding so it
     * spans edge to edge; missing attributes fall back to fresh LayoutParams.
     */
    private fun popWindow() {
        val window = window
        if (null != window) {
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)

            val lp = window.attributes ?: WindowManager.LayoutParams()
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp


            window.setWindowAnimations(R.style.Animation)
        }

    }


    /**
     * The dim amount of 0.6 only takes effect because FLAG_DIM_BEHIND is also set.
     */
    fun setDim() {
        val window = window
        if (null != window) {
            val params = window.attributes ?: WindowManager.LayoutParams()
            // This adds FLAG_DIM_BEHIND to the window's existing flags.
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.setDimAmount(0.6f)
            window.attributes = params
        }
    }

    /**
     * Binds views, fills them through updateFileInfo, then wires the name and close listeners.
     */
    private fun initView() {
        popWindow()
        val bottom_Sheet = findViewById<View>(R.id.design_bottom_sheet)
        // Clearing the sheet container's background lets the layout's own background show through
        // the transparent style.
        bottom_Sheet?.setBackgroundColor(context.resources.getColor(R.color.transparent))
        mTittleInfo = findViewById(R.id.title_info)
        mImageIcon = findViewById(R.id.icon)
        mTextName = findViewById(R.id.name)
        mTextType = findViewById(R.id.type)
        mTextSize = findViewById(R.id.size)
        mTextLocation = findViewById(R.id.location)
        mTextEditTime = findViewById(R.id.edit_time)
        mLayoutLocation = findViewById(R.id.layout_location)
        mTextOwner = findViewById(R.id.owner)
        mTextCreateTime = findViewById(R.id.create_time)
        mTextEditor = findViewById(R.id.editor)
        mTextCreateTimeLabel = findViewById(R.id.title_create_time)
        mTextEditTimeLabel = findViewById(R.id.title_edit_time)
        textOwnerTitle = findViewById(R.id.title_size)
        textEditorTitle = findViewById(R.id.title_editor)
        enterDir = findViewById(R.id.enter_dir)
        updateFileInfo()
        // With no renameReceiver, tapping the name does nothing.
        mTextName?.setOnClickListener(View.OnClickListener {
            if (null != renameReceiver) {
                val path: String? = getCurrentPath(mFile)
                val parent: String? = mFile.fileName
                val oldcategory = mFile.category
                // The joined path "/apps" cannot be renamed; a toast is shown instead.
                if ("/apps" == path) {
                    ToastUtils.showToast(BaseApplication.getApp(), R.string.can_not_modify_name)
                    return@OnClickListener
                }

                // The rename result comes back through RenamResultReceiver; Handler() is bound to
                // the looper of the clicking thread.
                val createFolderHelper: CreateFolderHelper = CreateFolderHelper(
                    mActivity,
                    RenamResultReceiver(
                        this,
                        Handler()
                    ), path, parent, -1
                )
                // A positive category passes an empty parent path; otherwise the parent's path is
                // passed, and it is null when getParent() returns null.
                if (mFile!!.category > 0) {
                    createFolderHelper.showRenameDialog(
                        "",
                        mFile!!.isDir,
                        oldcategory
                    )
                } else {
                    createFolderHelper.showRenameDialog(
                        mFile!!.getParent()?.path,
                        mFile!!.isDir,
                        oldcategory
                    )
                }
            }
        })
        findViewById<ImageView>(R.id.close)?.setOnClickListener { dismiss() }
    }

    /**
     * Chooses the folder or file title and shows the size only for files.
     */
    private fun updateFileInfo() {
        if (mFile!!.isDir) {
            mTittleInfo?.setText(R.string.folder_attr)
        } else {
            mTittleInfo?.setText(R.string.file_attr)
            showDirectorySize(mFile!!.size)
        }

        val path: String = mFile!!.path
        // Paths starting with "http" hide the location row, so it cannot be tapped.
        if (path.startsWith("http")) {
            mLayoutLocation?.visibility = View.GONE
        } else {
            // For example, "/docs/a.txt" becomes "docs>a.txt" before formatting; tapping the row
            // opens the containing folder.
            mTextLocation?.text = PathFormatter.formatPath(getLocation())
            mLayoutLocation?.setOnClickListener {
                openDir()
            }
        }

        // The shown name is resolved from filePath joined with fileName.
        val filePath = FileNameUtils.resolveFileName(
            FileNameUtils.joinPath(
                mFile!!.filePath,
                mFile!!.fileName
            ), mFile!!.fileName
        )
        PathFormatter.formatPath(filePath)?.let {
            setfilename(it)
        }
        val fileName = mFile!!.fileName
        val iconRes = FileNameUtils.getFileIconRes(
            fileName,
            mFile!!.isDir,
            mFile!!.filePath
        )
        // Only non-folder images and videos get a 48-size thumbnail, with iconRes as fallback;
        // everything else shows the static icon.
        if (FileType.isImageOrVideo(mFile!!.fileName) && !mFile!!.isDir) {
            //缩略图现实
            GlideImageLoader.getInstance().loadThumbnail(
                mFile!!.filePath, iconRes, 0, 0, true,
                ThumbnailSizeType.THUMBNAIL_SIZE_48, mImageIcon, null
            )
        } else {
            GlideImageLoader.getInstance().loadIcon(iconRes, mImageIcon)
        }
        var fileType = FileType.getType(filePath, mFile!!.isDir)
        // The document check overrides whatever getType returned.
        if (FileType.isDoc(filePath)) {
            fileType = FileType.DOC
        }
        if (mTextType != null) {
            // The label is the base name plus a type word; for example, "clip.mp4" gives "clip"
            // followed by the video string. Types not listed produce an empty label.
            val type: String = if (mFile!!.isDir) context.getString(R.string.folder)
            else when (fileType) {
                FileType.VIDEO -> AndroidFileUtils.FileNameUtils
                    .getNameWithoutExtension(mFile!!.filename) +
                        context.getString(fileType.mResourceIdString)
                FileType.MUSIC -> AndroidFileUtils.FileNameUtils
                    .getNameWithoutExtension(mFile!!.filename) +
                        context.getString(fileType.mResourceIdString)
                FileType.DOC -> AndroidFileUtils.FileNameUtils
                    .getNameWithoutExtension(mFile!!.filename) +
                        context.getString(R.string.file_document)
                FileType.APK -> AndroidFileUtils.FileNameUtils
                    .getNameWithoutExtension(mFile!!.filename) +
                        context.getString(fileType.mResourceIdString)
                FileType.IMAGE -> AndroidFileUtils.FileNameUtils
                    .getNameWithoutExtension(mFile!!.filename) +
                        context.getString(fileType.mResourceIdString)
                else -> ""
            }
            mTextType!!.text = type
        }
        // Server times are in seconds and are multiplied into milliseconds, so 1700000000 becomes
        // 1700000000000. Zero means unknown, and both the label and the value are hidden.
        if (mFile!!.serverCTime != 0L) {
            mTextCreateTime?.text = TimeFormatter.formatTime(mFile!!.serverCTime * 1000L)
        } else {
            mTextCreateTimeLabel?.visibility = View.GONE
            mTextCreateTime?.visibility = View.GONE
        }
        if (mFile!!.serverMTime != 0L) {
            mTextEditTime?.text = TimeFormatter.formatTime(mFile!!.serverMTime * 1000L)
        } else {
            mTextEditTimeLabel?.visibility = View.GONE
            mTextEditTime?.visibility = View.GONE
        }
    }

    /**
     * The current account's display name is used as both owner and editor.
     */
    fun initEditorName() {
        showOwnerAndEditorName(
            AccountManager.AccountSession.getDisplayName(),
            AccountManager.AccountSession.getDisplayName()
        )
    }


    /**
     * Drops the first character and turns each "/" into ">"; a null or empty path gives "".
     */
    private fun getLocation(): String {
        val path: String? = mFile!!.path
        if (path.isNullOrEmpty()) return ""
        val location: String = path.substring(1)
        return location.replace("/", ">")
    }

    private fun getCurrentPath(item: CloudFile): String {
        return FileNameUtils.joinPath(item.filePath, item.fileName)
    }

    /**
     * Opens fully expanded, and skipping the collapsed state makes a downward drag close the sheet
     * instead of stopping halfway.
     */
    override fun onStart() {
        super.onStart()
        val bottomSheet: FrameLayout? = findViewById(R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.isSkipCollapsed = true
        }
    }

    /**
     * Returns without navigating when the path has no parent or the parent is empty. Otherwise it
     * opens the parent folder and closes the dialog.
     */
    private fun openDir() {
        val parent: String = AndroidFileUtils.FileNameUtils
            .getParentPath(mFile.path) ?: return
        if (TextUtils.isEmpty(parent)) {
            return
        }
        val fileItem: CloudFile = CloudFile(parent)
        FolderNavigator().openDirActivity(mActivity, fileItem)
        dismiss()
    }


    /**
     * A null or empty name hides both the value and its label.
     */
    private fun showOwnerAndEditorName(
        ownerName: String?,
        editorName: String?
    ) {
        if (!TextUtils.isEmpty(ownerName)) {
            mTextOwner?.text = ownerName
        } else {
            mTextOwner?.visibility = View.GONE
            textOwnerTitle?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(editorName)) {
            mTextEditor?.text = editorName
        } else {
            mTextEditor?.visibility = View.GONE
            textEditorTitle?.visibility = View.GONE
        }
    }

    /**
     * Forces the size label and value visible and writes the formatted byte count; the !! calls
     * throw if either id is missing from the layout.
     */
    private fun showDirectorySize(bytes: Long) {
        findViewById<TextView>(R.id.size_title)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.size)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.size)!!.text = FileSizeFormatter.formatSize(bytes)
    }

    private fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    /**
     * The link drawable sits two spaces after the name, in a 40 by 40 box shifted 30 pixels right.
     * It is shown only when renaming is possible; otherwise the plain name is used. Nothing is set
     * if the builder returns null.
     */
    fun setfilename(filename: String) {
        val typeface = mActivity.resources.getDrawable(R.drawable.icon_web_link)
        typeface.setBounds(30, 0, 70, 40)
        //SpannableStringBuilder 用于拼凑String字符串
        val builder = SpannableTextUtils.concatWithDrawable(
            filename,
            "  ", typeface
        )
        builder?.let {
            if (null != renameReceiver) mTextName?.text = it
            if (null == renameReceiver) {
                mTextName?.text = filename
            }
        }
    }

    /**
     * Carries the rename outcome from CreateFolderHelper back to this dialog.
     */
    private class RenamResultReceiver(
        reference: SubShareDirectorOrFileInfoDialog,
        handler: Handler
    ) : BaseResultReceiver<SubShareDirectorOrFileInfoDialog>(
        reference, handler, null
    ) {
        override fun onSuccess(
            reference: SubShareDirectorOrFileInfoDialog,
            resultData: Bundle?
        ) {
            super.onSuccess(reference, resultData)
            reference.apply {
                if (resultData != null) {
                    // These keys must match the ones the rename flow puts in the result bundle.
                    val oldPath = resultData.getString("rename_oldPath")
                    val newPath = resultData.getString("rename_newPath")
                    val newFileName = resultData.getString("rename_newFileName")
                    // Only a rename whose old path equals this file's filePath updates the display
                    // and mFile, so later taps and location clicks use the new values.
                    if (oldPath == mFile!!.filePath) {
                        val formatPath = PathFormatter.formatPath(
                            FileNameUtils.resolveFileName(
                                FileNameUtils
                                    .joinPath(
                                        newPath,
                                        newFileName
                                    ), newFileName
                            )
                        )
                        if (null != formatPath) {
                            setfilename(formatPath)
                        }
                        mFile.filename = newFileName
                        mFile.path = newPath
                    }
                }
                // Success is forwarded with code 1, and the bundle may be null.
                if (null != renameReceiver) {
                    renameReceiver!!.send(1, resultData)
                }
            }
        }


        override fun onFailed(
            reference: SubShareDirectorOrFileInfoDialog,
            errType: ErrorType,
            errno: Int,
            errorInfo: Bundle
        ): Boolean {
            // Failure is forwarded with code 2 before the base class handles it, and the base
            // class result is returned.
            reference.renameReceiver?.send(2, errorInfo)
            return super.onFailed(reference, errType, errno, errorInfo)
        }
    }
}
