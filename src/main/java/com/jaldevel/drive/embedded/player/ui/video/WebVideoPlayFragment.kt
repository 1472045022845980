/*
 * Hosts a vertical web video player in one container and an optional content fragment below it in
 * another, both placed through the child fragment manager. newInstance stores the arguments, and
 * onCreate reads them back. Subclasses supply the lower fragment by overriding contentFragment.
 * The base version returns null, so it shows only the player. The remaining public methods forward
 * player controls to the player fragment.
 */
package com.jaldevel.drive.embedded.player.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.CoreDebugLogger
import java.io.Serializable

@Tag("WebVideoPlayFragment")
open class WebVideoPlayFragment : BaseFragment() {
    /**
     * Created once per instance and reused by every onViewCreated, so a recreated view puts the
     * same player object back into its container.
     */
    private val videoFragment: WebVideoPlayVerticalFragment = WebVideoPlayVerticalFragment.newInstance(false)
    /**
     * Holds the content fragment last placed below the player. Only this class sets it, and it
     * stays null while contentFragment returns null.
     */
    var videoInfoFragment: Fragment? = null
        private set

    private var pOrigin: String? = null
    private var url: String? = null
    private var packageID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pOrigin = arguments?.getString(KEY_PORIGIN)
        // url takes the video id that newInstance stored under KEY_YOUTUBE_VIDEO_ID.
        url = arguments?.getString(KEY_YOUTUBE_VIDEO_ID)
        // A missing or null package_id reads as an empty string, while pOrigin and url stay null
        // when absent.
        packageID = arguments?.getString(PACKAGE_ID, "")
        " BCE DBG VideoProductFragment pOrigin:$pOrigin".d()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_video_play_container, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fragmentManager = childFragmentManager
        // Executing pending transactions at once attaches the player before the content fragment
        // is added. Any exception is logged, and setup continues.
        try {
            fragmentManager.beginTransaction()
                .replace(R.id.video_view_play_view, videoFragment)
                .commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        } catch (ignored: Exception) {
            CoreDebugLogger.logException(ignored, "com.torsavio.united.core.os.Fragment")
        }

        // Built only once. A recreated view reuses the existing instance instead of calling
        // contentFragment again.
        if (videoInfoFragment == null) {
            videoInfoFragment = contentFragment()
        }
        if (videoInfoFragment != null) {
            try {
                fragmentManager.beginTransaction()
                    .replace(R.id.video_view_info_container, videoInfoFragment!!)
                    .commitAllowingStateLoss()
                fragmentManager.executePendingTransactions()
            } catch (ignored: Exception) {
                CoreDebugLogger.logException(ignored, "com.torsavio.united.core.os.Fragment")
            }
        }
    }

    /**
     * 刷新下面的视图
     */
    fun refreshContentFragment(id:Long,dataItem: Serializable?=null) {
        // When the override returns null, nothing happens, and the current content fragment and
        // field are kept.
        val fragment = contentFragment(id,dataItem) ?: return
        videoInfoFragment = fragment

        val fragmentManager = childFragmentManager
        try {
            fragmentManager.beginTransaction()
                .replace(R.id.video_view_info_container, fragment)
                .commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        } catch (ignored: Exception) {
            CoreDebugLogger.logException(ignored, "com.torsavio.united.core.os.Fragment")
        }
    }

    /**
     * Hook for subclasses. id and dataItem are null on the first build in onViewCreated and are
     * given on refresh.
     */
    protected open fun contentFragment(id: Long? = null, dataItem: Serializable? = null): Fragment? {
        return null
    }

    /**
     * Hides the player's failure view, then shows its operate view, in that order.
     */
    fun hideBuyTips(){
        videoFragment.hideFailedView()
        videoFragment.showOperateView()
    }

    fun displayPlayView() {
        videoFragment.displayPlayView()
    }

    fun enterPipModel() {
        videoFragment.enterPipModel()
    }
    fun disableShare(){
        videoFragment.disableShare()
    }

    companion object {
        const val KEY_YOUTUBE_VIDEO_ID  = "key_youtube_video_id"


        const val KEY_PORIGIN = "KEY_PORIGIN"
        const val PACKAGE_ID = "package_id"

        private const val MIN_ITEM_CLICK_GAP_TIME_MS = 500L

        /**
         * A null transparentStatusBar is stored as true.
         */
        fun newInstance(
            youtubeVideoId:String,
            pOrigin: String? = null,
            packageId: String? = null,
            mediaStatsMd5: String? = null,
            transparentStatusBar: Boolean? = null,
            ): WebVideoPlayFragment {
            val instance = WebVideoPlayFragment()
            val args = Bundle()

            args.putString(KEY_PORIGIN, pOrigin)
            args.putString(KEY_YOUTUBE_VIDEO_ID, youtubeVideoId)
            args.putString(PACKAGE_ID, packageId)
            args.putString("param_media_stats_md5", mediaStatsMd5)
            args.putBoolean("transparent_status_bar", transparentStatusBar ?: true)
            instance.arguments = args
            return instance
        }
    }
}
