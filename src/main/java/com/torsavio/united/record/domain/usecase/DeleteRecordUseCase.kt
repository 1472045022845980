/*
 * Deletes recent records through the IRecord service found on the base activity callback, shows a
 * toast for the outcome and reports it as a LiveData<Boolean>. Calling action starts the delete,
 * observes the service's result with the given owner and returns the shared result LiveData. That
 * LiveData gets true on success and false on a network error or any other result. If the callback,
 * the service or the LiveData returned by deleteRecord is null, nothing is posted and the returned
 * LiveData stays empty.
 */
package com.torsavio.united.record.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.service.Result
import com.torsavio.united.record.R
import com.torsavio.united.record.domain.IRecord
import com.torsavio.united.record.model.RecentRecordDelete
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.AccountParams

class DeleteRecordUseCase(
    context: Context,
    owner: LifecycleOwner,
    recordDelete: RecentRecordDelete?,
    recordFsIdDelete: RecentRecordDeleteWithFsIds?
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {
    /**
     * A single instance is used by every call of action, so a value posted for one delete also
     * reaches observers that got it from another call.
     */
    val result = MutableLiveData<Boolean>()

    override val action: () -> LiveData<Boolean> = {
        val base: IBaseActivityCallback? = ComponentManager.getInstance().getBaseActivityCallback()
        val record = base?.getService(IRecord::class.java.name) as IRecord?
        if (record != null) {
            // Either delete descriptor may be null; both are passed unchanged, together with
            // common parameters built from the current account.
            record.deleteRecord(
                recordDelete,
                recordFsIdDelete,
                AccountParams.buildCommonParameters(Account.instance, context)
            )
                ?.observe(owner) {
                    // Network errors get their own retry message through the application-context
                    // toast; every other non-success result gets the generic delete-failure toast.
                    when (it) {
                        is Result.Success -> {
                            ToastUtils.showToast(
                                context,
                                context.getString(R.string.naspage_find_tab4_delete_succ)
                            )
                            // postValue delivers asynchronously on the main thread, so observers
                            // see true after this observer callback returns.
                            result.postValue(true)
                        }
                        is Result.NetworkError -> {
                            result.postValue(false)
                            ToastUtils.showToastWithAppContext(context.getString(R.string.fetch_data_failed_and_try_again))
                        }
                        else -> {
                            result.postValue(false)
                            ToastUtils.showToast(
                                context,
                                context.getString(R.string.naspage_find_tab4_delete_fail)
                            )
                        }
                    }
                }
        }
        result
    }
}
