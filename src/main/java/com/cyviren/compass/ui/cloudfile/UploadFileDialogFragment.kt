package com.cyviren.compass.ui.cloudfile

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.valnetec.drive.R
import com.cyviren.compass.files.ui.cloudfile.presenter.CreateFolderHelper
import com.cyviren.compass.offlinedownload.ui.openOfflineUpload
import com.cyviren.compass.ui.transfer.handleSelectAction
import com.cyviren.compass.ui.widget.EditLoadingDialog

/**
 * The upload choices of the "+" button: photos, videos, other files, an offline (cloud) download,
 * a photo taken now, or a new folder. Uploads go to the "create_folder_path" folder (the root when
 * absent); the extras "extra_support_create_folder", "extra_support_offline_download" and
 * "extra_support_take_photo_upload" hide the choices a screen doesn't offer.
 */
class UploadFileDialogFragment : DialogFragment() {

    private var createFolder: ICreateFolder? = null

    private val targetFolder: CloudFile?
        get() = arguments?.getParcelable("create_folder_path")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_upload_file, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        choice(view, R.id.upload_photo, true) { handleSelectAction(1, activity, targetFolder) }
        choice(view, R.id.upload_video, true) { handleSelectAction(2, activity, targetFolder) }
        choice(view, R.id.upload_file, true) { handleSelectAction(3, activity, targetFolder) }
        choice(view, R.id.upload_offline, args?.getBoolean("extra_support_offline_download", true) ?: true) {
            activity?.let { openOfflineUpload(it, "") }
        }
        choice(view, R.id.upload_take_photo, args?.getBoolean("extra_support_take_photo_upload", true) ?: true) {
            activity?.let { ac ->
                TakePhotoHandlerFragment().apply { arguments = this@UploadFileDialogFragment.arguments }
                    .show(ac.supportFragmentManager, "TakePhotoHandlerFragment")
            }
        }
        choice(view, R.id.upload_create_folder, args?.getBoolean("extra_support_create_folder", false) ?: false) {
            showCreateFolder()
        }
    }

    private fun choice(root: View, id: Int, shown: Boolean, action: () -> Unit) {
        val view = root.findViewById<View>(id)
        view.visibility = if (shown) View.VISIBLE else View.GONE
        view.setOnClickListener {
            action()
            dismissAllowingStateLoss()
        }
    }

    private fun showCreateFolder() {
        val activity = activity ?: return
        val listener = createFolder
        // CreateFolderHelper answers 1 on success and 2 on failure (3 while it works).
        val receiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                when (resultCode) {
                    1 -> listener?.onCreateFinished(true)
                    2 -> listener?.onCreateFinished(false)
                }
            }
        }
        val dir = targetFolder?.getFilePath()?.takeIf { it.isNotEmpty() } ?: "/"
        CreateFolderHelper(activity, receiver, dir, null, 0).showCreateDialog(EditLoadingDialog.Type.CHECKBOX)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newInstance(bundle: Bundle?, createFolder: ICreateFolder? = null): UploadFileDialogFragment =
            UploadFileDialogFragment().apply {
                arguments = bundle
                this.createFolder = createFolder
            }
    }
}
