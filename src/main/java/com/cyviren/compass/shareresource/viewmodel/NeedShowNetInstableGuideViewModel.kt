/*
 * Gives the UI a way to ask whether the unstable-network guide should be shown for one resource.
 * The view model holds no state of its own. Each request passes the context, resource id and
 * source type to a use case and returns the LiveData that the use case produces.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.usecase.NeedShowNetInstableGuideUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * 判断是否需要显示网络不稳定指引
 *
 * @param application Application实例
 */
class NeedShowNetInstableGuideViewModel(application: Application) : BaseViewModel(application) {
    /**
     * 判断是否需要显示网络不稳定指引
     * 
     * @param context Context实例
     * @param resourceId 资源ID
     * @param sourceType 资源类型
     * @return LiveData<Result<Boolean>> 存储判断结果
     */
    fun needShowNetInstableGuide(
        context: Context,
        resourceId: Long,
        sourceType: Int
    ): LiveData<Result<Boolean>>? {
        // A new use case is built on every call, so each call returns its own LiveData, and the
        // method's return type allows that result to be null.
        val useCase = NeedShowNetInstableGuideUseCase(context, resourceId, sourceType)
        return useCase.action()
    }
}
