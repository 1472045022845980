/*
 * A header that shows shortcut buttons for backup, uploading files, photos and videos, and
 * creating a folder. initView only records the container, and the buttons are inflated later, when
 * setEmptyGuideVisible(true) is called. Hiding empties the container and drops the references, so
 * the next show inflates the buttons again. Each time the content is inflated, shown again or the
 * lifecycle resumes, the backup button is hidden while photo auto backup is on. Each button
 * handler opens its screen through DriveContext and then reports a statistics event.
 */
package com.cyviren.compass.files.ui.cloudfile.header

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.EditLoadingDialog
import com.cyviren.compass.util.DeviceUtil
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 空态引导头部。
 */
class EmptyGuideHeaderView(
    context: Context,
) : BaseHeaderView(
    context,
    6,
), LifecycleEventObserver {
    /**
     * Created on first access and then reused by the inflate, show and resume checks.
     */
    private val albumBackupOption by lazy {
        AlbumBackupConfig()
    }

    /**
     * Set by initView. Until then, inflateContent does nothing.
     */
    private var container: FrameLayout? = null
    /**
     * Non-null exactly while the guide content is inflated, which is what isContentInflated
     * reports.
     */
    private var contentView: View? = null
    private var backupButton: View? = null

    /**
     * Null when the context is not an Activity. In that case onNewDirClick opens no dialog but
     * still reports its event.
     */
    private val createFolderHelper by lazy {
        val activity = context as? Activity ?: return@lazy null
        CreateFolderHelper(activity, null, "/", null, 0)
    }

    override fun getLayoutResource(): Int = R.layout.file_tab_empty_guide_header_view

    override fun initView(view: View) {
        container = view.findViewById(R.id.container)
    }

    /**
     * Returning early when contentView is set keeps a second show from adding a duplicate copy of
     * the layout to the container.
     */
    private fun inflateContent() {
        val parent = container ?: return
        if (contentView != null) return

        // With attachToRoot true, inflate returns the parent, so contentView holds the container
        // itself, and the lookups below search its new children.
        contentView = LayoutInflater.from(context).inflate(
            R.layout.file_tab_empty_guide_content,
            parent,
            true,
        )
        backupButton = contentView?.findViewById(R.id.backupBtn)
        if (albumBackupOption.isPhotoAutoBackup()) {
            backupButton?.visibility = View.GONE
        } else {
            backupButton?.visibility = View.VISIBLE
        }
        backupButton?.setOnClickListener { onBackupClick(it) }
        contentView?.findViewById<View>(R.id.uploadFilesBtn)?.setOnClickListener { onUploadFileClick(it) }
        contentView?.findViewById<View>(R.id.uploadImgBtn)?.setOnClickListener { onUploadPhotoClick(it) }
        contentView?.findViewById<View>(R.id.rlUploadVideo)?.setOnClickListener { onUploadVideoClick(it) }
        contentView?.findViewById<View>(R.id.newDirBtn)?.setOnClickListener { onNewDirClick(it) }
        // Only the premium case is handled here; otherwise tv_premium keeps the visibility given
        // in its layout.
        if (DeviceUtil.isPremium()) {
            contentView?.findViewById<TextView>(R.id.tv_premium)?.let {
                it.show()
            }
        }
    }

    /**
     * Only a result of exactly true hides the button and shows the tip. The event is still
     * reported on failure, but not when the context is not a BaseActivity.
     */
    private fun onBackupClick(view: View) {
        val activity = context as? BaseActivity ?: return
        val isSucceeded = DriveContext.openAutoBackup(activity, true)
        if (isSucceeded == true) {
            ToastUtils.showToast(context, context.getString(R.string.file_tab_empty_guide_backup_tips, CloudFileConstants.sourceLabel))
            backupButton?.visibility = View.GONE
        }
        StatisticsReporter.report("file_tab_empty_guide_backup_action")
    }

    /**
     * The upload handlers need a FragmentActivity. Without one they return before reporting.
     */
    private fun onUploadFileClick(view: View) {
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadFile(activity)
        StatisticsReporter.report("file_tab_empty_guide_file_action")
    }

    private fun onUploadPhotoClick(view: View) {
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadPhoto(activity)
        StatisticsReporter.report("file_tab_empty_guide_photo_action")
    }

    private fun onUploadVideoClick(view: View) {
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadVideo(activity, false)
        StatisticsReporter.report("file_tab_empty_guide_video_action")
    }

    private fun onNewDirClick(view: View) {
        createFolderHelper?.showCreateDialog(EditLoadingDialog.Type.CHECKBOX)
        StatisticsReporter.report("file_tab_empty_guide_create_dir_action")
    }

    /**
     * Refreshes the backup button on every resume, because auto backup may have been turned on
     * elsewhere. Before inflation, or after hiding, backupButton is null and nothing changes.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (albumBackupOption.isPhotoAutoBackup()) {
                    backupButton?.visibility = View.GONE
                } else {
                    backupButton?.visibility = View.VISIBLE
                }
            }

            else -> {}
        }
    }

    /**
     * 内容是否已经加载
     */
    fun isContentInflated() = contentView != null

    /**
     * Showing the guide also refreshes the backup button when the content was already inflated,
     * since inflateContent returns early then.
     */
    fun setEmptyGuideVisible(isVisible: Boolean) {
        if (isVisible) {
            inflateContent()
            if (albumBackupOption.isPhotoAutoBackup()) {
                backupButton?.visibility = View.GONE
            } else {
                backupButton?.visibility = View.VISIBLE
            }
        } else {
            // Clearing the references is what lets a later show inflate the content again.
            container?.removeAllViews()
            contentView = null
            backupButton = null
        }
    }

    fun setGuideVisible(isVisible: Boolean) = setEmptyGuideVisible(isVisible)

    /** The guide is up, which the list shows only for an empty root folder. */
    fun isRootEmpty() = isContentInflated()
}
