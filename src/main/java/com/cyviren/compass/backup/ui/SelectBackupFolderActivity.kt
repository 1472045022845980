/*
 * A bottom sheet where the user picks which folder to back up. It obtains
 * SelectBackupFolderViewModel through AppViewModelFactory and feeds the view model's folder list
 * into FolderAdapter. Observers on currentFolder, folders and hasBackupFolders redraw the list,
 * because the adapter reads view model state while binding. Tapping a row enters that folder, and
 * back moves up until folderStack is empty. Confirm calls confirmSelection and then closes the
 * page.
 */
package com.cyviren.compass.backup.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.backup.vm.SelectBackupFolderViewModel
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlin.math.roundToInt

// 选择要备份的文件夹
class SelectBackupFolderActivity : BaseActivity() {

    /**
     * The view model is created lazily on first use. It throws if the application is not a
     * BaseApplication.
     */
    private val vm by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(SelectBackupFolderViewModel::class.java)
    }

    private val folderAdapter by lazy {
        FolderAdapter(vm) { _, f ->
            vm.enterFolder(f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // 从底部弹出，高度为屏幕高度减去 48dp
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            // The window height is the screen height minus 48dp. For example, 2400 px at density 3
            // gives 2400 - 144 = 2256 px.
            window.attributes.height =
                DeviceInfoUtils.getScreenHeight() - (48 * resources.displayMetrics.density).roundToInt()
            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun getLayoutId() = R.layout.activity_select_backup_folder

    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = folderAdapter
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }

        vm.currentFolder.observe(this) {
            folderAdapter.notifyDataSetChanged()
        }

        vm.folders.observe(this) {
            // A null list is skipped, and the adapter keeps its previous rows.
            folderAdapter.updateFolders(it ?: return@observe)
            folderAdapter.notifyDataSetChanged()
        }

        vm.hasBackupFolders.observe(this) {
            folderAdapter.notifyDataSetChanged()
        }

        // Any value delivered here finishes the page, whatever that value is.
        vm.isLoading.observe(this) {
            finish()
        }

        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            vm.confirmSelection()
            finish()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBackPressed() {
        // While folders remain on the stack, back returns to the parent level instead of closing
        // the page.
        if (vm.folderStack.isEmpty()) {
            super.onBackPressed()
        } else {
            vm.goBack()
        }
    }

    /**
     * The close button, confirm and the loading observer all call finish, so each of them gets the
     * slide-down exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }
}
