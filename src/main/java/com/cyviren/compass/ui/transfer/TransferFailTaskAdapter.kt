/*
 * Base CursorAdapter for failed transfer lists: subclasses supply the row-to-state mapping and how
 * image icons load, while this class binds rows and tracks checked items. newView inflates a row
 * and stores a FailTaskViewHolder in its tag, which bindView reads back to fill in the title,
 * description, checkbox and icon. Checked items live in checkedList and are matched by
 * FailedItemUiState equality. Each toggle by tap calls checkChangeAction.
 */
package com.cyviren.compass.ui.transfer

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.ui.widget.EllipsizeTextView
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView

abstract class TransferFailTaskAdapter(
    val context: Context,
    val cursor2ItemUi: (Cursor) -> FailedItemUiState,
    val checkChangeAction: () -> Unit
) : CursorAdapter(context, null, false) {
    /**
     * 已勾选的列表
     */
    protected val checkedList = mutableListOf<FailedItemUiState>()

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        // Views without a FailTaskViewHolder tag are left unbound.
        val holder = view.tag as? FailTaskViewHolder ?: return
        val cursorData = cursor2ItemUi(cursor)
        // 标题
        holder.titleView.setAndEllipsizeText(cursorData.title)
        // 描述
        holder.descView.text = cursorData.description
        holder.checkBox.isChecked = checkedList.contains(cursorData)
        // The item's own click action runs first; if it returns true, the tap is consumed and the
        // check state stays unchanged.
        holder.itemBox.setOnClickListener { view ->
            if (cursorData.onFailedClickAction.invoke(view.context)) {
                return@setOnClickListener
            }
            val isCheck = checkedList.contains(cursorData)
            if (isCheck) {
                checkedList.remove(cursorData)
            } else {
                checkedList.add(cursorData)
            }

            // The checkbox is updated directly, without rebinding the row.
            holder.checkBox.isChecked = !isCheck
            checkChangeAction.invoke()
        }

        val params = holder.icon.layoutParams
        // Image rows get a 38x38 dp rounded icon filled by the subclass's displayImage, with a
        // null imageUrl passed as "". Other rows get a 17x20 dp square-cornered resource icon.
        // Both branches set size, corners and scale type, so a recycled view keeps none of its old
        // values.
        if (cursorData.iconResId == R.drawable.icon_list_image_n) {
            // 图片图标
            params.height = DeviceInfoUtils.dpToPx(context, 38f)
            params.width = DeviceInfoUtils.dpToPx(context, 38f)
            holder.icon.layoutParams = params
            holder.icon.setCornerRadius(DeviceInfoUtils.dpToPx(context, 4f).toFloat())
            holder.icon.scaleType = ImageView.ScaleType.CENTER
            displayImage(holder.icon, cursorData.imageUrl ?: "", cursorData.iconResId)
        } else {
            // 其他的情况
            params.height = DeviceInfoUtils.dpToPx(context, 20f)
            params.width = DeviceInfoUtils.dpToPx(context, 17f)
            holder.icon.layoutParams = params
            holder.icon.setCornerRadius(0f)
            holder.icon.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.icon.setImageResource(cursorData.iconResId)
        }
    }

    protected abstract fun displayImage(imageView: RoundedImageView, imageUrl: String, defaultResId: Int)

    fun checkAll() {
        // Does nothing when no cursor is set or the cursor is closed.
        if (cursor == null || cursor.isClosed) {
            return
        }
        // 清除全部，重新添加
        checkedList.clear()
        val totalCount = count
        // moveToPosition returns false past the last row, so only real rows are added. Unlike a
        // tap, this does not call checkChangeAction.
        for (position in 0..totalCount) {
            if (cursor.moveToPosition(position)) {
                val cursorData = cursor2ItemUi.invoke(cursor)
                checkedList.add(cursorData)
            }
        }
    }

    fun clearAll() {
        checkedList.clear()
    }

    val checkCount: Int get() = checkedList.size

    /**
     * Returns checkedList itself under a read-only type, so later checks and clears show through
     * it.
     */
    val checkItemList: List<FailedItemUiState> get() = checkedList

    /**
     * Maps checked items to their task ids, in the order they were checked.
     */
    val checkList: List<String> get() = checkedList.map { it.taskId }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val convertView = LayoutInflater.from(context).inflate(R.layout.transfer_list_item_failed, parent, false)
        convertView.tag = FailTaskViewHolder(convertView)
        return convertView
    }

    inner class FailTaskViewHolder(convertView: View) {

        /**
         * 图标
         */
        val icon: RoundedImageView = convertView.findViewById(androidx.media.R.id.icon)

        /**
         * 主标题
         */
        val titleView: EllipsizeTextView = convertView.findViewById(R.id.titleTv)

        /**
         * 副标题
         */
        val descView: TextView = convertView.findViewById(R.id.descTv)

        /**
         * 是否勾选的状态
         */
        val checkBox: CheckBox = convertView.findViewById(R.id.checkBox)

        /**
         * 整个条目
         */
        val itemBox: View = convertView.findViewById(R.id.item_box)
    }
}
