/*
 * Feeds RecyclerView from an ordered list of HomeCard. Each card's type picks its layout, and its
 * contentHash serves as its stable id. Binding hands rendering to the card, along with callbacks
 * for a full refresh and for removing itself. setData swaps the whole list: when old and new cards
 * pair up by type, it notifies only the positions whose titles match and whose content differs;
 * otherwise it refreshes everything. The ad and featured-content listeners are stored here and
 * attached to cards only during binding, so a card picks up a changed listener at its next bind.
 */
package com.cyviren.compass.home.homecard.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.equalsWith
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.home.homecard.model.AdHomeCard
import com.cyviren.compass.home.homecard.model.RecentlyAdHomeCard
import com.cyviren.compass.home.homecard.model.FeaturedContentTagCard
import com.cyviren.compass.home.homecard.model.HomeCard
import kotlin.jvm.internal.Ref

/**
 * 首页卡片布局管理器
 */
class HomeCardAdapter(private val hostFragment: Fragment) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * getCards returns this same mutable list, so changes made through it skip every notify call.
     */
    private val cards = mutableListOf<HomeCard>()
    private var adActionListener: (() -> Unit)? = null
    private var onSelectedContentButtonClick: () -> Unit = {}

    init {
        // Stable ids come from getItemId, which uses contentHash, so two cards with equal
        // contentHash share an id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val timeStart = System.currentTimeMillis()
        val view = LayoutInflater.from(parent.context).inflate(
            getLayoutForViewType(viewType), parent, false
        )
        // The width is forced to MATCH_PARENT whatever the layout declares. Inflating with the
        // parent (but not attaching) makes layoutParams non-null here.
        @Suppress("MagicNumber")
        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        val message = "onCreateViewHolder type [$viewType] time [${System.currentTimeMillis() - timeStart}]"
        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int = cards.size
    /**
     * A position out of range gives NO_ID rather than throwing.
     */
    override fun getItemId(position: Int): Long = cards.getOrNull(position)?.contentHash ?: RecyclerView.NO_ID

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val card = cards[position]
        // The first callback lets a card ask for a full refresh. The second removes the card from
        // the list.
        card.bind(hostFragment, holder, { notifyDataSetChanged() }) {
            // 通知调用方移除卡片的回调
            val targetPosition = findCardIndex(card)
            if (targetPosition > -1 && targetPosition < itemCount) {
                cards.removeAt(targetPosition)
                notifyItemRangeRemoved(targetPosition, 1)
            }
        }
        // The listeners are set again on every bind, so a new listener reaches an existing card
        // only when that card is next bound.
        if (card is FeaturedContentTagCard) {
            card.setMoreClickListener(onSelectedContentButtonClick)
        }
        if (card is AdHomeCard) {
            card.onDataChanged = adActionListener
        }
    }

    /**
     * A missing position reports type 0, which maps to home_item_card_operate_top.
     */
    override fun getItemViewType(position: Int) = cards.getOrNull(position)?.type ?: 0

    // Maps a card view type to its layout
    private fun getLayoutForViewType(viewType: Int): Int {
        // Any type not listed here, for example 2 or 7, falls back to home_item_default_photo. A
        // new card type needs its own branch, or it silently gets that layout.
        return when (viewType) {
            3 -> R.layout.home_item_media_image
            4 -> R.layout.home_item_media_video
            5 -> R.layout.home_item_recent_files
            6 -> R.layout.home_item_default_vip
            0 -> R.layout.home_item_card_operate_top
            1 -> R.layout.home_item_card_activity_banner
            23 -> R.layout.home_item_card_operate_and_clean
            26 -> R.layout.home_item_card_share_resource
            25 -> R.layout.home_item_card_video_downloader
            28 -> R.layout.home_item_card_speed_dial
            29 -> R.layout.home_item_card_featured_content_tag
            22 -> R.layout.home_item_card_space_and_tools
            27 -> R.layout.home_item_card_logo_and_search
            20 -> R.layout.home_item_fission_guide
            11 -> R.layout.home_item_ad
            24 -> R.layout.home_item_ad_recently
            21 -> R.layout.home_item_shortcut
            else -> R.layout.home_item_default_photo
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Releases every card on detach but keeps them in the list.
        releaseAllCards()
    }

    fun insertCard(card: HomeCard, insertIndex: Int): Boolean {
        // Valid indices run from 0 to size inclusive, and size appends: with 3 cards, 0–3 succeed
        // and 4 returns false.
        if (insertIndex < 0 || insertIndex >= cards.size + 1) {
            return false
        }
        cards.add(insertIndex, card)
        notifyItemInserted(insertIndex)
        return true
    }

    fun removeCard(removeIndex: Int): Boolean {
        // Only existing positions, 0 to size−1, can be removed.
        if (removeIndex < 0 || removeIndex >= cards.size) {
            return false
        }
        val removeCard = cards.removeAt(removeIndex)
        // The card is released before the removal is announced.
        removeCard.release()
        notifyItemRemoved(removeIndex)
        return true
    }

    fun getCards() = cards
    fun setData(list: List<HomeCard>?) {
        // A copy is taken before clearing, so the comparison below still sees the old cards.
        val originalList = ArrayList(cards)
        cards.clear()
        // A null or empty list empties the adapter with a full refresh.
        if (list == null || list.isEmpty()) {
            notifyDataSetChanged()
            return
        }
        // The comparator treats two cards as equal when their types match. When it reports a
        // match, notifyChangedItems reads the old list at the new list's positions.
        val isItemSame = list.equalsWith(originalList) { newCard, oldCard ->
            newCard.type == oldCard.type
        }
        cards.addAll(list)

        if (isItemSame) {
            //所有类型都一样，局部刷新
            notifyChangedItems(list, originalList)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * 类型都一样时，只刷新标题相同且内容有变化的item
     */
    private fun notifyChangedItems(newList: List<HomeCard>?, oldList: List<HomeCard>?) {
        for ((index, newCard) in newList.orEmpty().withIndex()) {
            val oldCard = oldList.orEmpty()[index]
            // Only positions whose titles match are checked (null equals null). Positions with
            // differing titles get no change notification.
            if (TextUtils.equals(oldCard.title, newCard.title)) {
                notifyCardIfChanged(oldCard, newCard, index)
            }
        }
    }

    private fun notifyCardIfChanged(oldCard: HomeCard, newCard: HomeCard, index: Int) {
        val needRefresh = !newCard.isContentSame(oldCard)
        if (needRefresh) {
            // The old card is passed as the change payload.
            notifyItemChanged(index, oldCard)
        }
    }

    private fun findCardIndex(card: HomeCard): Int {
        //下面是如果找不到时，失败的兜底方法
        var index = cards.indexOf(card)
        if (index != -1) {
            return index
        }
        val findItem = cards.find { it.type == card.type } ?: return -1
        index = cards.indexOf(findItem)
        return index
    }

    private fun releaseAllCards() {
        cards.forEach { it.release() }
    }

    fun setAdActionListener(listener: (() -> Unit)?) {
        adActionListener = listener
    }

    fun setOnSelectedContentButtonClick(listener: () -> Unit) {
        onSelectedContentButtonClick = listener
    }

    fun highlightFeaturedContentTag() {
        // The IntRef carries the index of the first FeaturedContentTagCard into the posted lambda,
        // and stays at -1 when there is none.
        val index = Ref.IntRef().apply { element = -1 }
        for (eachIndex in cards.indices) {
            val card = cards[eachIndex] as? FeaturedContentTagCard ?: continue
            index.element = eachIndex
            // Force-show is set at once, but the item refresh is posted to run on a later
            // main-loop turn.
            card.setForceShow(true)
            break
        }
        if (index.element == -1) {
            return
        }
        MainThreadHelper.getMainHandler().post {
            refreshSelectedContentHeight(index)
        }
    }

    /**
     * Returns (-1, null) when no RecentlyAdHomeCard is present.
     */
    fun findFirstRecentlyAdHomeCard(): Pair<Int, RecentlyAdHomeCard?> {
        // Stops at the first match, so only the earliest such card is returned.
        cards.forEachIndexed { index, item ->
            if (item is RecentlyAdHomeCard) {
                return Pair(index, item)
            }
        }
        return Pair(-1, null)
    }

    fun findAdCard(): Pair<Int, AdHomeCard?> {
        // Like the method above, it returns the first AdHomeCard and its index, or (-1, null) when
        // none exists.
        cards.forEachIndexed { index, item ->
            if (item is AdHomeCard) {
                return Pair(index, item)
            }
        }
        return Pair(-1, null)
    }

    private fun refreshSelectedContentHeight(index: Ref.IntRef) {
        "updateSelectedContentItemHeight notifyItemChanged".d("jdoe666")
        notifyItemChanged(index.element)
    }
}
