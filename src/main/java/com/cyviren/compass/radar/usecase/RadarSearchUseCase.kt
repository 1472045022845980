/*
 * Looks up the IRadar service through ComponentManager, asks it for radar cards using parameters
 * built from Account and the activity, and relays the answer into a LiveData that action returns
 * at once. That LiveData stays unset until the service's LiveData emits, and observation is bound
 * to the activity's lifecycle; if the service lookup yields null, it is never set.
 */
package com.cyviren.compass.radar.usecase

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.radar.IRadar
import com.cyviren.compass.radar.domain.RadarCardResponse

class RadarSearchUseCase(private val activity: FragmentActivity)
    : UseCase<LiveData<List<RadarCardResponse>>, ()-> LiveData<List<RadarCardResponse>>> {
    /**
     * One holder per use case instance, so every action() call on the same instance adds another
     * observer feeding it.
     */
    private val results = MutableLiveData<List<RadarCardResponse>>()

    /**
     * 从data层获取所有可用的扫雷卡片
     */
    override val action: () -> LiveData<List<RadarCardResponse>> = {
        val componentCallback = ComponentManager.getInstance().getBaseActivityCallback()
        val component = componentCallback?.getService(IRadar::class.java.name) as IRadar?
        component?.queryRadarCards(buildCommonParameters(Account, activity))?.observe(activity) {
            // Only a Success whose data is a non-empty list is published; a failure, non-list data
            // or an empty list all become null, so observers never see an empty list.
            results.value = if (it is Result.Success && !(it.data as? List<RadarCardResponse>).isNullOrEmpty()) {
                it.data as List<RadarCardResponse>
            } else {
                null
            }
        }
        results
    }
}
