/*
 * Binds tag groups to cards that show one, two or three thumbnails, a tag name and a formatted
 * media count. getItemViewType returns the thumbnail count, so each ViewHolder is created for a
 * single count and picks its ImageViews from it. RecyclerView only reuses that holder for items of
 * the same type. Assigning items rebinds everything, and a click passes the bound TagGroup to
 * onClickItemListener.
 */
package com.cyviren.compass.cloudimage.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.load
import com.cyviren.compass.cloudimage.tag.model.TagGroup
import com.cyviren.compass.util.FileSizeFormatter

@Tag("TimelineHeaderTagAdapter")
class TimelineHeaderTagAdapter : RecyclerView.Adapter<TimelineHeaderTagAdapter.ViewHolder>() {
    /**
     * Any assignment, even of the same list, triggers a full notifyDataSetChanged.
     */
    var items: List<TagGroup> = emptyList()
        set(newData) {
            field = newData
            notifyDataSetChanged()
        }

    var onClickItemListener: (TagGroup) -> Unit = {}

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position leaves the holder unbound instead of throwing.
        val itemData = items.getOrNull(position) ?: return
        holder.bind(itemData)
        holder.itemView.setOnClickListener { onClickItemListener.invoke(itemData) }
        val mediaCountTemp = holder.itemView.context.getString(R.string.image_count)
        // The image_count string resource is passed as the template, together with the group's
        // count.
        holder.tvMediaCount.text = FileSizeFormatter.format(mediaCountTemp, itemData.count)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(
            R.layout.cloud_image_item_timeline_header_tag,
            parent,
            false
        )
        return ViewHolder(inflate, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Counts of 0 or above 3 also become view types of their own. bind sends them, like 3, to the
     * three-picture branch.
     */
    override fun getItemViewType(position: Int): Int {
        val itemData = items.getOrNull(position)
        return itemData?.thumbnails?.size ?: 0
    }

    @Tag("ViewHolder")
    class ViewHolder(itemView: View, imgCount: Int) : RecyclerView.ViewHolder(itemView) {

        init {
            if (Logger.enable && imgCount <= 0 && imgCount >= 4) {
                var message = "TimelineHeaderTagAdapter item count error imgCount=$imgCount"
                if (message.isEmpty()) {
                    val stackTrace = Exception().stackTrace
                    message = "\u5f00\u53d1\u5f02\u5e38\n${stackTrace.getOrNull(0)}\n${stackTrace.getOrNull(1)}"
                }
                throw DevelopException(message)
            }
        }

        val tvMediaCount by lazy { itemView.findViewById<TextView>(R.id.tv_media_count) }
        /**
         * The view is chosen by the count given at creation: 1 and 2 use their own layouts, and
         * any other count uses the three-picture layout. It is lazy, so the lookup runs on the
         * first bind.
         */
        private val firstImageView by lazy {
            when (imgCount) {
                1 -> itemView.findViewById<ImageView>(R.id.img_one_pic)
                2 -> itemView.findViewById<ImageView>(R.id.img_two_pic_first)
                else -> itemView.findViewById<ImageView>(R.id.img_three_pic_first)
            }
        }
        /**
         * Any count other than 2 resolves to the three-picture view, including 1, where bind never
         * uses it.
         */
        private val secondImageView by lazy {
            if (imgCount == 2) {
                itemView.findViewById<ImageView>(R.id.img_two_pic_second)
            } else {
                itemView.findViewById<ImageView>(R.id.img_three_pic_second)
            }
        }
        private val imgThreePicThird = itemView.findViewById<ImageView>(R.id.img_three_pic_third)
        private val tvTagName = itemView.findViewById<TextView>(R.id.tv_tag_name)
        private val layoutThreePic = itemView.findViewById<ConstraintLayout>(R.id.cl_three_pic)
        private val layoutTwoPic = itemView.findViewById<ConstraintLayout>(R.id.cl_two_pic)
        private val context = itemView.context
        /**
         * Paths and md5 signatures for the first two thumbnails are read up front, with orEmpty
         * used when a thumbnail is absent. The third thumbnail is read only in the three-picture
         * branch.
         */
        fun bind(itemData: TagGroup) {
            tvTagName.text = itemData.tagName

            val thumbnail1 = itemData.thumbnails.getOrNull(0)
            val thumbnail2 = itemData.thumbnails.getOrNull(1)
            val thumbnail3 = itemData.thumbnails.getOrNull(2)

            val imgPath1 = thumbnail1?.serverPath.orEmpty()
            val imgPath2 = thumbnail2?.serverPath.orEmpty()
            val imgSign1 = thumbnail1?.md5.orEmpty()
            val imgSign2 = thumbnail2?.md5.orEmpty()

            // Each branch shows only its own container and hides nothing. It relies on the view
            // type to keep a holder bound only to items with the thumbnail count it was built for.
            when (itemData.thumbnails.size) {
                1 -> {
                    firstImageView.load(context, imgPath1, imgSign1, false)
                    ViewUtils.show(firstImageView)
                }

                2 -> {
                    firstImageView.load(context, imgPath1, imgSign1, false)
                    secondImageView?.load(context, imgPath2, imgSign2, false)
                    ViewUtils.show(layoutTwoPic)
                }

                else -> {
                    // This branch covers three or more thumbnails and also zero, and it loads at
                    // most the first three.
                    firstImageView.load(context, imgPath1, imgSign1, false)
                    secondImageView?.load(context, imgPath2, imgSign2, false)
                    imgThreePicThird?.let {
                        val imgPath3 = thumbnail3?.serverPath.orEmpty()
                        val imgSign3 = thumbnail3?.md5.orEmpty()
                        it.load(context, imgPath3, imgSign3, false)
                    }
                    ViewUtils.show(layoutThreePic)
                }
            }
        }
    }
}
