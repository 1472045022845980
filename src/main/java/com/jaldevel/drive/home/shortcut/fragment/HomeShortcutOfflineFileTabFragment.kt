/*
 * Lists offline files starting at the view model's root folder, with selection icons hidden and
 * edit mode actions doing nothing. Setup attaches the adapter and click listener before opening
 * the root folder. Opening a subfolder starts HomeShortcutOfflineFileTabDirActivity and passes the
 * folder under "cloud_file_dir".
 */
package com.jaldevel.drive.home.shortcut.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.files.ui.cloudfile.BaseOfflineFileFragment
import com.jaldevel.drive.home.shortcut.HomeShortcutOfflineFileTabDirActivity
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("HomeShortcutOfflineFileTabFragment")
open class HomeShortcutOfflineFileTabFragment : BaseOfflineFileFragment(),
    AdapterView.OnItemClickListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        offlineFileAdapter.setHideSelectIcon(true)
        listView.setAdapter(offlineFileAdapter)
        listView.setOnItemClickListener(this)
        listView.setHeaderDividersEnabled(false)
        listView.canLoadMore()
        emptyView.setLoading(R.string.loading)
        bottomView?.run {
            ViewVisibilityUtils.hide(this)
        }
        ViewVisibilityUtils.hide(topShadowView)
        // Runs last so the adapter and listeners are already attached when the folder data
        // arrives.
        viewModel.openFolder(requireContext(), viewModel.getRootCloudFile())
    }

    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        super.processOfflineAdapterStatus(cloudFiles)
        // An empty folder resets the scroll so the empty view is not shown partly scrolled away.
        if (cloudFiles.isEmpty()) {
            listView.scrollTo(0, 0)
        }
    }

    /**
     * Edit mode back presses have no effect in this tab.
     */
    override fun precessOfflineEditModeBack() {
        return
    }

    override fun editorModeOfflineFileSelect(posWithoutHeader: Int) {
        return
    }

    override fun statisticClassName(): String = "HomeShortcutOfflineTab"

    override fun enterOfflineDir(cloudFile: CloudFile) {
        startActivity(
            Intent(activity, HomeShortcutOfflineFileTabDirActivity::class.java)
                .apply {
                    // This key must match the one the dir fragment reads in onViewCreated.
                    putExtra("cloud_file_dir", cloudFile)
                }
        )
    }
}
