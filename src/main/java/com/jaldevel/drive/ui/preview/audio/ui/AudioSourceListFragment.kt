/*
 * A bottom sheet that lists the audio playlist around the file now playing. onViewCreated reads
 * the current source and file from AudioPlayListHelper and dismisses the sheet if either is
 * missing. Otherwise it fills in the "from" folder label, binds the play-mode control to the
 * activity-scoped AudioViewModel, and fills a RecyclerView with the source files, with the current
 * file passed to the adapter. onStart clears the sheet frame's background and rounds its top
 * corners.
 */
package com.jaldevel.drive.ui.preview.audio.ui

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
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.android.util.file.FileUtils
import com.jaldevel.drive.ui.preview.PreviewNavigator
import com.jaldevel.drive.ui.preview.audio.player.helper.AudioPlayListHelper
import com.jaldevel.drive.ui.preview.audio.viewmodel.AudioViewModel
import com.jaldevel.drive.ui.preview.video.source.MediaSourceInfo
import com.jaldevel.drive.util.setCorners
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.united.widget.setVisible
import java.io.File
import kotlin.math.roundToInt

/**
 * 音频播放源的列表
 */
internal class AudioSourceListFragment : BottomSheetDialogFragment() {

    /**
     * Resolved once on first use and scoped to the host activity, so it is shared with that
     * activity's other users of AudioViewModel. If there is no activity at first access, null is
     * cached. It throws if the application is not a BaseApplication.
     */
    private val audioViewModelDelegate: AudioViewModel? by lazy {
        val activity = activity
        if (activity != null) {
            val curApplication = activity.application
            if (curApplication is BaseApplication) {
                val factory = ViewModelFactories.getFactory(curApplication)
                ViewModelProvider(activity, factory).get(AudioViewModel::class.java)
            } else {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
        } else {
            null
        }
    }

    private fun getAudioViewModel(): AudioViewModel? {
        return audioViewModelDelegate
    }

    override fun onStart() {
        super.onStart()
        // The material bottom sheet's design_bottom_sheet frame gets a transparent background.
        dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.background =
            ColorDrawable(Color.TRANSPARENT)
        // round the top corners by 10dp
        dialog?.let {
            // 10dp is converted to whole pixels: density 2.75 gives 27.5, which rounds to 28. With
            // no context the radius falls back to 0.
            val radius = context?.let { context ->
                (context.resources.displayMetrics.density * 10.0f).roundToInt().toFloat()
            } ?: 0.0f
            it.setCorners(radius, radius)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.audio_source_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val audioSource = AudioPlayListHelper.getCurrentSourceData()
        val currentFile = AudioPlayListHelper.getCurrentVideoSource()?.fileWrapper

        // Without both the source info and the current file there is nothing to list, so the sheet
        // closes. Allowing state loss keeps the dismiss from failing after state has been saved.
        if (audioSource == null || currentFile == null) {
            dismissAllowingStateLoss()
            return
        }
        // The play-mode observer is registered only after the early return, so a dismissed sheet
        // never gets one.
        initViewModel()
        var parentPath = FileUtils.getParentPath(currentFile.path)
        // The safe-box check runs on the raw parent path, before the path is replaced by a display
        // name below. A null parent becomes empty and does not count as safe box.
        val isFromSafeBox = isFromSafeBox(parentPath.orEmpty())
        val isHideFromView = hideFromView(audioSource) || isFromSafeBox
        // Only the label text changes: "/" shows as the root directory name and the safe-box path
        // as the safe box name. Any other path is shown as is.
        when {
            TextUtils.equals("/", parentPath) -> {
                parentPath = getString(R.string.file_browser_root_dir_name)
            }
            isFromSafeBox -> {
                parentPath = getString(R.string.safe_box_file_name)
            }
        }
        requireView().findViewById<TextView>(R.id.fromView).text =
            getString(R.string.audio_from_view, parentPath)
        requireView().findViewById<TextView>(R.id.fromView).setVisible(isHideFromView.not())
        // The click opens the folder from currentFile, not from the label text.
        requireView().findViewById<TextView>(R.id.fromView).setOnClickListener {
            activity?.let {
                PreviewNavigator().openDirActivityByTargetFile(it, currentFile)
            }
        }
        val audioSourceList = audioSource.cloudFiles
        // With no list from the source, the playlist falls back to just the current file and the
        // title shows a count of 1.
        if (audioSourceList.isNullOrEmpty()) {
            initRecyclerView(arrayListOf(currentFile), currentFile)
            requireView().findViewById<TextView>(R.id.tv_playlist_title).text =
                getString(R.string.playlist_title, 1)
        } else {
            // The adapter gets a copy of the source list, and the title shows its size.
            initRecyclerView(ArrayList(audioSourceList), currentFile)
            requireView().findViewById<TextView>(R.id.tv_playlist_title).text =
                getString(R.string.playlist_title, audioSourceList.size)
        }
    }

    /**
     * Returns true, which hides the label, when defaultPath is null or empty, contains "category",
     * or sourceType is 19. For example, "/music" with another sourceType keeps the label visible.
     */
    private fun hideFromView(audioSource: MediaSourceInfo): Boolean {
        return audioSource.defaultPath?.run {
            if (isNullOrEmpty().not()) {
                contains(IS_FROM_CATEGORY) || audioSource.sourceType == 19
            } else {
                true
            }
        } ?: true
    }

    /**
     * Matches the safe-box root with or without a trailing separator. Folders inside it do not
     * match, because both checks are exact comparisons.
     */
    private fun isFromSafeBox(path: String): Boolean {
        return TextUtils.equals("/_pcs_.safebox", path) ||
                TextUtils.equals("/_pcs_.safebox" + File.separator, path)
    }

    private fun initViewModel() {
        // With no view model, the play-mode row gets neither an observer nor a click listener.
        val viewModel = getAudioViewModel() ?: return
        // The observer is tied to the view lifecycle. On each change it reads the icon and text
        // pair from getPlayModePair rather than using the emitted value.
        viewModel.getPlayMode().observe(viewLifecycleOwner) {
            val (resId, textResId) = viewModel.getPlayModePair()
            requireView().findViewById<ImageView>(R.id.play_mode).setImageResource(resId)
            requireView().findViewById<TextView>(R.id.play_mode_text).text = getString(textResId)
        }
        // A tap only asks the view model to toggle the mode. The icon and text then update through
        // the observer above.
        requireView().findViewById<LinearLayout>(R.id.play_mode_container).setOnClickListener {
            viewModel.toggleAudioPlayMode()
        }
    }

    private fun initRecyclerView(arrayList: ArrayList<CloudFile>, currentFile: CloudFile) {
        // Without a context the list gets no layout manager or adapter.
        val context = context ?: return
        requireView().findViewById<RecyclerView>(R.id.audio_source_list).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.audio_source_list).adapter =
            AudioSourceAdapter(
                context,
                arrayList
            ).also {
                // setCurrentFile passes the playing file to the adapter along with the list.
                it.setCurrentFile(currentFile)
            }
    }

    companion object {
        private const val IS_FROM_CATEGORY = "category"
    }
}
