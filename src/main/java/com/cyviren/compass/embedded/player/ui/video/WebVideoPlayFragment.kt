/*
 * Hosts a vertical video player fragment and an optional info fragment in two child containers of
 * one layout. create packs the arguments, onCreate reads them back, and onViewCreated puts
 * videoFragment into fl_vertical_video and then the result of contentFragment into
 * fl_vertical_video_info. The base contentFragment returns null, so only a subclass supplies the
 * info pane, and refreshContentFragment can swap it later. The remaining public methods pass
 * straight through to videoFragment.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.DebugLog
import com.cyviren.compass.ui.widget.BaseFragment
import java.io.Serializable

@Tag("WebVideoPlayFragment")
open class WebVideoPlayFragment : BaseFragment() {
    private var pOrigin: String? = null
    private var url: String? = null
    private var packageID: String? = null
    /**
     * Created once with the fragment object, so the same player instance is placed again if the
     * view is recreated.
     */
    private val videoFragment = VideoPlayVerticalFragment.newInstance(false)
    private var videoInfoFragment: Fragment? = null

    fun getVideoInfoFragment(): Fragment? = videoInfoFragment

    /**
     * Called with both arguments null for the first build, and with an id from
     * refreshContentFragment.
     */
    protected open fun contentFragment(id: Long? = null, dataItem: Serializable? = null): Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pOrigin = arguments?.getString(KEY_PORIGIN)
        url = arguments?.getString(KEY_YOUTUBE_VIDEO_ID)
        // Bundle.getString with a default also returns "" when the stored value is null, which
        // happens when create receives no packageId.
        packageID = arguments?.getString(PACKAGE_ID, "")
        " BCE DBG VideoProductFragment pOrigin:$pOrigin".d()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.embedded_player_fragment_hybrid_video_product, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager
        try {
            // commitAllowingStateLoss still commits after the state has been saved, and
            // executePendingTransactions attaches the player right away, before the info fragment
            // is placed. Failures are logged instead of thrown.
            fragmentManager.beginTransaction()
                .replace(R.id.fl_vertical_video, videoFragment)
                .commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
        }

        // Keeps a fragment already set by refreshContentFragment when the view is rebuilt, instead
        // of asking contentFragment again.
        if (videoInfoFragment == null) {
            videoInfoFragment = contentFragment()
        }
        videoInfoFragment?.let {
            val infoFragmentManager = childFragmentManager
            try {
                infoFragmentManager.beginTransaction()
                    .replace(R.id.fl_vertical_video_info, it)
                    .commitAllowingStateLoss()
                infoFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
            }
        }
    }

    fun refreshContentFragment(id: Long, dataItem: Serializable? = null) {
        // A null result leaves the current info fragment in place, both in the field and on
        // screen.
        val fragment = contentFragment(id, dataItem) ?: return
        videoInfoFragment = fragment
        val fragmentManager = childFragmentManager
        try {
            fragmentManager.beginTransaction()
                .replace(R.id.fl_vertical_video_info, fragment)
                .commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
        }
    }

    fun displayPlayView() {
        videoFragment.displayPlayView()
    }

    fun enterPipModel() {
        videoFragment.enterPipModel()
    }

    /**
     * Clears the failure view and brings back the player's operating controls.
     */
    fun hideBuyTips() {
        videoFragment.hideFailedView()
        videoFragment.showOperateView()
    }

    fun disableShare(){
        videoFragment.disableShare()
    }

    companion object {
        private const val MIN_ITEM_CLICK_GAP_TIME_MS = 500L

        const val KEY_YOUTUBE_VIDEO_ID = "key_youtube_video_id"
        const val KEY_PORIGIN = "KEY_PORIGIN"
        const val PACKAGE_ID = "package_id"

        fun create(
            youtubeVideoId: String,
            pOrigin: String? = null,
            packageId: String? = null,
            mediaStatsMd5: String? = null,
            transparentStatusBar: Boolean? = null,
        ): WebVideoPlayFragment {
            val fragment = WebVideoPlayFragment()
            val args = Bundle().apply {
                putString(KEY_PORIGIN, pOrigin)
                putString(KEY_YOUTUBE_VIDEO_ID, youtubeVideoId)
                putString(PACKAGE_ID, packageId)
                // These two keys are not read by onCreate here. A null transparentStatusBar is
                // stored as true.
                putString("param_media_stats_md5", mediaStatsMd5)
                putBoolean("transparent_status_bar", transparentStatusBar ?: true)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
