/*
 * Builds the view holders for a four-column grid of recent media grouped into dated sections. One
 * factory makes square thumbnail cells and the other makes section header rows with a date and a
 * checkbox. Each factory gives a layout id and creates a holder for a view built from that layout.
 * Holders are bound with the position, the wrapper, the edit mode and the selection state. Taps go
 * to the caller's lambdas, except cells flagged jumpMore, which open RecentImagesActivity for
 * their section.
 */
package com.torsavio.united.record.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.united.core.os.ScreenUtils
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.record.model.RecentExtraInfo
import com.torsavio.united.record.model.RecentImagesSection
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.activity.RecentImagesActivity
import com.torsavio.united.record.ui.adapter.RecentImagesSectionAdapter
import com.torsavio.united.record.ui.adapter.RecentMediaViewHolderFactory
import com.torsavio.united.record.widget.SectionWrapper
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView
import com.cyviren.compass.ui.cloudfile.FileCategory
import kotlin.math.roundToInt

@SuppressLint("ResourceAsColor")
class RecentImagesSectionFactory(private val context: Context) {

    // 默认图片
    private val defaultDrawable by lazy { context.resources.getDrawable(R.color.ic_default_image) }

    /**
     * Resolved once on first use and then reused for every duration label this factory binds.
     */
    private val whiteColor by lazy { ContextCompat.getColor(context, android.R.color.white) }
    /**
     * A single helper shared by all thumbnail holders created through this factory instance.
     */
    private val selectedAnimalHelper: TimelineSelectedAnimalHelper by lazy { TimelineSelectedAnimalHelper() }

    private fun createSectionViewHolder(
        itemView: View, onClickItemListener: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>) -> Unit,
        clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
    ): RecentImagesSectionAdapter.BindableViewHolder {
        // The holder constructor takes the check callback before the item callback, which is the
        // reverse of this method's parameter order, so the arguments are swapped on purpose.
        return TimelineSectionItemViewHolder(itemView, clickCheckItem, onClickItemListener)
    }

    /**
     * Inner so it can reach the factory's context, whiteColor and selectedAnimalHelper.
     */
    inner class TimelineSectionItemViewHolder(
        itemView: View,
        private val clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit,
        private val onClickItemListener: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>) -> Unit
    ) : RecentImagesSectionAdapter.BindableViewHolder(itemView) {

        /**
         * Looked up once per holder; the layout from ViewHolderFactory.getLayoutId must contain
         * both ids.
         */
        private val itemViewUniversal = itemView.findViewById<TimelineUniversalItemView>(R.id.itemView)
        private val moreLabel = itemView.findViewById<TextView>(R.id.tv_image_num)

        override fun bind(
            position: Int,
            item: SectionWrapper<RecentImagesSection, RecentMediaDataItem>,
            isEditMode: Boolean,
            isSelect: Boolean
        ) {
            // Holders are reused, so the label is hidden first; a previous bind with jumpMore may
            // have shown it.
            ViewUtils.hide(moreLabel)
            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Makes the cell square. For example, on a 1080 px screen at density 3, the divider is
            // 2 px and the side is (1080 - 6) / 4 = 268 px.
            val itemWidth = getItemWidth(context = itemView.context)
            itemView.layoutParams.height = itemWidth
            // A section wrapper gets only the sizing; no thumbnail or listeners are bound.
            if (item.isSectionItem) {
                return
            }
            val media = item.child?.media ?: return
            val isGif = FileType.isSimpleGif(media.path)
            // 加载缩略图
            itemViewUniversal.imgThumbnail?.apply {
                ViewUtils.show(this)
                ImageViewLoader.loadImage(
                    this, this@RecentImagesSectionFactory.context, media.path, media.md5,
                    media.isLocalFile()
                )
            }
            // 视频
            itemViewUniversal.tvDuration?.apply {
                // The label is visible only for video items with a positive duration, but its text
                // and color are still set when it is hidden.
                val isShow = media.category == FileCategory.VIDEO.ordinal && media.duration > 0
                ViewUtils.setVisible(this, isShow)
                // 时长
                text = TimeUtils.formatDuration(media.duration, false)
                setTextColor(whiteColor)
            }
            // 是否是gif
            itemViewUniversal.tvGif?.apply {
                ViewUtils.setVisible(this, isGif)
            }
            // 是否是边框或者透明色
            selectedAnimalHelper.updateSelection(
                isEditMode, isSelect, itemView,
                itemViewUniversal.imgSelectedStatusView, itemViewUniversal.imgThumbnail,
                getItemWidth(this@RecentImagesSectionFactory.context), 0.04f,
            )
            // The edit mode is captured when the item is bound, so a mode change reaches this
            // listener only after the item is bound again.
            itemViewUniversal.setOnClickListener {
                if (isEditMode) {
                    clickCheckItem.invoke(item, position)
                } else {
                    onClickItemListener.invoke(item)
                }
            }

            // 跳转到这个item下所有图片
            val childItem = item.child ?: return
            val extra = childItem.extra
            // Without extra info, the cell keeps the normal click behaviour set above.
            if (extra == null) {
                return
            }
            if (extra.jumpMore) {
                // This replaces the listener set above, so in edit mode too a tap opens the
                // section instead of toggling selection.
                itemViewUniversal.setOnClickListener {
                    openMoreRecords(childItem, extra)
                }
                ViewUtils.show(moreLabel)
                // The label shows sectionSize minus 8, capped as text. For example, 20 gives "+12
                // " and 1200 gives "+999+ ".
                val text = (extra.sectionSize - 8).let {
                    if (it > 999) "999+ " else "$it "
                }
                moreLabel.text = "+$text"
                moreLabel.setOnClickListener {
                    openMoreRecords(childItem, extra)
                }
            }
        }

        /**
         * Returns without navigating unless the record, the record's own extra and the passed
         * extra are all non-null.
         */
        private fun openMoreRecords(record: RecentMediaDataItem?, extra: RecentExtraInfo?) {
            record ?: return
            record.extra ?: return
            extra ?: return
            // The target screen is chosen by the section id and section creation time from the
            // passed extra.
            val intent = RecentImagesActivity.getIntentByRecord(
                itemView.context,
                extra.sectionId,
                extra.sectionCTime,
                2
            )

            // Starts the activity from the item view's context rather than the factory's context.
            itemView.context.startActivity(intent)
        }
    }


    /**
     * Inner so createViewHolder can call the factory's private createSectionViewHolder.
     */
    inner class ViewHolderFactory(
        private val onClickItemListener: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>) -> Unit,
        private val clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
    ) : RecentMediaViewHolderFactory {
        override fun createViewHolder(itemView: View): RecentImagesSectionAdapter.BindableViewHolder {
            return createSectionViewHolder(itemView, onClickItemListener, clickCheckItem)
        }

        override fun getLayoutId(): Int {
            // This layout must provide R.id.itemView and R.id.tv_image_num for the thumbnail
            // holder.
            return R.layout.item_universal_timeline_data_record
        }

    }

    /**
     * 选择控件
     */
    class CheckboxViewHolderFactory(
        private val clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
    ) : RecentMediaViewHolderFactory {
        /**
         * The views are found once here and passed in, so bind does no lookups.
         */
        override fun createViewHolder(itemView: View): RecentImagesSectionAdapter.BindableViewHolder {
            val img = itemView.findViewById<ImageView>(R.id.img_checkbox)
            val tv = itemView.findViewById<TextView>(R.id.tv_date)
            return SectionViewHolder(itemView, tv, img, clickCheckItem)
        }

        override fun getLayoutId(): Int {
            return R.layout.item_recent_pictures_section
        }

        /**
         * Nested rather than inner, so it holds no reference to the outer factory and reads colors
         * from the item view's context.
         */
        class SectionViewHolder(
            itemView: View,
            private val tvDate: TextView,
            private val imgCheckbox: ImageView,
            private val clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
        ) : RecentImagesSectionAdapter.BindableViewHolder(
            itemView
        ) {

            override fun bind(
                position: Int,
                item: SectionWrapper<RecentImagesSection, RecentMediaDataItem>,
                isEditMode: Boolean,
                isSelect: Boolean
            ) {
                // Only section wrappers are bound; any other wrapper leaves the row as it was.
                if (!item.isSectionItem) {
                    return
                }
                tvDate.setTextColor(itemView.context.resources.getColor(R.color.black_333333))
                tvDate.text = item.section?.sectionName

                // The icon depends on edit mode, and isSelected below picks the state within the
                // selector drawable.
                imgCheckbox.setImageResource(
                    if (isEditMode) R.drawable.imageview_select_selector
                    else R.drawable.bg_dn_btn_multiselect
                )
                imgCheckbox.isSelected = isSelect
                // A checkbox tap reports the section in any mode, while a tap on the rest of the
                // row reports it only in edit mode.
                imgCheckbox.setOnClickListener {
                    clickCheckItem.invoke(item, position)
                }

                itemView.setOnClickListener {
                    if (isEditMode) {
                        clickCheckItem.invoke(item, position)
                    }
                }

            }

        }
    }

    /**
     * Gives the thumbnail cell factory, wiring the open and check callbacks into each holder it
     * creates.
     */
    fun createItemFactory(
        onClickItemListener: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>) -> Unit,
        clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
    ): RecentMediaViewHolderFactory = ViewHolderFactory(onClickItemListener, clickCheckItem)

    /**
     * Gives the header factory, which needs only the check callback.
     */
    fun createCheckboxFactory(
        clickCheckItem: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>, Int) -> Unit
    ): RecentMediaViewHolderFactory = CheckboxViewHolderFactory(clickCheckItem)

    companion object {

        /**
         * 分割线的宽度
         */
        fun getDividerSize(context: Context): Int {
            // Half a density-independent pixel, rounded. Density 3 gives round(1.5) = 2 px, and
            // density 1 gives round(0.5) = 1 px.
            return (context.resources.displayMetrics.density * 0.5f).roundToInt()
        }

        fun getItemWidth(context: Context): Int {
            // Subtracts three dividers for the gaps between four columns, then splits the rest
            // evenly; integer division drops any remainder.
            val itemWidth = ScreenUtils.getScreenWidth(context) - getDividerSize(context) * 3
            return itemWidth / 4
        }
    }
}
