package com.cyviren.compass.share.multi

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.ToastUtils
import com.valnetec.drive.R
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.files.provider.SelectFolderLauncher
import com.cyviren.compass.share.multi.sharelink.ShareFileItem
import com.cyviren.compass.share.multi.sharelink.ShareMultiBaseItem
import com.cyviren.compass.ui.widget.EmptyView
import com.cyviren.compass.ui.widget.LoadingDialog

/**
 * The files of several share links in one list. Folders open in place (back goes up again); the
 * files are picked, all of them at first, and saved to the chosen folder of the user's drive.
 */
class MultiShareListActivity : BaseActivity() {

    companion object {
        private const val REQUEST_SELECT_PATH = 1000

        fun start(context: Context, urls: ArrayList<String>, from: String, extraParams: String) {
            val intent = Intent(context, MultiShareListActivity::class.java)
            intent.putStringArrayListExtra("MULTI_SHARE_LIST", urls)
            intent.putExtra("chain_share_from", from)
            intent.putExtra("chain_share_extra_params", extraParams)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val viewModel: MultiShareListViewModel by lazy {
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[MultiShareListViewModel::class.java]
    }

    private val adapter: MultiShareListAdapter by lazy {
        MultiShareListAdapter(::onItemClick, ::onItemLongClick) { onSelectedChange() }
    }

    private var saveDialog: Dialog? = null

    private var isFirstShow = true

    override fun getLayoutId(): Int = R.layout.activity_multi_share_list

    override fun initView() {
        findViewById<RecyclerView>(R.id.multi_share_list).let {
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<TextView>(R.id.tv_title).setText(R.string.share_select_title)
        observeViewModel()
        viewModel.updateSaveDirPath(this, this, null)
        viewModel.loadMultiShareList(this, this, intent?.getStringArrayListExtra("MULTI_SHARE_LIST"))
    }

    override fun initEvent() {
        findViewById<View>(R.id.save_selector).setOnClickListener {
            SelectFolderLauncher.startSelectFolderForActivity(
                this, 105, CloudFile(viewModel.savePath), REQUEST_SELECT_PATH
            )
        }
        findViewById<TextView>(R.id.save).setOnClickListener {
            val files = adapter.getSelectedItems().toList()
            if (files.isNotEmpty()) {
                viewModel.saveFiles(this, this, files)
            }
        }
        findViewById<TextView>(R.id.select_all).setOnClickListener {
            if (!adapter.isSelectMode()) adapter.enterSelectMode(null)
            adapter.toggleSelectAll()
        }
    }

    private fun observeViewModel() {
        viewModel.loadStateData.observe(this) {
            val emptyView = findViewById<EmptyView>(R.id.ll_empty_view)
            // 1: loading, 3: nothing could be loaded
            when (it) {
                1 -> {
                    emptyView.setLoading(R.string.loading)
                    emptyView.visibility = View.VISIBLE
                }
                3 -> {
                    emptyView.setLoadNoData(R.string.load_nodata)
                    emptyView.visibility = View.VISIBLE
                }
                else -> emptyView.visibility = View.GONE
            }
        }
        viewModel.fileListData.observe(this) { list ->
            adapter.setItems(list ?: emptyList())
            // The first list opens with every file picked.
            if (isFirstShow && !list.isNullOrEmpty()) {
                isFirstShow = false
                adapter.enterSelectMode(null)
                adapter.toggleSelectAll()
            }
        }
        viewModel.currentDirData.observe(this) {
            val title = findViewById<TextView>(R.id.tv_title)
            if (it == null) title.setText(R.string.share_select_title) else title.text = it.cloudFile.filename
        }
        viewModel.saveDirData.observe(this) {
            findViewById<TextView>(R.id.select_path).text = it ?: ("/" + getString(R.string.default_save_loction_name))
        }
        viewModel.transferTasksData.observe(this) { tasks ->
            if (tasks.isNullOrEmpty()) return@observe
            // Task mode: 1 saving, 2 saved, 3 failed
            if (tasks.any { it.mode == 1 }) {
                if (saveDialog?.isShowing != true) {
                    saveDialog = LoadingDialog.show(this, R.string.save_to_netdisk_tip)
                }
                return@observe
            }
            saveDialog?.dismiss()
            if (tasks.any { it.mode == 2 }) {
                showSuccessDialog(viewModel.savePath)
                adapter.exitSelectMode()
                onSelectedChange()
            }
            if (tasks.any { it.mode == 3 }) {
                ToastUtils.showToast(R.string.load_nodata)
            }
        }
    }

    private fun onItemClick(position: Int, item: ShareMultiBaseItem) {
        if (item is ShareFileItem && item.cloudFile.isDir()) {
            viewModel.enterDirectory(this, this, item)
        }
    }

    private fun onItemLongClick(position: Int, item: ShareMultiBaseItem) {
        if (item is ShareFileItem) {
            adapter.enterSelectMode(item)
        }
    }

    /** The save button works only while files are picked. */
    private fun onSelectedChange() {
        findViewById<TextView>(R.id.save).isEnabled = adapter.getSelectedItems().isNotEmpty()
    }

    private fun showSuccessDialog(path: String) {
        DialogFragmentBuilder(R.layout.share_save_success_dialog, DialogFragmentBuilder.Theme.CENTER) { view, fragment ->
            view.findViewById<TextView>(R.id.path_tv).text = getString(R.string.share_link_save_success_dialog_path, path)
            view.findViewById<View>(R.id.save_success_dialog_close).setOnClickListener {
                fragment.dismissAllowingStateLoss()
            }
            view.findViewById<View>(R.id.check_file_tv).setOnClickListener {
                fragment.dismissAllowingStateLoss()
            }
        }.show(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SELECT_PATH || resultCode != RESULT_OK) return
        val path = data?.getParcelableExtra<CloudFile>("SELECT_PATH")?.getFilePath() ?: return
        viewModel.updateSaveDirPath(this, this, path)
    }

    /** Back leaves picking first, then goes up a folder, and only then closes the page. */
    override fun backFragment(): Boolean {
        if (adapter.isSelectMode()) {
            adapter.exitSelectMode()
            onSelectedChange()
            return true
        }
        if (viewModel.pathStack.isNotEmpty()) {
            viewModel.goBack(this, this)
            return true
        }
        return false
    }
}
