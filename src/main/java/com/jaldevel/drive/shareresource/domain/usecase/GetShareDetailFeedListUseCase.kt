/*
 * Finds the IShareResource service through the activity callback held by ComponentHolder. It asks
 * that service for the detail feed of resId, using login info built from the current account
 * session. Each result is relayed into a fresh MutableLiveData as a plain list.
 */
package com.jaldevel.drive.shareresource.domain.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.account.AccountManager
import com.jaldevel.drive.common.component.ComponentHolder
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.login.LoginUtils
import com.jaldevel.drive.shareresource.domain.IShareResource
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observe

@Tag("GetShareDetailFeedListUseCase")
class GetShareDetailFeedListUseCase(
    context: Context,
    resId: String
) : UseCase<LiveData<List<ShareResourceDataItem>>, () -> LiveData<List<ShareResourceDataItem>>> {

  /**
   * If the activity callback is absent, the service is absent, or detailFeedList returns null, the
   * returned LiveData never gets a value.
   */
  override val action: () -> LiveData<List<ShareResourceDataItem>> = {
    MutableLiveData<List<ShareResourceDataItem>>().apply {
      (ComponentHolder.instance.activityCallback?.getService(IShareResource::class.java.name) as IShareResource?)
          ?.detailFeedList(
              resId,
              LoginUtils.buildLoginInfo(AccountManager.AccountSession, context)
          )?.observe { result ->
            if (result is Result.Success) {
              postValue(result.data)
            } else {
              // A failed or null result still posts a list: the data it carries if there is any,
              // otherwise an empty list.
              postValue(result?.data ?: emptyList())
            }
          }
    }
  }

}
