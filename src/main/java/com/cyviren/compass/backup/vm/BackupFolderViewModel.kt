/*
 * Exposes backup folder state to the UI: the selected folder list, whether adding is allowed,
 * whether the selected layout shows, and whether any backed-up directory exists. The on/off switch
 * is read from ConfigManager3 at construction. The enable and disable methods write the config key
 * and folderSwitch together before starting or cancelling the backup service, so both stay in
 * step.
 */
package com.cyviren.compass.backup.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.os.livedata.map
import com.cyviren.compass.backup.filebackup.BackupPathStore
import com.cyviren.compass.backup.filebackup.BackupServiceLauncher
import com.cyviren.compass.backup.usecase.GetBackupFoldersUseCase
import com.cyviren.compass.viewmodel.BaseViewModel
import java.io.File

@Tag("BackupFolderViewModel")
class BackupFolderViewModel(
    application: Application
): BaseViewModel(application) {

    val selectedFolders: LiveData<List<File>> by lazy {
        GetBackupFoldersUseCase(application).action()
    }

    val showSelectedLayout: LiveData<Boolean> by lazy {
        // This lazy block reads folderSwitch, which is declared below. It runs only on first
        // access, after construction has set folderSwitch.
        MediatorLiveData<Boolean>().apply {
            // Shows the layout when folders exist or the switch is on. For example, an empty list
            // with the switch off gives false.
            val onFoldersChanged: (List<File>?) -> Unit = { folders ->
                val hasFolders = !folders.isNullOrEmpty()
                value = hasFolders || folderSwitch.value == true
            }

            // Switch on forces true. Switch off or null falls back to whether the current folder
            // list is non-empty.
            val onSwitchChanged: (Boolean?) -> Unit = { isSwitchOn ->
                if (isSwitchOn == true) {
                    value = true
                } else {
                    value = !selectedFolders.value.isNullOrEmpty()
                }
            }
            // 当选择目录变化时，需要重新计算
            addSource(selectedFolders, onFoldersChanged)
            // 当开关状态变化时，需要重新计算
            addSource(folderSwitch, onSwitchChanged)
        }
    }

    val addFolderEnable: LiveData<Boolean> = selectedFolders.map { folders ->
        val count = folders?.size ?: 0
        // Allows at most five folders: a count of 4 enables adding, and 5 or more disables it. A
        // null list counts as 0.
        count < 5
    }

    val folderSwitch: LiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = readBackupFolderSwitch()
    }

    val showViewBackupFolder: LiveData<Boolean> by lazy {
        CursorLiveData<Boolean>(
            query = {
                BackupPathStore.queryDirectoryCursor()
            },
            convert = { cursor ->
                 cursor.count.d("showViewBackupFolder") > 0
            }
        )
    }

    private fun readBackupFolderSwitch(): Boolean {
        return ConfigManager3.getInstance().getBoolean("key_backup_folder_switch", false)
    }

    fun addBackupFolder(file: File){
        BackupServiceLauncher.removeBackupPath(file.absolutePath)
    }

    // 关闭自动备份
    fun disableBackupFolder(){
        ConfigManager3.getInstance().putBoolean("key_backup_folder_switch", false)
        (folderSwitch as? MutableLiveData<Boolean>)?.setValue(false)
        BackupServiceLauncher.cancelBackup()
    }
    // 开启自动备份
    fun enableBackupFolder(){
        ConfigManager3.getInstance().putBoolean("key_backup_folder_switch", true)
        (folderSwitch as? MutableLiveData<Boolean>)?.setValue(true)
        BackupServiceLauncher.startObserver()
    }
}
