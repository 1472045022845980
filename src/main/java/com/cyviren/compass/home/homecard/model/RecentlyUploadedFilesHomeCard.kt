/*
 * A home card of type 5 that lists recently uploaded cloud files and their total count. bind wires
 * the close button first, then, if there are files, fills an inner RecyclerView through an adapter
 * created once, shows the count capped at "999+", and makes the whole card open the recent-upload
 * screen. isContentSame compares only the file list and the count, so two cards with different
 * timestamps can still count as equal.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.equalsWith
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.record.ui.activity.RecentUploadActivity
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.home.filepreview.openCloudFile
import com.cyviren.compass.home.homecard.adapter.HomeCardRecentFilesAdapter
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 最近上传文件
 */
@Tag("RecentlyUploadedFilesHomeCard")
class RecentlyUploadedFilesHomeCard(
    cTimeMillis: Long,
    private val data: List<CloudFile>,
    totalFileCount: Int,
) : HomeCard(
    type = 5,
    timestamp = cTimeMillis,
    totalFileCount = totalFileCount,
) {

    /**
     * Created on first access and reused on every later bind, so its click listener and data are
     * replaced on the same instance.
     */
    private val innerAdapter by lazy {
        HomeCardRecentFilesAdapter()
    }

    /**
     * A null context makes this a no-op.
     */
    private fun viewAll(context: Context?) {
        if (context == null) return
        RecentUploadActivity.start(context)
    }

    private fun onViewAllClickListener(fragment: Fragment, v: View) {
        fragment.handleViewAllClick()
    }

    private fun Fragment.handleViewAllClick() {
        // requireContext throws if the fragment is not attached, so a detached fragment stops here
        // before the event is reported.
        requireContext()
        StatisticsReporter.reportEvent("home_card_recent_upload_view_all_click")
        viewAll(requireContext())
    }

    /**
     * The file lists are compared element by element, plus the total count; timestamp is ignored.
     */
    override fun isContentSame(homeCard: HomeCard): Boolean {
        // A card of any other type is never the same.
        if (homeCard !is RecentlyUploadedFilesHomeCard) return false
        // Different totals mean different content even when the listed files match.
        if (totalFileCount != homeCard.totalFileCount) return false
        // Compares the two lists element by element with CloudFile equality.
        return data.equalsWith(homeCard.data) { old, new ->
            old == new
        }
    }

    override val title: String
        get() = HomeCardUtils.buildBucketKey(timestamp, 5)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        // The close button is wired before the empty check, so it works even when there are no
        // files.
        holder.setOnClick(R.id.iv_close) { v ->
            StatisticsReporter.reportEvent("home_card_recent_upload_close")
            this@RecentlyUploadedFilesHomeCard.observeData(holder.itemView.context, fragment)
        }

        // With no files, the list, the count text and the card-wide click are left unset.
        if (data.isEmpty()) return

        val recyclerView = holder.findViewById<RecyclerView>(R.id.recycler_view)
        // With no item animator, setData refreshes the rows without animating them.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(holder.itemView.context)

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.itemAnimator?.changeDuration = 0

        recyclerView.adapter = innerAdapter
        innerAdapter.setOnClickItemListener {
            StatisticsReporter.reportEvent("home_card_recent_upload_click_item")
            // Tapping a directory only reports the event; only files are opened, using the host
            // activity.
            if (!it.isDir()) {
                openCloudFile(it, fragment.requireActivity())
            }
        }
        innerAdapter.setData(data)

        // 上传文件数量文案
        val text = fragment.getString(2132280727,
            if (totalFileCount > 999) "999+" else totalFileCount.toString())
        // The count shown is capped, so 1200 appears as "999+" and 42 appears as "42".
        holder.setText2(R.id.tv_name, text)
        // A tap anywhere on the card reports the view-all event and starts RecentUploadActivity.
        holder.itemView.setOnClickListener {
            onViewAllClickListener(fragment, it)
        }
    }

}
