/*
 * Shows the photo upload tutorial page, reached from the tutorial list, with a title, a guide
 * image and several ways forward. Turning on album auto backup or picking media to upload can take
 * the user into MainActivity. Skip goes there directly, and the back arrow returns to the list.
 * The auto backup button is shown only while photo auto backup is off.
 */
package com.cyviren.compass.ui.tutorial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.backup.BackupGuideHelper
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig
import com.cyviren.compass.backup.livedata.BackupLiveData
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.transfer.createSelectMediaIntent

class UploadTutorialFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_user_guide_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.titleTv)?.setText(R.string.tutorial_album_upload)
        GlideImageLoader.getInstance()
            .loadImageSimple(UploadGuideImage.getUploadImageUrl(), view.findViewById(R.id.iconImg))

        // The config is read once when the view is built, so the button does not react to later
        // backup changes while this page stays open.
        val config = AlbumBackupConfig()
        view.findViewById<TextView>(R.id.autoUploadTv)
            .also {
                it.visibility = if (config.isPhotoAutoBackup) View.GONE else View.VISIBLE
            }
        initListener()
    }

    private fun initListener() {
        view?.findViewById<TextView>(R.id.autoUploadTv)?.setOnClickListener {
            // BackupGuideHelper needs a BaseActivity, so with any other host the click does
            // nothing, not even the report.
            val activity = activity as? BaseActivity ?: return@setOnClickListener
            val ret = BackupGuideHelper.guideAlbumBackup(activity, true)
            // Only a true result from the backup guide leaves the tutorial; otherwise the user
            // stays on this page, and the click is reported either way.
            if (ret) {
                startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            StatisticsReporter.report("user_guide_backup_click")
        }

        view?.findViewById<TextView>(R.id.selectTv)?.setOnClickListener {
            val ctx = activity ?: return@setOnClickListener
            val intent =
                createSelectMediaIntent(
                    ctx,
                    null,
                    true
                )

            // A null intent means no picker is launched and the backup state is not reset, though
            // the click is still reported.
            if (intent != null) {
                BackupLiveData.resetAlbumBackup()
                // Request code 1 is the only request started here, so onActivityResult does not
                // check it.
                startActivityForResult(intent, 1)
            }
            StatisticsReporter.report("user_guide_upload_click")
        }

        view?.findViewById<TextView>(R.id.skip)?.setOnClickListener {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            StatisticsReporter.report("user_guide_page_skip_click")
        }

        // onBackPressed pops the back stack entry that the list pushed, bringing
        // TutorialListFragment back.
        view?.findViewById<ImageView>(R.id.leftButton)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On RESULT_OK, MainActivity is started; any other result, such as a cancelled pick, keeps
        // the user on this page.
        if (resultCode == Activity.RESULT_OK) {
            startActivity(Intent(activity, MainActivity::class.java))
        }
    }
}
