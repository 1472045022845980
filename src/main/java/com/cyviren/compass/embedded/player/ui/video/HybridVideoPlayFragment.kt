/*
 * Hosts a vertical video player fragment above an optional info fragment, each placed in its own
 * container through the child fragment manager. newInstance packs origin, URL, package id, a media
 * stats MD5 and a status-bar flag into arguments, and onCreate reads three of them back.
 * onViewCreated installs the player and then asks the overridable contentFragment for the info
 * panel. refreshContentFragment swaps that panel at runtime and onDestroyView removes it, while
 * the other methods forward to the player.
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

@Tag("HybridVideoPlayFragment")
open class HybridVideoPlayFragment : BaseFragment() {
    companion object {
        const val PRODUCT_DETAIL_URL = "product_detail_url"

        const val PACKAGE_ID = "package_id"

        const val KEY_PROGRESS = "KEY_PROGRESS"

        const val KEY_PORIGIN = "KEY_PORIGIN"

        private const val MIN_ITEM_CLICK_GAP_TIME_MS = 500L

        /**
         * A null transparentStatusBar is stored as true; the MD5 and status-bar flag go under
         * literal keys that onCreate does not read.
         */
        fun newInstance(
            url: String,
            origin: String? = null,
            packageId: String? = null,
            mediaStatsMd5: String? = null,
            transparentStatusBar: Boolean? = null
        ): HybridVideoPlayFragment {
            val productScreenFragment = HybridVideoPlayFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PORIGIN, origin)
            bundle.putString(PRODUCT_DETAIL_URL, url)
            bundle.putString(PACKAGE_ID, packageId)
            bundle.putString(
                "param_media_stats_md5",
                mediaStatsMd5
            )
            //是否支持状态栏沉浸式
            bundle.putBoolean(
                "transparent_status_bar",
                transparentStatusBar?: true
            )
            productScreenFragment.arguments = bundle
            return productScreenFragment
        }
    }
    /**
     * Built once when the host is constructed, so the same player fragment is reused if the view
     * is rebuilt.
     */
    private val videoFragment: VideoPlayVerticalFragment = VideoPlayVerticalFragment.newInstance(false)
    /**
     * Survives view recreation; onViewCreated only asks contentFragment for a new one while this
     * is null.
     */
    private var videoInfoFragment: Fragment? = null

    private var pOrigin: String? = null

    private var url: String? = null

    private var packageID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pOrigin = arguments?.getString(KEY_PORIGIN)
        url = arguments?.getString(PRODUCT_DETAIL_URL)
        // A missing or null package id becomes an empty string, while the origin and URL stay
        // null.
        packageID = arguments?.getString(PACKAGE_ID, "")
        " BCE DBG VideoProductFragment pOrigin:$pOrigin".d()
    }

    override fun onCreateView(
        inflater: LayoutInflater, contaier: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.embedded_player_fragment_hybrid_video_product, contaier,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // commitAllowingStateLoss lets this run after state is saved, executePendingTransactions
        // removes the panel at once, and any exception is logged rather than thrown.
        try {
            childFragmentManager.beginTransaction().apply {
                videoInfoFragment?.let {
                    remove(it)
                }
            }.commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
        }
    }

    /**
     * Hook for subclasses; the base returns null, which leaves the info container empty and turns
     * refreshContentFragment into a no-op.
     */
    protected open fun contentFragment(itemId: Long? = null, dataInfo: Serializable? = null): Fragment? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Running pending transactions here attaches the player before the info panel is added.
        try {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_vertical_video, videoFragment)
            }.commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
        }
        if (videoInfoFragment == null) {
            videoInfoFragment = contentFragment()
        }
        videoInfoFragment?.let {
            try {
                childFragmentManager.beginTransaction().apply {
                    replace(R.id.fl_vertical_video_info, it)
                }.commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
            }
        }

    }

    fun getVideoFragment(): Fragment? = videoFragment

    fun getVideoInfoFragment(): Fragment? = videoInfoFragment

    fun displayPlayView() {
        videoFragment.displayPlayView()
    }

    fun hideBuyTips() {
        videoFragment.hideFailedView()
        videoFragment.showOperateView()
    }

    fun disableShare() {
        videoFragment.disableShare()
    }
    fun refreshContentFragment(productId:Long,dataInfo: Serializable? = null) {
        // Returns early, keeping the current panel, when the subclass yields no fragment for this
        // product.
        val newAddFragment = this.contentFragment(productId, dataInfo)?:return
        // The old panel is removed in its own committed transaction before the new one replaces
        // the container contents.
        if (videoInfoFragment != null) {
            try {
                childFragmentManager.beginTransaction().apply {
                    videoInfoFragment?.let {
                        remove(it)
                    }
                }.commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
            }
        }
        // The field changes before the transaction, so it holds the new fragment even if that
        // commit throws, and a later onViewCreated re-adds it.
        videoInfoFragment = newAddFragment
        try {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.fl_vertical_video_info, newAddFragment)
            }.commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            DebugLog.logException(e, "com.torsavio.united.core.os.Fragment")
        }
    }


    fun enterPipModel(){
        videoFragment.enterPipModel()
    }
}
