/*
 * Adapts FileListAdapter for picking: the row's button is always shown, and the fragment sets its
 * checked or unchecked icon after each tap.
 */
package com.jaldevel.drive.files.ui.pick

import android.view.View
import android.widget.ImageButton
import com.jaldevel.drive.files.ui.cloudfile.adapter.FileListAdapter
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.torsavio.united.widget.ViewVisibilityUtils

class PickFileListAdapter(
    fragment: BaseFragment,
    listView: PullWidgetListView,
    private val viewModel: PickViewModel?
) :
    FileListAdapter(fragment, listView) {

    /**
     * choiceMode is ignored, so the button stays visible in every mode.
     */
    override fun refreshImageButton(parent: View, choiceMode: Int) {
        val imageButton = parent.findViewById<ImageButton>(android.R.id.button1)
        ViewVisibilityUtils.showView(imageButton)
    }

    /**
     * Only the icon changes; the selection itself lives in PickViewModel.
     */
    fun changeImageBtnRes(parent: View, isSelected: Boolean) {
        val imageButton = parent.findViewById<ImageButton>(android.R.id.button1)
        imageButton.setImageResource(
            if (isSelected) R.drawable.icon_file_check else R.drawable.icon_file_not_check
        )
    }
}
