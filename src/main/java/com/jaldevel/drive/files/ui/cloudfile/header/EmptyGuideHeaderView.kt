/*
 * Shows a guide inside a header row when the cloud file list is empty, with shortcuts to start
 * album backup, upload files, photos or videos, and create a folder. The guide layout is inflated
 * lazily into the container found in onViewInflated, so onViewInflated must run before
 * setGuideVisible(true) or nothing appears. setGuideVisible switches between inflating the guide
 * and tearing it down, and isShowing reports which of the two holds. The backup option follows the
 * album backup setting: it is checked again on inflate, on each show and on every ON_RESUME, and
 * it is hidden after backup is turned on. Each click handler logs a statistics event after acting.
 */
package com.jaldevel.drive.files.ui.cloudfile.header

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
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.backup.albumbackup.AlbumBackupConfig
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants
import com.jaldevel.drive.files.ui.cloudfile.presenter.CreateFolderHelper
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.EditLoadingDialog
import com.jaldevel.drive.util.FeatureSwitch
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * ON_RESUME handling only takes effect once this object has been added as an observer to a
 * lifecycle.
 */
class EmptyGuideHeaderView(context: Context) : HeaderItem(context, 6), LifecycleEventObserver {

    /**
     * Stays null until onViewInflated finds it, and while it is null inflateGuide does nothing.
     */
    private var guideContainer: FrameLayout? = null
    /**
     * Non-null exactly while the guide is inflated, so it serves both as the result of isShowing
     * and as the guard against inflating twice.
     */
    private var guideView: View? = null
    private var backupOptionView: View? = null

    private val albumBackupOption by lazy { AlbumBackupConfig() }

    /**
     * Built on the first create-folder click and targets the root path "/"; it stays null when the
     * context is not an Activity.
     */
    private val mCreateFolderHelperFromUpload by lazy {
        (context as? Activity)?.let { activity ->
            CreateFolderHelper(activity, null, "/")
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.main_cloudfile_header_empty_guide
    }

    override fun onViewInflated(view: View) {
        guideContainer = view.findViewById(R.id.guide_container)
    }

    private fun inflateGuide() {
        if (guideContainer == null || guideView != null) {
            return
        }

        guideView = LayoutInflater.from(context).inflate(
            R.layout.guide_empty_cloudfile,
            guideContainer,
            true
        )
        // setGuideVisible repeats this visibility check right after calling inflateGuide, so both
        // places must read the same setting.
        backupOptionView = guideView?.findViewById(R.id.backup_option)
        if (albumBackupOption.backupOn) {
            backupOptionView?.visibility = View.GONE
        } else {
            backupOptionView?.visibility = View.VISIBLE
        }
        backupOptionView?.setOnClickListener { onBackupClick(it) }
        guideView?.findViewById<View?>(R.id.file_item)?.setOnClickListener { onFileClick(it) }
        guideView?.findViewById<View?>(R.id.photo_item)?.setOnClickListener { onPhotoClick(it) }
        guideView?.findViewById<View?>(R.id.video_item)?.setOnClickListener { onVideoClick(it) }
        guideView?.findViewById<View?>(R.id.create_dir_item)?.setOnClickListener { onCreateDirClick(it) }

        // When the switch is on, the upload-folder tip is hidden; a later re-inflation creates it
        // again and hides it again.
        if (FeatureSwitch.isEnabled()) {
            guideView?.findViewById<TextView>(R.id.upload_dir_tip)?.also {
                ViewVisibilityUtils.hide(it)
            }
        }
    }

    private fun onBackupClick(view: View) {
        // Any context that is not a BaseActivity makes the click do nothing, and the event is not
        // logged either.
        val activity = context as? BaseActivity ?: return
        // The toast and hiding the option happen only when openAutoBackup returns true; the
        // statistics event is logged in both cases.
        if (DriveContext.openAutoBackup(activity, true) == true) {
            ToastUtils.showToast(
                context,
                context.getString(R.string.turn_on_in_background, CloudFileConstants.BACKUP_DIR_NAME)
            )
            backupOptionView?.visibility = View.GONE
        }
        StatisticsLogger.logEvent("file_tab_empty_guide_backup_action")
    }

    private fun onFileClick(view: View) {
        // With a context that is not a FragmentActivity the handler returns before uploading or
        // logging; the photo and video handlers behave the same way.
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadFile(activity)
        StatisticsLogger.logEvent("file_tab_empty_guide_file_action")
    }

    private fun onPhotoClick(view: View) {
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadPhoto(activity)
        StatisticsLogger.logEvent("file_tab_empty_guide_photo_action")
    }

    private fun onVideoClick(view: View) {
        val activity = context as? FragmentActivity ?: return
        DriveContext.openUploadVideo(activity, false)
        StatisticsLogger.logEvent("file_tab_empty_guide_video_action")
    }

    private fun onCreateDirClick(view: View) {
        // When the helper is null, no dialog opens but the event is still logged.
        mCreateFolderHelperFromUpload?.showCreateDialog(EditLoadingDialog.Type.CHECKBOX)
        StatisticsLogger.logEvent("file_tab_empty_guide_create_dir_action")
    }

    fun setGuideVisible(visible: Boolean) {
        if (visible) {
            inflateGuide()
            if (albumBackupOption.backupOn) {
                backupOptionView?.visibility = View.GONE
            } else {
                backupOptionView?.visibility = View.VISIBLE
            }
        } else {
            // Hiding removes the inflated views and clears both references, so the next show
            // inflates a fresh guide and isShowing returns false meanwhile.
            guideContainer?.removeAllViews()
            guideView = null
            backupOptionView = null
        }
    }

    fun isShowing(): Boolean {
        return guideView != null
    }

    /**
     * Before the guide is inflated, backupOptionView is null and a resume changes nothing.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                if (albumBackupOption.backupOn) {
                    backupOptionView?.visibility = View.GONE
                } else {
                    backupOptionView?.visibility = View.VISIBLE
                }
            }

            else -> {}
        }
    }
}
