/*
 * Runs an account-deregistration check and a confirmation through the IAccount service found via
 * ComponentManager, and reports each outcome as an Int on one shared LiveData. Both methods build
 * parameters from Account.instance and map the response code to a value, so observers tell
 * outcomes apart by value alone.
 */
package com.cyviren.compass.login.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.applicationOf
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.component.IBaseActivityCallback
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.united.core.os.livedata.observeData
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.IAccount
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 注销相关的 ViewModel
 */
class LoginOffViewModel(application: Application) : BaseViewModel(application) {


    /**
     * Starts at 0. Both methods write here, so whichever response arrives last sets the value.
     */
    private val _state = MutableLiveData<Int>(0)
    val state: LiveData<Int> = _state


    /**
     * Code 0 with a payload sets state to its loginWay, code 43 sets 769, and anything else,
     * including a null response, sets 772. If no callback or service is found, the chain stops and
     * state is unchanged.
     */
    fun checkUnregister() {
        val params = CommonParameters(Account.instance.secretKey, Account.instance.getAccessToken())
        applicationOf()
        val callback: IBaseActivityCallback? = ComponentManager.getInstance().getBaseActivityCallback()
        val account = callback?.getService(IAccount::class.java.name) as IAccount?
        account?.checkUnregister(params)?.observeData {
            if (it?.data?.code == 0 && it?.data?.data != null) {
                _state.value = it.data?.data?.loginWay
            } else if (it?.data?.code == 43) {
                _state.value = 769
            } else {
                _state.value = 772
            }
        }
    }

    /**
     * Code 0 sets state to 770, and any other or missing code sets 771. The token and reason go
     * straight to checkUnregisterByAccount.
     */
    fun confirmUnregister(token: String, reason: String) {
        val params = CommonParameters(Account.instance.secretKey, Account.instance.getAccessToken())
        applicationOf()
        val callback: IBaseActivityCallback? = ComponentManager.getInstance().getBaseActivityCallback()
        val account = callback?.getService(IAccount::class.java.name) as IAccount?
        account?.checkUnregisterByAccount(token, reason, params)?.observeData {
            if (it?.data?.code == 0) _state.value = 770
            else _state.value = 771
        }
    }

}
