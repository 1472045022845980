/*
 * Drives the home storage card: each bind decides which of the radar and hive entries show,
 * refreshes the quota through a HomeSpaceHelper cached on the item view's tag, loads per-category
 * file counts through an observer that removes itself, and wires the category, radar, hive and
 * share buttons to their screens with statistics events. The radarEnabled field, written during
 * bind, is what isContentSame compares with the current device flags. CapacityBarViewAdapter and
 * CategoryCountObserver write their results back into the same item view.
 */
package com.cyviren.compass.home.homecard.model

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.home.bounds.Bounds
import com.cyviren.compass.home.capacity.ICapacityBarView
import com.cyviren.compass.home.util.FileCountLoader
import com.cyviren.compass.home.util.HomeSpaceHelper
import com.cyviren.compass.home.view.CategoryListActivity
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.ChannelManager
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.NumberFormatter
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("SpaceInspectorHomeCard")
class SpaceInspectorCard(timestamp: Long) : HomeCard(
    22,
    timestamp,
    1
) {

    /**
     * Snapshot of hive switch and support taken at the last bind; it starts false, so before any
     * bind isContentSame holds exactly when that combination is false.
     */
    private var radarEnabled = false

    /**
     * Recomputed on every read from timestamp and type, in the same key format the bucket
     * collector uses.
     */
    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, type)

    /**
     * True when radarEnabled still matches the combined hive switch and support state. The other
     * card is never read.
     */
    override fun isContentSame(homeCard: HomeCard): Boolean {
        // A change in either flag after the last bind makes this false.
        return radarEnabled == (DeviceUtil.isHiveSwitchOn() && DeviceUtil.isHiveSupported())
    }

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        val itemView = holder.itemView
        // This also refreshes radarEnabled, the value isContentSame later compares.
        updateLayoutVisibility(itemView)

        // The helper is reused while the view keeps its tag, so quota refresh and count loading
        // share one presenter and loader per item view.
        val self = getHomeSpaceHelper(holder)
        
        // 区域 1：存储空间和容量条
        self.capacityPresenter.refreshQuota()

        // 区域 2：统计各分类文件数量
        val fileCountHelper = self.fileCountHelper
        // A new observer is registered on every bind; it removes itself after its first update, so
        // each bind fills the counts once.
        fileCountHelper.loadFileCount(fragment, CategoryCountObserver(itemView, self, fileCountHelper))

        // 区域 3：快捷分类跳转
        itemView.findViewById<View>(R.id.image).setOnClickListener { onImageCategoryClick(itemView, it) }
        itemView.findViewById<View>(R.id.video).setOnClickListener { onVideoCategoryClick(itemView, it) }
        itemView.findViewById<View>(R.id.document).setOnClickListener { onDocumentCategoryClick(itemView, it) }
        itemView.findViewById<View>(R.id.music).setOnClickListener { onMusicCategoryClick(itemView, it) }

        // 区域 4：底部其他功能
        itemView.findViewById<LinearLayout>(R.id.layout_radar)!!.setOnClickListener { onRadarClick(it) }
        // These lookups use !!, so the layout must contain layout_radar, layout_hive and
        // layout_share or bind throws; listeners are attached even to entries hidden above.
        itemView.findViewById<LinearLayout>(R.id.layout_hive)!!.setOnClickListener { openResourceGroup(it) }
        itemView.findViewById<LinearLayout>(R.id.layout_share)!!.setOnClickListener { openShareLinks(it) }

        // 埋点
        StatisticsReporter.reportShow("home_space_inspector_card_show")
        // All three show events are sent on every bind, whether or not the radar, hive or
        // container views are visible.
        StatisticsReporter.reportShow("home_diamond_card_file_sharing_show")
        StatisticsReporter.reportShow("home_diamond_card_radar_show")
    }

    private fun getHomeSpaceHelper(holder: BaseViewHolder): HomeSpaceHelper {
        // A tag holding anything other than a HomeSpaceHelper is overwritten by a new helper,
        // whose capacity adapter keeps the holder passed here.
        val self = holder.itemView.tag as? HomeSpaceHelper
            ?: HomeSpaceHelper(CapacityBarViewAdapter(holder)).also { holder.itemView.tag = it }
        return self
    }

    private fun updateLayoutVisibility(view: View) {
        // Priority order: an enabled channel hides everything; otherwise isRadarShown shows radar
        // alone; otherwise radarEnabled shows hive alone; otherwise everything is hidden. The
        // container is visible exactly when one of the two entries is.
        val channelEnabled = ChannelManager.getInstance().isChannelEnabled()
        // Assigned before the branches, so it is refreshed even when the channel branch wins.
        radarEnabled = DeviceUtil.isHiveSwitchOn() && DeviceUtil.isHiveSupported()

        val showRadarGone = DeviceUtil.isRadarShown()

        if (channelEnabled) {
            view.findViewById<LinearLayout>(R.id.layout_hive)!!.gone()
            view.findViewById<LinearLayout>(R.id.layout_radar)!!.gone()
            view.findViewById<FrameLayout>(R.id.layout_radar_hive_container)!!.gone()
        } else if (showRadarGone) {
            view.findViewById<LinearLayout>(R.id.layout_radar)!!.visible()
            view.findViewById<LinearLayout>(R.id.layout_hive)!!.gone()
            view.findViewById<FrameLayout>(R.id.layout_radar_hive_container)!!.visible()
        } else if (radarEnabled) {
            view.findViewById<LinearLayout>(R.id.layout_radar)!!.gone()
            view.findViewById<LinearLayout>(R.id.layout_hive)!!.visible()
            view.findViewById<FrameLayout>(R.id.layout_radar_hive_container)!!.visible()
        } else {
            view.findViewById<LinearLayout>(R.id.layout_radar)!!.gone()
            view.findViewById<LinearLayout>(R.id.layout_hive)!!.gone()
            view.findViewById<FrameLayout>(R.id.layout_radar_hive_container)!!.gone()
        }
    }

    private fun onImageCategoryClick(itemView: View, it: View) {
        // Each category handler passes its own fixed number to CategoryListActivity and reports
        // its own category name; the clicked view argument is not used.
        CategoryListActivity.start(itemView.context, 3)
        StatisticsReporter.reportEvent("home_space_inspector_card_go_category", "image")
    }

    private fun onVideoCategoryClick(itemView: View, it: View) {
        CategoryListActivity.start(itemView.context, 1)
        StatisticsReporter.reportEvent("home_space_inspector_card_go_category", "video")
    }

    private fun onDocumentCategoryClick(itemView: View, it: View) {
        CategoryListActivity.start(itemView.context, 4)
        StatisticsReporter.reportEvent("home_space_inspector_card_go_category", "document")
    }

    private fun onMusicCategoryClick(itemView: View, it: View) {
        CategoryListActivity.start(itemView.context, 2)
        StatisticsReporter.reportEvent("home_space_inspector_card_go_category", "music")
    }

    private fun openResourceGroup(it: View) {
        // Navigation goes through a router URI rather than an explicit intent.
        DriveContext.openRouter(it.context, "moder://tab/resourcegroup?action=action/group/switch/to/expand")
        StatisticsReporter.reportClick("home_recent_resource_group_card_more_group_click")
    }

    private fun openShareLinks(it: View) {
        it.context.startActivity(ShareLinkListActivity.createIntent(it.context))
        StatisticsReporter.reportClick("home_diamond_card_file_sharing_click")
    }

    private fun onRadarClick(it: View) {
        DriveContext.showRadarActivity(it.context)
        StatisticsReporter.reportClick("home_diamond_card_radar_click")
    }

    private class CapacityBarViewAdapter(private val holder: BaseViewHolder) : ICapacityBarView {
        /**
         * Returns null when the item view's context is not a FragmentActivity.
         */
        override fun getActivity(): Activity? = holder.itemView.context as? FragmentActivity

        override fun showTotalStorageText(storageText: String?) {
            // Nothing is written when the used TextView is absent; otherwise storageText is passed
            // as the format argument of a string resource.
            holder.itemView.findViewById<TextView>(R.id.used)?.let {
                it.text = holder.itemView.context.getString(2132280702, storageText)
            }
        }

        override fun hideTotalStorage() {}
    }

    private class CategoryCountObserver(
        private val view: View,
        private val self: HomeSpaceHelper,
        private val fileCountHelper: FileCountLoader
    ) : Observer<Bounds> {
        /**
         * Field-to-category mapping: right is music, bottom is video, left is document, top is
         * image; the whole Bounds also goes to the increase animator.
         */
        override fun onChanged(it: Bounds) {
            // Safe calls on each count view skip any TextView the layout lacks instead of
            // throwing.
            val musicCountTv = view.findViewById<TextView>(R.id.music_count)
            musicCountTv?.text = NumberFormatter.formatCountCapped(it.right)

            val videoCountTv = view.findViewById<TextView>(R.id.video_count)
            videoCountTv?.text = NumberFormatter.formatCountCapped(it.bottom)

            val documentCountTv = view.findViewById<TextView>(R.id.document_count)
            documentCountTv?.text = NumberFormatter.formatCountCapped(it.left)

            val imageCountTv = view.findViewById<TextView>(R.id.image_count)
            imageCountTv?.text = NumberFormatter.formatCountCapped(it.top)

            // 更新各分类的新增数量
            self.increaseAnimator.updateFileCounts(
                view.findViewById<TextView>(R.id.tvImgIncreaseNum),
                view.findViewById<TextView>(R.id.tvVideoIncreaseNum),
                view.findViewById<TextView>(R.id.tvDocIncreaseNum),
                view.findViewById<TextView>(R.id.tvMusicIncreaseNum),
                it
            )

            // After the first value, later count changes are not shown until the next bind
            // registers a new observer.
            fileCountHelper.removeCountObserver(this)
        }
    }

}
