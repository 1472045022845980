/*
 * Bottom sheet that lists the current audio play queue. On view creation it reads the play list
 * and current source from AudioPlayListHelper.instance, and it dismisses itself if either is
 * missing. Otherwise it wires the play-order toggle to the activity-scoped PlaybackViewModel,
 * shows a "play from" label that opens the current file's parent folder, and fills the
 * RecyclerView with the queue, or with only the current file when the queue is empty. The label is
 * hidden when hideFromView says so or when the parent is the safe box path. onStart makes the
 * sheet background transparent and applies night-mode styling.
 */
package com.cyviren.compass.ui.preview.audio.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.ui.preview.OpenFileHelper
import com.cyviren.compass.ui.preview.audio.player.helper.AudioPlayListHelper
import com.cyviren.compass.ui.preview.playback.viewmodel.PlaybackViewModel
import com.cyviren.compass.ui.preview.video.source.VideoSourceInfo
import com.cyviren.compass.util.NightModeUtils
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.io.File
import kotlin.math.roundToInt

class AudioSourceListFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * hideFromView looks for this substring inside albumId.
         */
        private const val IS_FROM_CATEGORY = "category"

    }

    /**
     * The view model is scoped to the host activity, so the sheet shares the player's instance. It
     * is null when the sheet is not attached, and it throws if the application is not a
     * BaseApplication.
     */
    private val audioViewModel: PlaybackViewModel? by lazy {
        activity?.run {
            val curApplication = application
            if (curApplication is BaseApplication) {
                ViewModelProvider(this, AppViewModelFactory.getFactory(curApplication)).get(
                    PlaybackViewModel::class.java
                )
            } else {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
        }
    }

    /**
     * Returns false (label shown) only when albumId is non-empty, does not contain "category", and
     * position is not 19. For example, albumId "music" with position 3 gives false, while a null
     * albumId, or position 19, gives true.
     */
    private fun hideFromView(audioSource: VideoSourceInfo): Boolean {

        val defaultPath = audioSource.albumId
        if (!defaultPath.isNullOrEmpty()) {
            if (!defaultPath.contains(IS_FROM_CATEGORY) && audioSource.position != 19) {
                return false
            }
        }

        return true
    }

    private fun initRecyclerView(list: ArrayList<CloudFile>, curSelect: CloudFile) {
        // A detached fragment returns here and leaves the list unset.
        val context: Context = this.context ?: return
        this.requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context)
        val recyclerView = this.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = AudioSourceListAdapter(context, list)
        // Lets the adapter mark the file that is playing now.
        adapter.setSelectedFile(curSelect)
        recyclerView.adapter = adapter
    }

    private fun initViewModel() {
        val viewModel = audioViewModel ?: return
        // Runs again on every play-order change. The returned pair supplies the drawable id as
        // first and the string id as second.
        viewModel.playOrder.observe(viewLifecycleOwner) {
            val icon = viewModel.getPlayOrderSmallIcon()
            this.requireView().findViewById<ImageView>(R.id.ivPlayType)
                .setImageResource(icon.first)
            this.requireView().findViewById<TextView>(R.id.tvPlayType).text = getString(icon.second)
        }
        this.requireView().findViewById<LinearLayout>(R.id.playModeParent).setOnClickListener {
            // Only switches the order here; the observer above redraws the icon and label.
            viewModel.switchPlayOrder()
        }
    }

    private fun isFromSafeBox(fromPath: String): Boolean {
        // Matches the safe box root with or without a trailing separator.
        return TextUtils.equals("/_pcs_.safebox", fromPath)
                || TextUtils.equals("/_pcs_.safebox".plus(File.separator), fromPath)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.audio_source_list_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The Material bottom sheet container is made transparent, so the inflated layout's own
        // background is what shows.
        val bottomSheet =
            dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.background = ColorDrawable(Color.TRANSPARENT)

        val dialogLocal = dialog ?: return

        // Both numeric arguments are 10dp in pixels, rounded (density 3.0 gives 30f), or 0f when
        // there is no context.
        NightModeUtils.applyNightModeDialogForeground(
            dialogLocal,
            context?.resources?.displayMetrics?.density?.times(10)?.roundToInt()?.toFloat() ?: 0f,
            context?.resources?.displayMetrics?.density?.times(10)?.roundToInt()?.toFloat() ?: 0f,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val audioSource = AudioPlayListHelper.instance.getPlayList()
        val currentSource = AudioPlayListHelper.instance.getCurrentSource()
        val fileWrapper = currentSource?.fileWrapper
        // With no queue or no current file there is nothing to list, so the sheet closes with
        // dismissAllowingStateLoss.
        if (audioSource != null && fileWrapper != null) {
            initViewModel()
            var parentPathName = PathUtils.getParentPath(fileWrapper.path)
            // A null parent path is treated as empty, which never matches the safe box.
            val isFromSafeBox = isFromSafeBox(parentPathName ?: "")

            // Worked out from the raw path before parentPathName is replaced with display text
            // below.
            val hideFromPath = hideFromView(audioSource) || isFromSafeBox

            // The root path "/" is shown with the all_the_files label and the safe box with the
            // safe_box label; any other path is shown as it is.
            if (TextUtils.equals("/", parentPathName)) {
                parentPathName = this@AudioSourceListFragment.getString(R.string.all_the_files)
            } else if (isFromSafeBox) {
                parentPathName = this@AudioSourceListFragment.getString(R.string.safe_box)
            }

            this.requireView().findViewById<TextView>(R.id.tvPlayFrom).text =
                this.getString(R.string.play_from_tips, parentPathName)
            ViewUtils.setVisible(this.requireView().findViewById<TextView>(R.id.tvPlayFrom), !hideFromPath)
            this.requireView().findViewById<TextView>(R.id.tvPlayFrom).setOnClickListener {
                activity?.let {
                    // Opens the real parent folder of the current file, not the display name shown
                    // in the label.
                    OpenFileHelper().openParentDir(it, fileWrapper)
                }
            }

            val cloudFiles = audioSource.cloudFiles
            if (!cloudFiles.isNullOrEmpty()) {
                // Copied into an ArrayList because initRecyclerView requires that type.
                val cloudFileList = ArrayList<CloudFile>(cloudFiles)
                initRecyclerView(cloudFileList, fileWrapper)
                this.requireView().findViewById<TextView>(R.id.tvPlayList).text =
                    this.getString(R.string.audio_playing, cloudFiles.size)
            } else {
                // When the queue is empty, the list holds only the current file and the count
                // shows 1.
                initRecyclerView(arrayListOf(fileWrapper), fileWrapper)
                this.requireView().findViewById<TextView>(R.id.tvPlayList).text =
                    this.getString(R.string.audio_playing, 1)
            }
        } else {
            this@AudioSourceListFragment.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
