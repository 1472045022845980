/*
 * Thin view-model layer over one SafeBoxOperateUseCase. It drops empty or invalid selections
 * before delegating each action. Status flows back through getOperateStatus, which returns the use
 * case's own LiveData, so a rejected selection posts no status at all.
 */
package com.cyviren.compass.safebox.viewmodel

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.safebox.usecase.SafeBoxOperateUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class SafeBoxOperateViewModel(application: Application) : BaseViewModel(application) {

    /**
     * One use case per view model, so its lazily created copy and move operations live as long as
     * this view model and keep the first activity they were given.
     */
    private var operateUseCase = SafeBoxOperateUseCase()

    /**
     * The return type is nullable, but this always returns the use case's non-null LiveData.
     */
    fun getOperateStatus(): LiveData<Int>? {
        return operateUseCase.operateStatus
    }

    public fun copyFiles(activity: FragmentActivity, cloudFiles: ArrayList<CloudFile>) {
        // An empty selection returns silently, with no status posted.
        if (cloudFiles.isEmpty()) {
            return
        }
        operateUseCase.copyFiles(activity, cloudFiles)
    }

    public fun copyFilesWithPath(
        activity: FragmentActivity,
        cloudFiles: ArrayList<CloudFile>,
        desc: String,
        targetType: Int,
        currentPath: String,
        token: String
    ) {
        if (cloudFiles.isEmpty()) {
            return
        }
        operateUseCase.copyFilesWithPath(activity, cloudFiles, desc, targetType, currentPath, token)
    }

    /**
     * Unlike the other actions, createFolder and downloadFiles apply no checks here.
     */
    public fun createFolder(activity: FragmentActivity, currentFile: CloudFile) {
        operateUseCase.createFolder(activity, currentFile)
    }

    public fun deleteFiles(
        activity: FragmentActivity,
        list: ArrayList<CloudFile>?,
        directory: String,
        token: String
    ) {
        // Both null and empty lists stop here.
        if (list.isNullOrEmpty()) {
            return
        }
        operateUseCase.deleteFiles(activity, list, directory, token)
    }

    public fun downloadFiles(activity: FragmentActivity, list: ArrayList<CloudFile>?) {
        // A null list is forwarded as it is.
        operateUseCase.downloadFiles(activity, list)
    }

    public fun moveFiles(
        activity: FragmentActivity,
        targetType: Int,
        cloudFiles: ArrayList<CloudFile>,
        filePath: String
    ) {
        if (cloudFiles.isEmpty()) {
            return
        }
        operateUseCase.moveFiles(activity, targetType, cloudFiles, filePath)
    }

    public fun moveFilesWithPath(
        activity: FragmentActivity,
        cloudFiles: ArrayList<CloudFile>,
        desc: String,
        targetType: Int,
        currentPath: String,
        token: String
    ) {
        if (cloudFiles.isEmpty()) {
            return
        }
        operateUseCase.moveFilesWithPath(activity, cloudFiles, desc, targetType, currentPath, token)
    }

    public fun operateSingleFile(
        activity: FragmentActivity,
        list: ArrayList<CloudFile>?,
        directory: String,
        token: String
    ) {
        // Only a selection of exactly one item passes: 0 or 2 items return silently, and 1 item
        // passes list[0].
        if (list.isNullOrEmpty() || list.size > 1) {
            return
        }
        operateUseCase.operateSingleFile(activity, list[0], directory, token)
    }

}
