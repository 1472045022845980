/*
 * Drives a folder picker over external storage. folders holds the subfolders currently listed,
 * folderStack remembers parents for back navigation, and currentFolder holds the pick that
 * confirmSelection hands to BackupServiceLauncher. hasBackupFolders lets containsFolder mark
 * folders already chosen.
 */
package com.cyviren.compass.backup.vm

import android.app.Application
import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.backup.filebackup.BackupPathStore
import com.cyviren.compass.backup.filebackup.BackupServiceLauncher
import com.cyviren.compass.backup.usecase.GetBackupFoldersUseCase
import com.cyviren.compass.viewmodel.BaseViewModel
import java.io.File
import java.util.Stack

class SelectBackupFolderViewModel(
    application: Application
): BaseViewModel(application) {

    val folders: LiveData<List<File>> = MutableLiveData<List<File>>().apply {
        // When external storage is not mounted, folders starts with no value.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val rootFolder = BackupPathStore.getExternalRoot()
            value = listSubFolders(rootFolder)
        }
    }

    val isLoading: LiveData<Boolean> = MutableLiveData<Boolean>()

    val folderStack: Stack<File> = Stack<File>()

    val hasBackupFolders: LiveData<List<File>> by lazy {
        GetBackupFoldersUseCase(application).action()
    }

    val currentFolder: LiveData<File> = MutableLiveData<File>()

    fun enterFolder(file: File){
        (folders as? MutableLiveData<List<File>>)?.setValue(listSubFolders(file))
        // Pushes the entered folder's parent, so after entering /root/a, goBack relists /root. A
        // folder without a parent pushes nothing.
        file.parentFile?.let { folderStack.add(it) }
    }

    fun goBack(){
        // Stack.pop throws EmptyStackException on an empty stack, so each call needs an earlier
        // enterFolder that pushed a parent.
        val file = folderStack.pop()
        (folders as? MutableLiveData<List<File>>)?.setValue(listSubFolders(file))
    }

    fun confirmSelection(){
        currentFolder.value?.let { file ->
            BackupServiceLauncher.addBackupPath(file.absolutePath)
        }
    }

    private fun listSubFolders(file: File): List<File>{
        // Keeps only visible directories, sorted by File's path order. A null listFiles result or
        // any thrown exception gives an empty list.
        return runCatching {
            val result = file.listFiles()
                ?.filter { it.isDirectory && !it.isHidden }
                ?.sorted()
                ?.toList()
            result
        }.getOrNull() ?: emptyList()
    }

    fun containsFolder(folder: File): Boolean {
        // Matches by absolute path. It returns false while no list has been loaded.
        return hasBackupFolders.value?.any { it.absolutePath == folder.absolutePath } ?: false
    }

    fun setCurrentFolder(folder: File?) {
        (currentFolder as? MutableLiveData<File>)?.setValue(folder)
    }
}
