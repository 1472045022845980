/*
 * Adapter for the tag list, where each row shows the tag name, a count text and up to three square
 * thumbnails. An item's thumbnail count is its view type and is passed to the view holder as
 * imageCount, so rows are recycled only among items with the same count. All rows share one cell
 * width computed from the screen width. Data arrives only through updateItems, which swaps the
 * whole list and rebinds everything.
 */
package com.cyviren.compass.cloudimage.tag.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.cloudimage.tag.model.ThumbnailInfo
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.util.FileSizeFormatter
import kotlin.math.roundToInt

/**
 * 对每个标签下的内容列表，item 数据的处理及如何呈现的问题
 * 固定显示左中右3个格子，
 * 如果没有图片，格子隐藏
 * 如果只有1张图片，只显示左边一张
 * 如果有3张图片，按顺序展示，左中右
 * 如果超过3张图片，使用最前面的3张图片
 */
@Tag("TagListAdapter")
class TagListAdapter(context: Context) :
    RecyclerView.Adapter<TagListAdapter.ItemViewHolder>() {

    @Tag("ViewHolder")
    class ItemViewHolder(itemView: View, imageCount: Int, itemWidth: Int) :
        RecyclerView.ViewHolder(itemView) {
        private val firstImage: ImageView = itemView.findViewById(R.id.image1)
        private val secondImage: ImageView = itemView.findViewById(R.id.image2)
        private val thirdImage: ImageView = itemView.findViewById(R.id.image3)
        private val nameView: TextView = itemView.findViewById(R.id.tv_tag_name)
        private val countView: TextView = itemView.findViewById(R.id.tv_count)
        private val context = itemView.context

        init {
            if (Logger.enable && imageCount <= 0 && imageCount >= 4) {
                var message = "TagListAdapter item count error imgCount=$imageCount"
                if (message.isEmpty()) {
                    val stackTrace = Exception().stackTrace
                    message = "\u5f00\u53d1\u5f02\u5e38\n${stackTrace.getOrNull(0)}\n${stackTrace.getOrNull(1)}"
                }
                throw DevelopException(message)
            }
            // Each of the three cells is made square at itemWidth; a view without layout params
            // keeps its layout size.
            firstImage.layoutParams?.run {
                width = itemWidth
                height = itemWidth
            }
            secondImage.layoutParams?.run {
                width = itemWidth
                height = itemWidth
            }
            thirdImage.layoutParams?.run {
                width = itemWidth
                height = itemWidth
            }
        }

        private fun bindImage(view: ImageView, thumbnail: ThumbnailInfo?) {
            // 根据或者thumbnail: ThumbnailInfo? 确定是否展示该格子
            if (thumbnail == null) {
                view.gone()
            } else {
                ImageViewLoader.load(
                    view,
                    context,
                    thumbnail.serverPath,
                    thumbnail.md5,
                    false
                )
                view.show()
            }
        }

        fun bind(itemData: TagGroup) {
            nameView.text = itemData.tagName
            countView.text = FileSizeFormatter.format(
                context.getString(R.string.image_count),
                itemData.count
            )
            // Because of getOrNull, fewer than three thumbnails hide the missing cells, and
            // anything past the third is ignored; with two thumbnails, only the third cell is
            // hidden.
            bindImage(firstImage, itemData.thumbnails.getOrNull(0))
            bindImage(secondImage, itemData.thumbnails.getOrNull(1))
            bindImage(thirdImage, itemData.thumbnails.getOrNull(2))
        }
    }

    private var items: List<TagGroup> = emptyList()
    /**
     * Computed once, on the first holder creation: screen width minus 2 dp rounded to pixels,
     * split into three by integer division. For example, 1080 px at density 3 gives (1080 - 6) / 3
     * = 358 px.
     */
    private val itemWidth: Int by lazy {
        (ScreenUtils.getScreenWidth(context) -
                (context.resources.displayMetrics.density * 2).roundToInt()) / 3
    }

    var onClickItemListener: (TagGroup) -> Unit = {}

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // A position outside the list leaves the holder showing whatever it was bound to before.
        val itemData = items.getOrNull(position) ?: return
        holder.bind(itemData)
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        holder.itemView.setOnClickListener {
            onClickItemListener(itemData)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cloud_image_item_tag_list, parent, false)
        return ItemViewHolder(view, viewType, itemWidth)
    }

    fun updateItems(newData: List<TagGroup>) {
        items = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An out-of-range position or an item with null thumbnails yields type 0.
     */
    override fun getItemViewType(position: Int): Int {
        // 以缩略图数量作为 viewType
        return items.getOrNull(position)?.thumbnails?.size ?: 0
    }
}
