/*
 * Builds grouped lists of feedback question types from resource arrays and exposes them through
 * LiveData. The group list is built once, on the first loadQuestionGroups call. Its contents
 * depend on whether the account had a valid session at that moment, and later calls post the same
 * list even if the session has changed. Each group pairs a header string with question types whose
 * ids come from an int array and whose labels come from a string array at the same index.
 */
package com.cyviren.compass.feedback.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.feedback.domain.GroupItem
import com.cyviren.compass.feedback.domain.QuestionType
import com.cyviren.compass.viewmodel.BaseViewModel

class FeedbackQuestionTypeViewModel(application: Application) : BaseViewModel(application) {

    private val _questionGroups = MutableLiveData<List<GroupItem>>()
    val questionGroups: LiveData<List<GroupItem>> = _questionGroups

    /**
     * Because this is lazy, the session check runs only once, and every loadQuestionGroups call
     * posts this same ArrayList instance.
     */
    private val groupList: ArrayList<GroupItem> by lazy {
        arrayListOf<GroupItem>().apply {
            if (!Account.hasValidSession()) {
                // Without a valid session only the login and sign-up groups are offered, collapsed
                add(buildGroup(R.string.login_issues_item_header, R.array.login_issues_types, R.array.login_issues_array, false))
                add(buildGroup(R.string.sign_up_issues_item_header, R.array.sign_up_issues_types, R.array.sign_up_issues_array, false))
            } else {
                // With a valid session all eight groups are listed, and each is expanded by
                // buildGroup's default.
                add(buildGroup(R.string.login_issues_item_header, R.array.login_issues_types, R.array.login_issues_array))
                add(buildGroup(R.string.sign_up_issues_item_header, R.array.sign_up_issues_types, R.array.sign_up_issues_array))
                add(buildGroup(R.string.upload_issues_item_header, R.array.upload_issues_types, R.array.upload_issues_array))
                add(buildGroup(R.string.download_issues_item_header, R.array.download_issues_types, R.array.download_issues_array))
                add(buildGroup(R.string.my_app_premium_issues_item_header, R.array.my_app_premium_issues_types, R.array.my_app_premium_issues_array))
                add(buildGroup(R.string.file_opera_issues_item_header, R.array.file_operation_issues_types, R.array.file_operation_issues_array))
                add(buildGroup(R.string.common_functions_item_header, R.array.common_functions_types, R.array.common_functions_array))
                add(buildGroup(R.string.others_issues_item_header, R.array.others_types, R.array.others_array))
            }
        }
    }

    /**
     * The types and issues arrays must be parallel, because the issues array drives the loop. A
     * types array shorter than the issues array throws ArrayIndexOutOfBoundsException, and any
     * extra type entries are ignored. For example, three issues and three types give three
     * QuestionType entries, pairing types[0] with issues[0], and so on.
     */
    private fun buildGroup(groupNameId: Int, typesId: Int, issuesId: Int, isOpen: Boolean = true): GroupItem {
        val typeArray = ArrayList<QuestionType>()
        val types = getApplication<Application>().resources.getIntArray(typesId)
        val issues = getApplication<Application>().resources.getStringArray(issuesId)
        for ((index, issue) in issues.withIndex()) {
            typeArray.add(QuestionType(types[index], "", "", issue))
        }
        return GroupItem(getApplication<Application>().resources.getString(groupNameId), typeArray, isOpen)
    }

    fun loadQuestionGroups() {
        // postValue allows this call from any thread, and observers receive the list later on the
        // main thread.
        _questionGroups.postValue(groupList)
    }
}
