/*
 * Shows a browsable list of cloud files that the user can pick for sharing, starting at the view
 * model's root directory. Entering, leaving or refreshing a directory shows the loading state,
 * hides the list and asks FileBrowserViewModel to load. The listing observer then fills the
 * adapter, swaps in the right empty state and calls the host callbacks. Taps, long presses and the
 * public select methods change the adapter's selection, and each change is reported as a
 * (selected, total) pair. Views are found through requireView(), so these methods only work
 * between onViewCreated and the destruction of the view.
 */
package com.cyviren.compass.share.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.component.showUploadFileDialog
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.hidden
import com.torsavio.united.widget.show
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.extension.getViewModel
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.share.adapter.HomeShareListAdapter
import com.cyviren.compass.share.viewmodel.FileBrowserViewModel
import com.cyviren.compass.share.widget.ShareStateView
import com.cyviren.compass.ui.widget.BaseFragment

class ShareFileListFragment : BaseFragment() {

    private val adapter by lazy { HomeShareListAdapter() }
    private val viewModel: FileBrowserViewModel by lazy {
        // The result of getViewModel is force-unwrapped, so a null throws on first use of
        // viewModel.
        getViewModel(this, FileBrowserViewModel::class.java)!!
    }

    /**
     * Receives (selected count, adapter item count) after every listing or selection change.
     */
    var onSelectChangeListener: ((Int, Int) -> Unit)? = null
    /**
     * Receives the directory just entered or returned to, and whether the view model now reports
     * root. It fires as soon as the load is requested, before the listing arrives.
     */
    var onDirChangeListener: ((CloudFile, Boolean) -> Unit)? = null
    /**
     * Gets true only when the root listing is null or empty, and false for any non-empty listing.
     * An empty non-root directory does not call it.
     */
    var onRootDirEmptyListener: ((Boolean) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_file_list, container, false)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Redraws every row and reports the counts again, so the host matches the adapter after
        // the fragment resumes.
        adapter.notifyDataSetChanged()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        // Every view creation starts again at the root, which also calls onDirChangeListener for
        // the root.
        enterFileDir(viewModel.rootFile)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initEvent() {
        // files may be null, and null is handled the same way as an empty list.
        viewModel.listing.observe(viewLifecycleOwner) { (dir, files) ->
            adapter.setDirectory(dir, files)
            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
            if (files.isNullOrEmpty()) {
                if (viewModel.isRoot) {
                    onRootDirEmptyListener?.invoke(true)
                    requireView().findViewById<ShareStateView>(R.id.empty_view).showRootEmpty()
                } else {
                    requireView().findViewById<ShareStateView>(R.id.empty_view).showDirEmpty()
                }
            } else {
                requireView().findViewById<ShareStateView>(R.id.empty_view).gone()
                onRootDirEmptyListener?.invoke(false)
            }

            // The list is shown in both branches, even when it is empty, and is hidden again only
            // by the next load.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).show()
        }
        // At root, the button finishes this activity and opens the upload dialog on whatever
        // ActivityLifecycleManager reports as the top activity. No dialog appears if that activity
        // is not a FragmentActivity. Below root, the same button goes up one level.
        requireView().findViewById<ShareStateView>(R.id.empty_view).uploadButton.setOnClickListener {
            if (viewModel.isRoot) {
                activity?.finish()
                (ActivityLifecycleManager.getTopActivity() as? FragmentActivity)?.let {
                    showUploadFileDialog(it, false, null)
                }
            } else {
                backFileDir()
            }

        }
        requireView().findViewById<ShareStateView>(R.id.empty_view).refreshButton.setOnClickListener { refreshDir() }

        // Only a plain tap tells directories from files. The select icon and a long press toggle
        // selection for any row.
        adapter.setOnItemClickListener { model, ivSelect ->
            if (model.isDir()) {
                enterFileDir(model)
            } else {
                adapter.toggleSelection(model, ivSelect)
                onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
            }
        }
        adapter.setOnSelectClickListener { model, ivSelect ->
            adapter.toggleSelection(model, ivSelect)
            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
        }
        adapter.setOnItemLongClickListener { model, ivSelect ->
            adapter.toggleSelection(model, ivSelect)
            onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
        }

    }

    //进入文件夹
    private fun enterFileDir(file: CloudFile) {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hidden()
        viewModel.enterDirectory(this, file)
        onDirChangeListener?.invoke(file, viewModel.isRoot)
    }

    //返回上一级
    private fun backFileDir() {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hidden()
        viewModel.navigateUp(this)
        // currentFile is read right after navigateUp returns.
        onDirChangeListener?.invoke(viewModel.currentFile, viewModel.isRoot)
    }

    fun selectAllOrNot() {
        adapter.toggleSelectAll()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    override fun onBackKeyPressed(): Boolean {
        // While up-navigation is possible, the back key goes to the parent directory and consumes
        // the event. At the top, the base class decides.
        if (viewModel.canNavigateUp()) {
            backFileDir()
            return true
        }
        return super.onBackKeyPressed()
    }

    fun clearSelectFiles() {
        // Clears the shared ShareCloudFileCache as well as this adapter's selection.
        ShareCloudFileCache.clearDirectoryFiles()
        adapter.clearSelection()
        onSelectChangeListener?.invoke(adapter.getSelectedCount(), adapter.itemCount)
    }

    private fun refreshDir() {
        requireView().findViewById<ShareStateView>(R.id.empty_view).showLoading()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hidden()
        // Reloads the same directory, so onDirChangeListener is not called.
        viewModel.reload(this)
    }

}
