/*
 * Sends a create-resource-group request through SubmitCreateGroupUseCase and exposes its outcome
 * as a nullable Boolean LiveData for the create page to observe. Each submitGroup call builds a
 * new use case and writes whatever value it emits into the same LiveData.
 */
package com.cyviren.compass.resource.group.create

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.resource.group.base.domain.usecase.SubmitCreateGroupUseCase
import com.torsavio.united.core.os.livedata.observeValue
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginContext

class ResourceGroupCreateViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Starts as null so observers can tell "no answer yet" apart from success (true) or failure
     * (false).
     */
    private val mutableResult = MutableLiveData<Boolean?>(null)
    val result: LiveData<Boolean?> = mutableResult
    fun submitGroup(
        activity: FragmentActivity,
        lifecycleOwner: LifecycleOwner,
        groupName: String,
        tags: String,
        email: String,
        desc: String
    ) {
        val context = BaseShellApplication.getContext()
        // Falls back to default parameters when the login context returns none, so a submit still
        // goes out without login data.
        val commonParameters = LoginContext.getCommonParameters(context) ?: CommonParameters.createDefault()
        val useCase =
            SubmitCreateGroupUseCase(activity, lifecycleOwner, commonParameters, groupName, tags, email, desc)
        // Each emitted value replaces the last one, so repeated submits overwrite the previous
        // outcome.
        useCase.action.invoke().observeValue {
            mutableResult.value = it
        }
    }
}
