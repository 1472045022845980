/*
 * Shows a folder picker docked to the bottom of the screen for choosing backup folders. All state
 * lives in BackupFolderViewModel. The adapter reads from the view model and sends taps to
 * selectFolder. initView redraws the list whenever the current folder, folder list or selection
 * changes, and closes the screen on the view model's finish event. Back navigation walks up the
 * folder stack until it is empty, and finish pairs the exit animation with the entry one.
 */
package com.jaldevel.drive.backup.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.backup.vm.BackupFolderViewModel
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.e.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import kotlin.math.roundToInt

class SelectBackupFolderActivity : BaseActivity() {

    /**
     * Created on first access, which happens in initView. Throws IllegalStateException if the
     * application is not a BaseApplication; ViewModelProvider scopes the instance to this
     * activity.
     */
    private val vm by lazy {
        val app = application
        if (app is BaseApplication) {
            ViewModelProvider(this, ViewModelFactories.getInstance(app))
                .get(BackupFolderViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($app) is not BaseApplication")
        }
    }

    private val folderAdapter by lazy {
        // The first argument of the click callback is ignored; only the tapped file is passed on.
        BackupFolderAdapter(vm) { _, file -> vm.selectFolder(file) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            window.setGravity(Gravity.BOTTOM)
            window.attributes.width = DeviceInfoUtils.getScreenWidth()
            // The height is the screen height minus 48dp. For example, at density 3.0 this trims
            // 144 px, so a 2400 px screen gives 2256.
            window.attributes.height = DeviceInfoUtils.getScreenHeight() -
                (resources.displayMetrics.density * 48f).roundToInt()
            overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_sit)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).adapter = folderAdapter
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        vm.currentFolder().observe(this) {
            folderAdapter.notifyDataSetChanged()
        }
        vm.folders().observe(this) {
            // A null folder list is skipped, so the previously shown data stays.
            if (it != null) {
                folderAdapter.setData(it)
                folderAdapter.notifyDataSetChanged()
            }
        }
        vm.selectedFolders().observe(this) {
            folderAdapter.notifyDataSetChanged()
        }
        vm.finishEvent().observe(this) { finish() }
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // The view model is reset before the screen closes.
            vm.reset()
            finish()
        }
    }

    override fun onBackPressed() {
        // 如果是处于根目录，直接退出，否则退到上一级目录
        if (vm.folderStack().isEmpty()) {
            super.onBackPressed()
        } else {
            vm.pop()
        }
    }

    /**
     * Every way this screen closes (back at root, iv_back, tv_reset, finishEvent) goes through
     * here, so the exit animation is always applied.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_sit, R.anim.anim_bottom_out)
    }

    override fun getLayoutId(): Int = R.layout.activity_select_backup_folder

    /**
     * Same guard as onCreate: failures are passed to GaeaExceptionCatcher and not rethrown.
     */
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
}
