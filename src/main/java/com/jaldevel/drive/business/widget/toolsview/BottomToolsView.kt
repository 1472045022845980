/*
 * A horizontal bar of action buttons inflated from jaldevel_widget_bottomtools_view, with each
 * button exposed as a lazy property. Overriding setEnabled gives callers one switch for the whole
 * bar.
 */
package com.jaldevel.drive.business.widget.toolsview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.app.R

class BottomToolsView : LinearLayout {
    
    val btnDownload by lazy { findViewById<Button>(R.id.btn_download) }
    val btnShare by lazy { findViewById<Button>(R.id.btn_share) }
    val btnUpload by lazy { findViewById<Button>(R.id.btn_upload) }
    val btnDelete by lazy { findViewById<Button>(R.id.btn_delete) }
    val btnMove by lazy { findViewById<Button>(R.id.btn_move) }
    val btnRemove by lazy { findViewById<Button>(R.id.btn_remove) }
    val btnMore by lazy { findViewById<Button>(R.id.btn_more) }
    val clEditContainer by lazy { findViewById<ConstraintLayout>(R.id.cl_edit_container) }
    val btnEdit by lazy { findViewById<Button>(R.id.btn_edit) }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        // Turning off clipping lets children and their content draw outside this view's bounds and
        // padding.
        clipChildren = false
        clipToPadding = false
        setBackgroundColor(resources.getColor(R.color.jaldevel_white))
        LayoutInflater.from(context).inflate(R.layout.jaldevel_widget_bottomtools_view, this, true)
    }

    /**
     * The parent state is set first, then the same value is copied to each button listed below.
     * clEditContainer is not changed itself, only the btnEdit button. Each line forces that
     * button's lazy lookup if it has not run yet.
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
}
