/*
 * Shows feedback question groups in a list and opens the feedback form for the question type the
 * user taps. The view model is created on first use through the app's factory. initEvent asks it
 * to load the groups, and its questionGroups LiveData fills the group adapter. A tap passes the
 * chosen QuestionType and the from_page extra to UserFeedbackActivity. The back key and the
 * title-bar back button share one exit path, which goes home first when the launching URI marks an
 * outside link.
 */
package com.cyviren.compass.feedback.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.feedback.adapter.QuestionGroupAdapter
import com.cyviren.compass.feedback.domain.QuestionType
import com.cyviren.compass.feedback.viewmodel.FeedbackQuestionTypeViewModel
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("FeedbackQuestionListActivity")
class FeedbackQuestionTypeActivity : BaseActivity() {

    companion object Launcher {
        /**
         * launch stores this key as an Intent extra, and back reads it as a query parameter of the
         * launching URI.
         */
        const val FROM_PAGE = "from_page"

        const val PAGE_FROM_HELP_CENTER = "helpCenter"
        const val PAGE_FROM_OUT_LINK = "wap_out_link"
        const val PAGE_FROM_USER_CENTER = "userCenter"
        const val PAGE_FROM_USER_SUGGESTION = "user_suggestion"

        fun launch(context: Context, fromPage: String) {
            val intent = Intent(context, FeedbackQuestionTypeActivity::class.java)
            intent.putExtra(FROM_PAGE, fromPage)
            context.startActivity(intent)
        }
    }

    /**
     * The adapter is created lazily on first access. A tap on a question type inside any group
     * forwards the chosen type to toUserFeedback.
     */
    private val feedbackGroupAdapter: QuestionGroupAdapter by lazy {
        QuestionGroupAdapter { toUserFeedback(it) }
    }

    /**
     * The view model is resolved lazily through ViewModelProvider, so the instance outlives
     * configuration changes. The application must be a BaseApplication, or the first access throws
     * IllegalStateException.
     */
    private val viewModel: FeedbackQuestionTypeViewModel by lazy {
        val currentApplication = application
        if (currentApplication is BaseApplication) {
            return@lazy ViewModelProvider(
                this,
                AppViewModelFactory.getInstance(currentApplication)
            )
                .get(FeedbackQuestionTypeViewModel::class.java)
        }
        throw IllegalStateException("curApplication($currentApplication) is not BaseApplication")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback_question_list
    }

    override fun initView() {
        setUpTitleBar()
        setUpRecycler()
    }

    override fun initEvent() {
        viewModel.loadQuestionGroups()
        // Each non-null emission is appended to the groups the adapter already holds. Null
        // emissions are ignored.
        viewModel.questionGroups.observe(this) { questionGroups ->
            if (questionGroups != null) {
                feedbackGroupAdapter.addGroups(questionGroups)
            }
        }
    }

    /**
     * Consumes the back key so it goes through back() rather than the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setUpRecycler() {
        findViewById<RecyclerView>(R.id.rv_question_type_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_question_type_list).adapter = feedbackGroupAdapter
    }

    private fun back() {

        // Only a launching URI with from_page=wap_out_link navigates home before finishing. An
        // Intent without data, or with any other value, just finishes.
        val data = intent.data
        if (data != null) {
            if (data.getQueryParameter(FROM_PAGE) == PAGE_FROM_OUT_LINK) {
                Navigate.navigateHome(this)
            }
        }

        finish()
    }

    private fun setUpTitleBar() {
        val titleBar: CommonTitleBar = findViewById(R.id.titlebar)
        titleBar.setLeftClickListener {
            back()
        }
    }

    private fun toUserFeedback(itemBean: QuestionType) {
        // A missing extra becomes an empty string, so the form always receives a non-null origin.
        val fromPage = intent.getStringExtra(FROM_PAGE) ?: ""
        UserFeedbackActivity.launch(activity = this, questionType = itemBean, fromPage, )
    }
}
