/*
 * Builds a home-screen card showing up to eight download shortcuts: website entries from the
 * provider's config first, then the preset entries. Website icons that do not fit are folded into
 * the selected preset's icon list, and that preset draws them as a small cluster. bind hides or
 * shows the rows to suit the item count and fills each slot. It wires each slot to its item's
 * click action, reports the click, and reports an impression each time the card is bound.
 */
package com.cyviren.compass.home.homecard.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torsavio.united.widget.FlowLayout
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.invisible
import com.torsavio.united.widget.show
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.statistics.StatisticsReporter

class VideoDownloaderHomeCard(cTimeMillis: Long) : HomeCard(
    25,
    cTimeMillis,
    1
) {
    /**
     * Preset entries, in the order of the provider's names; names that toCardItem does not
     * recognise are dropped.
     */
    private val offlineDownloadList: List<HomeCardItem> by lazy {
        HomeCardProvider().cardNames.mapNotNull { toCardItem(it) }
    }

    /**
     * Computed once, on first bind, and it mutates the selected preset's moreWebIconUrls; later
     * binds reuse the same list.
     */
    private val vdUiItems: List<HomeCardItem> by lazy {
        val card = HomeCardProvider().cards.map { fromDownloadRecord(it) }.toMutableList()
        // Slots left for websites after the presets. With 3 presets, 8 - 3 = 5.
        val remain = 8 - offlineDownloadList.size
        val begin = remain.coerceAtMost(card.size)
        // 放不下的网站图标合并到选中项中显示
        val recentImages = card.subList(begin, card.size).map {
            it.iconUrl
        }
        // If no preset is selected, or its list is null, the overflow icons are simply not shown.
        offlineDownloadList.firstOrNull {
            it.selected
        }?.moreWebIconUrls?.addAll(recentImages)
        // Websites come first and presets last; the example gives 5 + 3 = 8 items.
        card.take(begin) + offlineDownloadList
    }

    override val title: String get() = HomeCardUtils.buildBucketKey(timestamp, 25)

    override fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit
    ) {
        super.bind(fragment, holder, onNotifyDataSetChanged, onDeleted)
        holder.itemView.apply {
            setOnClickListener { openDownloadTab(context, "") }
            // 只显示4个
            val views: Array<View> = if (vdUiItems.size < 5) {
                // With four or fewer items, the first row is hidden and only the second row's four
                // slots are filled.
                findViewById<ConstraintLayout>(R.id.layout1).gone()
                arrayOf(
                    findViewById(R.id.icon5),
                    findViewById(R.id.icon6),
                    findViewById(R.id.icon7),
                    findViewById(R.id.icon8)
                )

            } else {
                findViewById<ConstraintLayout>(R.id.layout1).show()
                arrayOf(
                    findViewById(R.id.icon1),
                    findViewById(R.id.icon2),
                    findViewById(R.id.icon3),
                    findViewById(R.id.icon4),
                    findViewById(R.id.icon5),
                    findViewById(R.id.icon6),
                    findViewById(R.id.icon7),
                    findViewById(R.id.icon8),
                )
            }
            // The slot index doubles as the index into vdUiItems, so the first four items fill
            // icon1..icon4 when both rows show.
            var count = 0
            for (view in views) {
                val pos = count++
                if (pos >= vdUiItems.size) {
                    // Slots without an item become invisible, not gone, so the remaining icons
                    // keep their positions in the row.
                    view.invisible()
                    continue
                }
                view.show()
                val item = vdUiItems[pos]
                val ic = view.findViewById<ImageView>(R.id.img_web)
                val moreImgs: FlowLayout? = view.findViewById(R.id.more_images)
                // 选中但下载网站里没有图片，显示当前图标
                if (!item.selected || item.moreWebIconUrls.isNullOrEmpty()) {
                    // This is the plain branch: one icon, with the placeholder shown while loading
                    // and on failure.
                    moreImgs?.gone()
                    ic?.show()
                    Glide.with(view).load(item.iconUrl).run {
                        apply(
                            RequestOptions()
                                .placeholder(R.drawable.vd_icon_place_holder)
                                .error(R.drawable.vd_icon_place_holder)
                        )
                        into(ic)
                    }
                } else {
                    // 显示moreImgs
                    val moreIconUrls = mutableListOf<String>()
                    // Duplicate and empty URLs are removed, keeping first-seen order.
                    item.moreWebIconUrls.forEach {
                        if (!moreIconUrls.contains(it) && it.isNotEmpty()) {
                            moreIconUrls.add(it)
                        }
                    }
                    moreImgs?.run {
                        show()
                        ic.gone()
                        // Each URL goes into the FlowLayout child at the same index; URLs past the
                        // child count find no ImageView and are skipped.
                        moreIconUrls.forEachIndexed { index, s ->
                            (getChildAt(index) as? ImageView)?.run {
                                show()
                                Glide.with(this).load(s).into(this)
                            }
                        }
                    }
                }
                // Each slot's label and click handler read the item at the captured pos, so they
                // match the icon drawn above.
                view.findViewById<TextView>(R.id.tv_web).text = vdUiItems[pos].name

                view.setOnClickListener {
                    vdUiItems[pos].onClick(it.context)
                    // The event label is the item name with spaces removed and lowercased, e.g.
                    // "Link URL" becomes "linkurl".
                    StatisticsReporter.reportEvent("videodownloader_card_click", "home", "", vdUiItems[pos].name.replace(" ", "").lowercase())
                }
            }

            // Besides the whole card, this area also opens the download tab with no extra.
            findViewById<ConstraintLayout>(R.id.layout_space).setOnClickListener {
                openDownloadTab(it.context, "")
            }
            // Sent on every bind, not only the first.
            StatisticsReporter.reportImpression("videodownloader_card_impression", "home")
        }
    }

}
