/*
 * Hosts a vertical video fragment and an optional info fragment in two child containers of one
 * layout. newInstance packs the caller's values into arguments, and onCreate reads them back.
 * onViewCreated places the video fragment first, then the info fragment supplied by the
 * contentFragment hook. onDestroyView removes the info fragment, and refreshContentFragment swaps
 * it for a new one. The remaining public methods forward to the single video fragment instance.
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

@Tag("HybridVideoPlayFragment")
open class HybridVideoPlayFragment : BaseFragment() {
    companion object {
        private const val MIN_ITEM_CLICK_GAP_TIME_MS: Long = 500

        const val KEY_PROGRESS = "KEY_PROGRESS"

        const val KEY_PORIGIN = "KEY_PORIGIN"

        const val PACKAGE_ID = "package_id"


        const val PRODUCT_DETAIL_URL = "product_detail_url"

        fun newInstance(
            url: String,
            point: String? = null,
            packageID: String? = null,
            mediaStatsMd5: String? = null,
            leftRight: Boolean? = null
        ): HybridVideoPlayFragment {
            val fragment = HybridVideoPlayFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PORIGIN, point)

            bundle.putString(PRODUCT_DETAIL_URL, url)
            // 增加packageId传输
            bundle.putString(PACKAGE_ID, packageID)

            bundle.putString("param_media_stats_md5", mediaStatsMd5)

            // A null leftRight is stored as true.
            bundle.putBoolean("transparent_status_bar", leftRight ?: true)

            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Read from the arguments in onCreate and null before that.
     */
    private var pOrigin: String? = null
    private var url: String? = null
    private var packageID: String? = null
    /**
     * Created once with this fragment object, so the same instance is re-attached each time the
     * view is rebuilt, and every forwarding method acts on it.
     */
    private val videoFragment = VideoPlayVerticalFragment.newInstance(false)
    /**
     * Set lazily from contentFragment or by refreshContentFragment; only this class assigns it,
     * and onDestroyView does not clear it.
     */
    var videoInfoFragment: Fragment? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pOrigin = arguments?.getString(KEY_PORIGIN)
        url = arguments?.getString(PRODUCT_DETAIL_URL)
        // Unlike the other two fields, this one gets a non-null default when the key is missing or
        // holds null.
        packageID = arguments?.getString(PACKAGE_ID, "")
        (" BCE DBG VideoProductFragment pOrigin:" + pOrigin).d()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.player_product_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val playerContainerPart2 = R.id.playerContainerPart2
        val playerContainerPart3 = R.id.playerContainerPart3

        try {
            val transaction2 = childFragmentManager.beginTransaction()
            transaction2.replace(playerContainerPart2, videoFragment)
            transaction2.commitAllowingStateLoss()
            // Runs the commit at once, so the video fragment is attached before the info fragment
            // is placed.
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            CoreDebugLogger.logError(e, "com.torsavio.united.core.os.Fragment")
        }

        // Asks the hook only while no info fragment is held. The base hook returns null, so the
        // third container stays empty unless a subclass overrides it.
        if (videoInfoFragment == null) {
            videoInfoFragment = contentFragment()
        }
        // The local copy lets the smart cast work on the mutable property.
        val infoFragment = videoInfoFragment
        if (infoFragment != null) {
            try {
                val transaction3 = childFragmentManager.beginTransaction()
                transaction3.replace(playerContainerPart3, infoFragment)
                transaction3.commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                CoreDebugLogger.logError(e, "com.torsavio.united.core.os.Fragment")
            }
        }
    }

    /**
     * Detaches the info fragment but keeps the reference, so the next onViewCreated re-adds the
     * same instance instead of calling the hook again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val transaction3 = childFragmentManager.beginTransaction()
            val infoFragment = videoInfoFragment
            if (infoFragment != null) {
                transaction3.remove(infoFragment)
            }
            transaction3.commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            CoreDebugLogger.logError(e, "com.torsavio.united.core.os.Fragment")
        }
    }

    /**
     * Builds the new info fragment first; if the hook returns null, the current one stays
     * untouched. Otherwise the old one is removed, and that removal is executed before the new one
     * is placed. For example, a subclass returning a fragment for id 42 leaves only that fragment
     * in the third container.
     */
    fun refreshContentFragment(id: Long, dataItem: Serializable? = null) {
        // 影片拿取失败，不做刷新处理
        val newContentFragment = contentFragment(id, dataItem) ?: return
        if (videoInfoFragment != null) {
            try {
                val transaction3 = childFragmentManager.beginTransaction()
                val infoFragment = videoInfoFragment
                if (infoFragment != null) {
                    transaction3.remove(infoFragment)
                }
                transaction3.commitAllowingStateLoss()
                childFragmentManager.executePendingTransactions()
            } catch (e: Exception) {
                CoreDebugLogger.logError(e, "com.torsavio.united.core.os.Fragment")
            }
        }
        // Assigned before the commit, so the reference is updated even if the transaction throws.
        videoInfoFragment = newContentFragment
        try {
            val transaction3 = childFragmentManager.beginTransaction()
            transaction3.replace(R.id.playerContainerPart3, newContentFragment)
            transaction3.commitAllowingStateLoss()
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            CoreDebugLogger.logError(e, "com.torsavio.united.core.os.Fragment")
        }
    }

    /**
     * Exposes the same instance that the forwarding methods use.
     */
    fun getVideoFragment(): Fragment {
        return videoFragment
    }

    /**
     * Override point for the info fragment. It is called with no arguments from onViewCreated and
     * with the requested id and item from refreshContentFragment.
     */
    protected open fun contentFragment(id: Long? = null, dataItem: Serializable? = null): Fragment? {
        return null
    }

    /**
     * Hides the video fragment's failed view, then shows its operate view.
     */
    fun hideBuyTips() {
        videoFragment.hideFailedView()
        videoFragment.showOperateView()
    }

    fun displayPlayView() {
        videoFragment.displayPlayView()
    }

    fun enterPipModel() {
        videoFragment.enterPipModel()
    }

    fun disableShare() {
        videoFragment.disableShare()
    }
}
