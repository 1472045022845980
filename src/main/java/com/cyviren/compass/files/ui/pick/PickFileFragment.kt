/*
 * Lists the cloud files of one category from the local database through a throttled cursor loader,
 * and lets the user toggle them into the activity's shared PickViewModel. The category and the
 * pick-action flag come from the arguments set by createInstance. The loader feeds cursors to
 * PickFileListAdapter; an empty view shows a loading state until the first load finishes. In
 * pick-action mode a tap starts the download at once; otherwise the tapped row's icon is flipped
 * to match the toggle.
 */
package com.cyviren.compass.files.ui.pick

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.kernel.architecture.db.cursor.DbCursorLoader
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor
import com.torsavio.kotlin.extension.Bundle as bundleOf
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.PullWidgetListView
import com.cyviren.compass.viewmodel.AppViewModelFactory

import cloudfile.sort.CloudFileSortHelper

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class PickFileFragment : BaseFragment(), LoaderManager.LoaderCallbacks<ModelCursor<CloudFile>> {

    /**
     * Obtained through the host activity so it is the same instance the activity observes. It is
     * null if the fragment has no activity when first read, and lazy keeps that value.
     */
    private val pickViewModel: PickViewModel? by lazy {
        activity?.run {
            val app: Application? = this.getApplication()
            if (app !is BaseApplication) {
                throw IllegalStateException("curApplication(${app}) is not BaseApplication")
            }

            return@run ViewModelProvider(this, AppViewModelFactory.getInstance(app))
                .get(PickViewModel::class.java)
        }
    }

    /**
     * Needs the view to exist, so it must first be touched in or after onViewCreated.
     */
    private val uploadFileListAdapter: PickFileListAdapter by lazy {
        PickFileListAdapter(this, requireView().findViewById(R.id.doc_list), pickViewModel)
    }

    /**
     * Read once when the fragment is constructed; a sort change later does not affect this
     * instance.
     */
    private val sort: String = CloudFileSortHelper().getSortOrder()
    private val category: Int by lazy {
        // Bundle.getInt returns 0 for a missing key, so 6 applies only when there are no arguments
        // at all.
        arguments?.getInt("category_extra_from") ?: 6
    }

    private val isActionPick: Boolean by lazy {
        // Likewise, getBoolean gives false for a missing key; true is used only when arguments are
        // null.
        arguments?.getBoolean(EXTRA_ACTION) ?: true
    }

    /**
     * The when has only an else branch, so every category uses the category files Uri for
     * Account.nduss.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ModelCursor<CloudFile>> {
        val uri: Uri = when(category) {
            else -> CloudFileContract.Files.buildCategoryFilesUri(
                category,
                Account.nduss
            )
        }

        // No selection is applied, so the Uri alone decides the rows. Content changes are
        // delivered at most once per 500 ms.
        return DbCursorLoader(
            context,
            uri,
            CloudFileContract.Query.PROJECTION,
            null,
            null,
            sort,
            CloudFile.FACTORY
        ).also { it.setUpdateThrottle(500L) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored in the base fragment's layout field as well as returned.
        mLayoutView = inflater.inflate(R.layout.fragment_upload_file_document_list, container, false)
        return mLayoutView
    }

    override fun onLoaderReset(loader: Loader<ModelCursor<CloudFile>>) {
        // Drops the adapter's cursor so it no longer reads a cursor the loader is about to close.
        uploadFileListAdapter.swapCursor(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        LoaderManager.getInstance(this).initLoader(category, null, this)

        requireView().findViewById<EmptyView>(R.id.empty_view).setLoading(R.string.empty_msg_loading)
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).clearChoices()
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).adapter = uploadFileListAdapter
        requireView().findViewById<PullWidgetListView>(R.id.doc_list).setOnItemClickListener { _, itemView, position, _ ->
            if (DriveContext.isPermissionGroupPermission(activity) == true) {
                return@setOnItemClickListener
            }

            // Row positions include list headers; with one header, position 3 maps to adapter
            // index 2.
            val index = position - requireView().findViewById<PullWidgetListView>(R.id.doc_list).headerViewsCount
            val cloudFile = (uploadFileListAdapter.getItem(index).getData() as CloudFile?) ?: return@setOnItemClickListener
            // toggleFile reports whether the file is now selected; a missing view model counts as
            // not selected.
            val isAdd = pickViewModel?.toggleFile(cloudFile) ?: false
            // A single tap both selects and starts the download in pick-action mode, so no
            // separate confirm is needed.
            if (isActionPick) {
                pickViewModel?.startDownload()
            } else {
                uploadFileListAdapter.changeImageBtnRes(itemView, isAdd)
            }
        }
    }

    override fun onLoadFinished(loader: Loader<ModelCursor<CloudFile>>, data: ModelCursor<CloudFile>?) {
        uploadFileListAdapter.swapCursor(data)
        val emptyView = requireView().findViewById<EmptyView>(R.id.empty_view)
        // Hidden on every load finish, so its loading state does not stay over the list.
        ViewUtils.gone(emptyView)
    }

    companion object {

        private const val EXTRA_ACTION = "extra_action"

        /**
         * The keys written here must match the ones read by the category and isActionPick
         * delegates.
         */
        fun createInstance(category: Int, isAction: Boolean): PickFileFragment {
            return PickFileFragment().apply {
                arguments = bundleOf {
                    "category_extra_from" - category
                    EXTRA_ACTION - isAction
                }
            }
        }

        const val TAG = "PickFileFragment"
    }
}
