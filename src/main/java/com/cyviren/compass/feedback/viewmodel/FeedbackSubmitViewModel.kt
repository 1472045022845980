/*
 * Runs a feedback submission through UserFeedBackUseCase and republishes its outcome on
 * resultLiveData. submitFeedback observes the use case's LiveData with the given lifecycle owner.
 * Each emitted result is rebuilt as a Success, ServerError or NetworkError before it is posted. If
 * the action returns null, nothing is observed and resultLiveData stays unchanged.
 */
package com.cyviren.compass.feedback.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.feedback.domain.SelectPhoto
import com.cyviren.compass.feedback.usecase.UserFeedBackUseCase
import com.cyviren.compass.viewmodel.BaseViewModel

class FeedbackSubmitViewModel(application: Application) : BaseViewModel(application) {

    val resultLiveData = MutableLiveData<Result<Response>>()

    fun submitFeedback(context: Context,
                       owner: LifecycleOwner,
                       msg: String,
                       questionType: Int,
                       feedbackFrom: String,
                       feedbackEmail: String?,
                       selectPhotos: List<SelectPhoto>) {

        // Each call creates a new use case and a new observer, and that observer stays attached
        // until the owner is destroyed.
        UserFeedBackUseCase(context, msg, questionType, feedbackFrom, feedbackEmail, selectPhotos)
            .action()
            ?.observe(owner, Observer { result ->
                handleResult(result)
            })
    }

    /**
     * Any result that is not Success or NetworkError is posted as a ServerError built from its
     * errorNumber and errorMessage.
     */
    private fun handleResult(result: Result<Response>) {
        if (result is Result.Success) {
            resultLiveData.postValue(Result.Success(result.data))
        } else if (result is Result.ServerError) {
            resultLiveData.postValue(Result.ServerError(result.errorNumber, result.errorMessage))
        } else if (result is Result.NetworkError) {
            resultLiveData.postValue(Result.NetworkError())
        } else {
            resultLiveData.postValue(Result.ServerError(result.errorNumber, result.errorMessage))
        }
    }
}
