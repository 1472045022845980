/*
 * Lists the cloud files of one category from a content query and feeds taps into the activity's
 * PickViewModel. onViewCreated starts a loader keyed by the category. onCreateLoader builds the
 * query Uri, onLoadFinished swaps the cursor into the adapter and hides the empty view, and
 * onLoaderReset drops the cursor. A tap toggles the file's selection. In pick mode, the default,
 * it confirms at once; otherwise only the row's check icon changes. newInstance sets the category
 * and mode arguments.
 */
package com.jaldevel.drive.files.ui.pick

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.cloudfile.storage.sort.SortRule
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursorLoader
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.EmptyView
import com.jaldevel.drive.ui.widget.PullWidgetListView
import com.torsavio.kotlin.extension.Bundle
import com.torsavio.united.widget.ViewVisibilityUtils
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class PickFileFragment : BaseFragment(), LoaderManager.LoaderCallbacks<CloudFileCursor<CloudFile>> {
    /**
     * Null when the fragment has no activity at first access, and lazy caches that null, so every
     * later ?. call becomes a no-op.
     */
    private val pickViewModel: PickViewModel? by lazy {
        activity?.let {
            val curApplication = it.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(
                it,
                ViewModelFactories.createFactory(curApplication)
            )[PickViewModel::class.java]
        }
    }

    /**
     * 文件的适配器
     */
    private val uploadFileListAdapter by lazy {
        // requireView() means first access must come after onCreateView has returned a view;
        // initViews is the first caller.
        PickFileListAdapter(this, requireView().findViewById(R.id.doc_list), pickViewModel)
    }

    /**
     * 排序
     */
    private val sort = SortRule().sortClause()

    /**
     * 客户端加载的类型
     */
    private val category: Int by lazy {
        // Falls back to 6 only when there are no arguments; a Bundle without the key yields 0 from
        // getInt.
        arguments?.getInt("category_extra_from") ?: 6
    }

    private val isActionPick: Boolean by lazy {
        // Without arguments this is true; a Bundle lacking the key yields false from getBoolean.
        arguments?.getBoolean(EXTRA_ACTION) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mLayoutView = inflater.inflate(R.layout.local_file_upload_browser_fragment, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The category doubles as the loader id, and initLoader reuses an existing loader with
        // that id after recreation.
        LoaderManager.getInstance(this).initLoader(category, null, this)
        initViews()
    }

    private fun initViews() {
        // The loading state stays until the first onLoadFinished hides the empty view.
        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.loading)

        requireView().findViewById<PullWidgetListView>(R.id.doc_list).clearChoices()
        requireView().findViewById<PullWidgetListView>(R.id.doc_list)
            .setAdapter(uploadFileListAdapter)

        requireView().findViewById<PullWidgetListView>(R.id.doc_list)
            .setOnItemClickListener { _, itemView, position, _ ->
                if (DriveContext.isPermissionGroupPermission(activity) == true) {
                    return@setOnItemClickListener
                }
                // Header rows shift list positions, e.g. with one header, position 3 maps to
                // adapter index 2.
                val index: Int =
                    position - requireView().findViewById<PullWidgetListView>(R.id.doc_list)
                        .headerViewsCount
                val cloudFile: CloudFile =
                    uploadFileListAdapter.getItem(index).cloudFile() ?: return@setOnItemClickListener
                // Falls back to false when there is no view model.
                val isSelected = pickViewModel?.toggleSelection(cloudFile) ?: false
                // In pick mode the icon is not updated, because confirming leads PickFileActivity
                // to return the result and finish.
                if (isActionPick){
                    pickViewModel?.confirmSelection()
                    return@setOnItemClickListener
                }
                uploadFileListAdapter.changeImageBtnRes(itemView, isSelected)
            }
    }

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<CloudFileCursor<CloudFile>> {
        // The query is limited to the given category and the value of AccountSession.nduss().
        val uri = CloudFileContract.CloudFileUriBuilder.buildCategoryFilesUri(category, AccountSession.nduss())
        DebugLog.d(TAG, "onCreateLoader baseImagePreviewBeanLoader uri:$uri")
        // No selection is applied, rows are mapped through CloudFile.FACTORY, and the 500 ms
        // throttle limits how often content changes are redelivered.
        return CloudFileCursorLoader(
            context,
            uri,
            CloudFileContract.Query.PROJECTION,
            null,
            null,
            sort,
            CloudFile.FACTORY
        ).apply { setUpdateThrottle(500L) }
    }

    override fun onLoadFinished(
        loader: Loader<CloudFileCursor<CloudFile>>,
        cursor: CloudFileCursor<CloudFile>?
    ) {
        uploadFileListAdapter.swapCursor(cursor)
        // Hidden even when the cursor is null or empty.
        requireView().findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
    }

    override fun onLoaderReset(loader: Loader<CloudFileCursor<CloudFile>>) {
        // Drops the adapter's cursor reference when the loader's data is invalidated.
        uploadFileListAdapter.swapCursor(null)
    }

    companion object {
        const val TAG = "PickFileFragment"
        private const val EXTRA_ACTION = "extra_action"

        /**
         * Stores both values under the keys that category and isActionPick read.
         */
        fun newInstance(category: Int,isAction: Boolean): PickFileFragment {
            return PickFileFragment().apply {
                arguments = Bundle {
                    "category_extra_from" - category
                    EXTRA_ACTION - isAction
                }
            }
        }
    }
}
