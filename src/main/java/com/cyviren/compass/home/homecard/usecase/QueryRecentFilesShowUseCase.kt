/*
 * Provides, as its action, a lambda that looks up the IHome service through the base activity
 * callback and returns that service's LiveData saying whether recent files are shown; the lambda
 * yields null when the callback or the service is missing.
 */
package com.cyviren.compass.home.homecard.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.cyviren.compass.home.IHome

class QueryRecentFilesShowUseCase(private val appContext: Context) :
    UseCase<LiveData<com.torsavio.kotlin.service.Result<Boolean>>, () -> LiveData<com.torsavio.kotlin.service.Result<Boolean>>?> {
    override val action: (() -> LiveData<com.torsavio.kotlin.service.Result<Boolean>>?) = {
        (ComponentManager.getInstance().getBaseActivityCallback()
            ?.getService(IHome::class.java.name) as IHome?)?.queryRecentFilesShow()
    }
}
