/*
 * Browses a cloud directory tree for sharing and lets the user pick files from it. Navigation goes
 * through ShareFileListViewModel with enterDir, backDir and refreshDir. Its directory LiveData
 * then fills ShareFileAdapter and switches the ShareStateView between loading, empty and hidden.
 * Selection is held by the adapter and ShareSelection, and each change is pushed to the host
 * through the three listener properties. Those listeners must be set before the view is created to
 * receive the root directory's first callbacks, since onViewCreated enters the root immediately.
 */
package com.jaldevel.drive.share.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.extension.viewModelOf
import com.jaldevel.drive.share.ShareSelection
import com.jaldevel.drive.share.adapter.ShareFileAdapter
import com.jaldevel.drive.share.viewmodel.ShareFileListViewModel
import com.jaldevel.drive.share.widget.ShareStateView
import com.jaldevel.drive.ui.widget.BaseFragment
import com.torsavio.united.widget.ViewVisibilityUtils

class ShareFileListFragment : BaseFragment() {

    /**
     * Receives the directory just entered or returned to, plus whether the view model reports
     * being at the root at that moment.
     */
    var onDirChangeListener: ((CloudFile, Boolean) -> Unit)? = null
    /**
     * Receives the selected count and the total item count. It fires after every load, toggle,
     * select-all, clear and resume, so the host's counter matches the adapter.
     */
    var onSelectChangeListener: ((Int, Int) -> Unit)? = null
    /**
     * Receives true only when the root directory loads with no files. It receives false whenever
     * any directory loads with at least one file, and an empty subdirectory sends nothing.
     */
    var onRootDirEmptyListener: ((Boolean)->Unit)? = null

    private val adapter: ShareFileAdapter by lazy {
        ShareFileAdapter()
    }

    private val viewModel: ShareFileListViewModel by lazy {
        viewModelOf(this, ShareFileListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.share_file_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()

        // The observers are registered in initEvent first, so the root listing's emission reaches
        // them.
        enterFileDir(viewModel.getRootDir())
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initEvent() {
        viewModel.getDirFilesLiveData().observe(viewLifecycleOwner) {
            // The pair's second element is the file list; null and empty both count as an empty
            // directory below.
            adapter.setData(it.first, it.second)

            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)

            if (it.second.isNullOrEmpty()) {
                if (viewModel.isRootDir()) {
                    onRootDirEmptyListener?.invoke(true)
                    requireView()
                        .findViewById<ShareStateView>(R.id.empty_view)
                        .showRootEmpty()
                } else {
                    requireView()
                        .findViewById<ShareStateView>(R.id.empty_view)
                        .showDirEmpty()
                }
            } else {
                ViewVisibilityUtils.gone(
                    requireView().findViewById<ShareStateView>(R.id.empty_view)
                )
                onRootDirEmptyListener?.invoke(false)
            }

            // The list is made visible after every load, even an empty one, which undoes the
            // invisible state set while loading. The empty view is hidden only when files exist.
            ViewVisibilityUtils.show(
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
            )
        }

        requireView().findViewById<ShareStateView>(R.id.empty_view)
            .getUploadButton().setOnClickListener {
                // At the root, this activity is finished first, then the upload dialog opens on
                // the activity ActivityLifecycleManager reports as top, but only if that is a
                // FragmentActivity. In a subdirectory the button just goes up one level.
                if (viewModel.isRootDir()) {
                    activity?.finish()
                    ActivityLifecycleManager.getTopActivity()?.let { mainActivity ->
                        (mainActivity as? FragmentActivity)?.let {
                            ComponentNavigator.openUploadDialog(it, false, null)
                        }
                    }
                } else {
                    backFileDir()
                }
            }
        requireView().findViewById<ShareStateView>(R.id.empty_view)
            .getRefreshButton().setOnClickListener {
                refreshDir()
            }

        adapter.setOnItemClickListener { cloudFile, ivSelect ->
            if (cloudFile.isDir()) {
                enterFileDir(cloudFile)
            } else {
                adapter.toggleSelect(cloudFile, ivSelect)
                onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
            }
        }
        adapter.setOnSelectClickListener { cloudFile, ivSelect ->
            adapter.toggleSelect(cloudFile, ivSelect)
            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
        }
        adapter.setOnItemSelectListener { cloudFile, ivSelect ->
            adapter.toggleSelect(cloudFile, ivSelect)
            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
        }
    }

    override fun onResume() {
        super.onResume()
        // 每一次页面展示时做数据的更新
        adapter.notifyDataSetChanged()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    fun selectAllOrNot() {
        adapter.selectAllOrNot()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    fun clearSelectFiles() {
        // Clears the shared ShareSelection store as well as this adapter's own selection state.
        ShareSelection.clearAll()
        adapter.clearSelection()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    override fun onBackKeyPressed(): Boolean {
        // Back is consumed while the view model can go up a level; otherwise it falls through to
        // BaseFragment.
        if (viewModel.canBack()) {
            backFileDir()
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * The list is made invisible rather than gone, so it keeps its layout until the LiveData
     * observer shows it again. The dir-change listener fires right after enterDir returns, with
     * isRootDir read at that point.
     */
    private fun enterFileDir(cloudFile: CloudFile) {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        ViewVisibilityUtils.invisible(
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        )
        viewModel.enterDir(this, cloudFile)

        onDirChangeListener?.invoke(cloudFile, viewModel.isRootDir())
    }

    private fun backFileDir() {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        ViewVisibilityUtils.invisible(
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        )
        viewModel.backDir(this)

        // The directory reported here is read back from the view model after backDir, because the
        // caller does not pass the target.
        onDirChangeListener?.invoke(viewModel.getCurrentDir(), viewModel.isRootDir())
    }

    private fun refreshDir() {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        ViewVisibilityUtils.invisible(
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        )
        // Reloads the current directory without moving, so no dir-change callback is sent.
        viewModel.refreshDir(this)
    }
}
