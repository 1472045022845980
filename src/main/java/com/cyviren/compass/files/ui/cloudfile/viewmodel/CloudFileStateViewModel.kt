package com.cyviren.compass.files.ui.cloudfile.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.viewmodel.BaseViewModel

class CloudFileStateViewModel : BaseViewModel(BaseShellApplication.getInstance()) {
    /**
     * Loading and visibility start as true, so observers first see a shown, loading state. Count
     * has no value until one is set.
     */
    val loading: MutableLiveData<Boolean> = MutableLiveData(true)
    val count: MutableLiveData<Int> = MutableLiveData()
    val visible: MutableLiveData<Boolean> = MutableLiveData(true)

    /** Whether the cloud / offline switch shows: the offline list sets it as it enters or leaves its root. */
    fun switchVisibleLiveData(): MutableLiveData<Boolean> = visible

    private val rootDirState: MutableLiveData<Boolean> = MutableLiveData(true)

    /** Whether the cloud file list shows its root directory. */
    fun getRootDirState(): MutableLiveData<Boolean> = rootDirState

    private val editMode: MutableLiveData<Int> = MutableLiveData(-1)

    /** 1 while the offline list is in edit (selection) mode, -1 otherwise. */
    fun editModeLiveData(): MutableLiveData<Int> = editMode
}
