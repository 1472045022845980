/*
 * Adapts the shared file list for picking. The select button on every row is always visible,
 * whatever the choice mode is. The fragment switches the button's icon between selected and
 * unselected after each toggle.
 */
package com.cyviren.compass.files.ui.pick

import android.view.View
import android.widget.ImageButton

import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.files.ui.cloudfile.adapter.FileListAdapter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.PullWidgetListView

class PickFileListAdapter(
    fragment: BaseFragment,
    listView: PullWidgetListView,
    private val viewModel: PickViewModel?
) : FileListAdapter(fragment, listView) {

    /**
     * Finds the button by the platform button1 id inside the row view and shows the selected or
     * unselected drawable.
     */
    fun changeImageBtnRes(parent: View, isChecked: Boolean) {
        val imageBtn = parent.findViewById<ImageButton>(android.R.id.button1)
        imageBtn.setImageResource(
            when(isChecked) {
                true -> {
                    R.drawable.flie_icon_selected
                }
                false -> {
                    R.drawable.file_icon_select_big
                }
            }
        )
    }

    /**
     * The choice mode is ignored, so the button stays visible in every mode.
     */
    override fun refreshImageButton(parent: View, choiceMode: Int) {
        val imageBtn = parent.findViewById<ImageButton>(android.R.id.button1)
        ViewUtils.show(imageBtn)
    }
}
