/*
 * Wraps one feedback submission as a use case whose action looks up the feedback component and
 * forwards the message, question type, source, optional email, photos and common request
 * parameters to it. The LiveData it returns carries the submission result, and callers must handle
 * a null return when no activity callback or component is present.
 */
package com.cyviren.compass.feedback.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.util.collection.CollectionUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.feedback.IFeedBack
import com.cyviren.compass.feedback.domain.SelectPhoto
import com.cyviren.compass.login.buildCommonParameters

/**
 * The constructor values are captured by the action lambda, so each instance always submits the
 * same feedback. If the photo list cannot be converted, an empty ArrayList is sent instead.
 */
class UserFeedBackUseCase(
    context: Context,
    msg: String,
    questionType: Int,
    feedbackFrom: String,
    feedbackEmail: String?,
    selectPhotos: List<SelectPhoto>
) : UseCase<LiveData<Result<Response>>, () -> LiveData<Result<Response>>?> {

    // Resolves the feedback component at call time; yields null when it is not available
    override val action: () -> LiveData<Result<Response>>? = {
        ComponentManager.getInstance()
            .getActivityCallback()
            ?.getComponent(IFeedBack::class.java.name)?.let {
                (it as IFeedBack).submitFeedback(
                    msg,
                    questionType,
                    feedbackFrom,
                    feedbackEmail,
                    CollectionUtils.toArrayList(selectPhotos) ?: ArrayList(),
                    buildCommonParameters(Account, context)
                )
            }
    }
}
