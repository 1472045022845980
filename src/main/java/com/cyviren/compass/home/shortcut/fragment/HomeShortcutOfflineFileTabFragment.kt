/*
 * Root list of offline files for the home shortcut tab, built on BaseOfflineFileFragment. On view
 * creation it sets up the list without selection icons, the bottom bar or the top shadow, then
 * loads the view model's root folder. enterOfflineDir opens HomeShortcutOfflineFileTabDirActivity
 * with the chosen folder under "cloud_file_dir", where the subclass handles deeper navigation. The
 * edit-mode hooks have empty bodies in this tab.
 */
package com.cyviren.compass.home.shortcut.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.cyviren.compass.files.ui.cloudfile.BaseOfflineFileFragment
import com.cyviren.compass.home.shortcut.HomeShortcutOfflineFileTabDirActivity

@Tag("HomeShortcutOfflineFileTabFragment")
open class HomeShortcutOfflineFileTabFragment : BaseOfflineFileFragment(), AdapterView.OnItemClickListener {

    override fun editorModeOfflineFileSelect(posWithoutHeader: Int) {
        // noop
    }

    override fun precessOfflineEditModeBack() {
        // noop
    }

    /**
     * The subclass does not override this, so folder pages report under the same name as the root
     * tab.
     */
    override fun statisticClassName(): String {
        return "HomeShortcutOfflineTab"
    }

    override fun enterOfflineDir(cloudFile: CloudFile) {
        // A new activity is started for each folder entered from the root list.
        val intent = Intent(activity, HomeShortcutOfflineFileTabDirActivity::class.java)
        intent.putExtra("cloud_file_dir", cloudFile)
        startActivity(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        offlineFileAdapter.hideSelectIcon = true
        listView.adapter = offlineFileAdapter
        listView.onItemClickListener = this
        listView.setHeaderDividersEnabled(false)
        listView.canLoadMore()
        emptyView.setLoading(R.string.offline_file_loading_tip)
        bottomView?.hide()
        topShadowView.hide()
        // Loading starts from the root folder every time the view is created.
        viewModel.enterDirectory(requireContext(), viewModel.getRootFile())
    }

    override fun processOfflineAdapterStatus(cloudFiles: List<CloudFile>) {
        super.processOfflineAdapterStatus(cloudFiles)
        // When an update brings no files, the list's scroll offset is returned to 0, 0.
        if (cloudFiles.isEmpty()) {
            listView.scrollTo(0, 0)
        }
    }
}
