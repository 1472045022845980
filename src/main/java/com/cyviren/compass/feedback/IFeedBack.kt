/*
 * Declares one operation that sends a feedback entry with its text, type, subtype, optional
 * contact, selected photos and common parameters, and returns the outcome as observable LiveData.
 */
package com.cyviren.compass.feedback

import androidx.lifecycle.LiveData
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.feedback.domain.SelectPhoto

interface IFeedBack {
    /**
     * 提交反馈
     */
    fun submitFeedback(
        content: String,
        feedbackType: Int,
        feedbackSubType: String,
        contact: String?,
        imageList: ArrayList<SelectPhoto>,
        commonParameters: CommonParameters
    ): LiveData<Result<Response>>
}
