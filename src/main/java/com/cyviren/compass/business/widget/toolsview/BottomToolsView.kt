/*
 * A white horizontal bar whose buttons come from the business_widget_bottom_bar layout, which is
 * inflated into the bar when it is built. Each button field looks up its view by id on first
 * access and then keeps it. setEnabled passes one enabled flag to the bar itself and to eight of
 * its buttons.
 */
package com.cyviren.compass.business.widget.toolsview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R

/**
 * 底部工具栏View，包含下载、分享、上传、删除、移动、移除、更多和编辑按钮
 */
class BottomToolsView : LinearLayout {

    /**
     * Lookup runs on first access, so it finds the view only because the constructor has already
     * inflated the layout into this bar.
     */
    val btnDownload: Button by lazy { findViewById(R.id.btn_to_download) }

    val btnShare: Button by lazy { findViewById(R.id.btn_to_share) }

    val btnUpload: Button by lazy { findViewById(R.id.btn_to_upload) }

    val btnDelete: Button by lazy { findViewById(R.id.btn_to_delete) }

    val btnMove: Button by lazy { findViewById(R.id.btn_to_move) }

    val btnRemove: Button by lazy { findViewById(R.id.btn_to_remove) }

    val btnMore: Button by lazy { findViewById(R.id.btn_more) }

    val clEditContainer: ConstraintLayout by lazy { findViewById(R.id.cl_edit_container) }

    val btnEdit: Button by lazy { findViewById(R.id.btn_to_edit) }

    /**
     * The clEditContainer view is not toggled here and keeps its own enabled state.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        btnDownload.isEnabled = enabled
        btnShare.isEnabled = enabled
        btnUpload.isEnabled = enabled
        btnDelete.isEnabled = enabled
        btnMove.isEnabled = enabled
        btnRemove.isEnabled = enabled
        btnMore.isEnabled = enabled
        btnEdit.isEnabled = enabled
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        // With clipping off, children can draw past the bar's bounds and padding.
        clipChildren = false
        clipToPadding = false

        setBackgroundColor(resources.getColor(R.color.white))

        // Uses this bar as the root, so the layout's views become direct children that the lazy
        // fields can find.
        LayoutInflater.from(context).inflate(R.layout.business_widget_bottom_bar, this)
    }
}
