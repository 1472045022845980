/*
 * Base CursorAdapter for failed-transfer lists: a subclass supplies the cursor-to-TransferItemUi
 * converter and the image loading, and this class binds rows and keeps the checked selection. The
 * selection is held in checkedList as item objects that are rebuilt from the cursor on every bind,
 * so the membership tests depend on TransferItemUi's equals. Each tap toggle calls
 * checkChangeAction so the host can react, but checkAll and clearAll change the list without
 * calling it or refreshing any views.
 */
package com.jaldevel.drive.ui.transfer

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.media.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.ui.widget.EllipsizeTextView
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView

abstract class TransferFailTaskAdapter(
    val context: Context,
    val cursor2ItemUi:(cursor: Cursor) -> TransferItemUi,
    val checkChangeAction: () -> Unit
) : CursorAdapter(context, null, false) {

    protected val checkedList = mutableListOf<TransferItemUi>()

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_transfer_fail, parent, false)
        val holder = ItemViewHolder(view)
        view.tag = holder
        return view
    }

    override fun bindView(view: View, context: Context, cursor: Cursor) {
        val holder = view.tag as? ItemViewHolder ?: return

        val itemUi: TransferItemUi = cursor2ItemUi(cursor)
        holder.titleView.setAndEllipsizeText(itemUi.title)
        holder.descView.text = itemUi.description
        holder.checkBox.isChecked = itemUi in checkedList

        holder.root.setOnClickListener {
            // When checkAvailable returns true, the click is ignored and the selection stays as it
            // was.
            if (itemUi.checkAvailable(it.context)) return@setOnClickListener

            val isChecked = itemUi in checkedList
            if (isChecked) {
                checkedList.remove(itemUi)
            } else {
                checkedList.add(itemUi)
            }
            holder.checkBox.isChecked = !isChecked
            checkChangeAction()
        }

        val params = holder.iconView.layoutParams
        // Rows with the generic empty-file icon get a 38dp rounded box filled by the subclass's
        // displayImage, with an empty string passed when imageUrl is null; every other type shows
        // its fixed icon at 17x20dp.
        if (itemUi.iconResId == R.drawable.ic_file_format_empty) {
            params.height = DeviceInfoUtils.dip2px(context, 38f)
            params.width = DeviceInfoUtils.dip2px(context, 38f)
            holder.iconView.layoutParams = params
            holder.iconView.setCornerRadius(DeviceInfoUtils.dip2px(context, 4f).toFloat())
            holder.iconView.scaleType = ImageView.ScaleType.CENTER
            displayImage(holder.iconView,itemUi.imageUrl ?:"",itemUi.iconResId)
        } else {
            params.height = DeviceInfoUtils.dip2px(context, 20f)
            params.width = DeviceInfoUtils.dip2px(context, 17f)
            holder.iconView.layoutParams = params
            holder.iconView.setCornerRadius(0f)
            holder.iconView.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.iconView.setImageResource(itemUi.iconResId)
        }
    }

    fun clearAll() {
        checkedList.clear()
    }

    fun checkAll() {
        // Rebuilds the selection from every row of an open cursor; a null or closed cursor leaves
        // the current selection unchanged.
        cursor?.takeIf { !it.isClosed }?.let { cursor ->
            checkedList.clear()
            // The range includes count itself, but moveToPosition returns false there, so only
            // real rows are added.
            for (index in 0..count) {
                if (cursor.moveToPosition(index)) {
                    checkedList.add(cursor2ItemUi(cursor))
                }
            }
        }
    }

    protected abstract fun displayImage(imageView: RoundedImageView, imageUrl: String, defaultResId: Int)

    /**
     * Task ids in checked order, or in row order after checkAll.
     */
    val checkList: List<String>
        get() = checkedList.map { it.taskId }

    val checkCount: Int get() = checkedList.size

    /**
     * Returns the live list under a read-only type, so later changes to the selection show through
     * it.
     */
    val checkItemList: List<TransferItemUi> get() = checkedList

    inner class ItemViewHolder(convertView: View) {
        val iconView: RoundedImageView = convertView.findViewById(R.id.icon)
        val titleView: EllipsizeTextView = convertView.findViewById(R.id.titleTv)
        val descView: TextView = convertView.findViewById(R.id.descTv)
        val checkBox: CheckBox = convertView.findViewById(R.id.checkBox)

        val root : View = convertView.findViewById(R.id.item_box)
    }
}
