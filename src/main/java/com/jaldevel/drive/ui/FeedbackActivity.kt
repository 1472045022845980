/*
 * Shows the help-and-feedback screen and wires its two entries. The help-center row opens a web
 * page built from the API host plus a fixed path and logs a click. The suggestion row launches
 * UserFeedbackActivity with a suggestion question type. A page-show event is logged each time
 * initView runs, and throwables from the base post-create and post-resume callbacks go to
 * GaeaExceptionCatcher.handler.
 */
package com.jaldevel.drive.ui

import android.os.Bundle
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.business.core.BanCodeFormatter
import com.jaldevel.drive.component.ComponentNavigator
import com.jaldevel.drive.feedback.activity.UserFeedbackActivity
import com.jaldevel.drive.feedback.domain.QuestionType
import com.jaldevel.drive.statistics.StatisticsLogger
import com.torsavio.kotlin.extension.Tag

@Tag("FeedbackActivity")
class FeedbackActivity : BaseActivity() {

    override fun initView() {
        findViewById<TextView>(R.id.tv_help_center).setOnClickListener { _ ->
            ComponentNavigator.openWebPage(
                this@FeedbackActivity,
                BanCodeFormatter.getApiHost() + "/wap/hyhelpcenter",
                null,
                "helpCenter",
                true,
                true)
            StatisticsLogger.logClick("help_and_feedback_entrance_action")
        }

        findViewById<TextView>(R.id.tv_suggestion).setOnClickListener {
            // The QuestionType is built from 5, two empty strings and the localized
            // make_suggestion text, and "user_suggestion" is passed alongside it.
            UserFeedbackActivity.launch(
                this,
                QuestionType(
                    5,
                    "",
                    "",
                    getString(R.string.make_suggestion)
                ),
                "user_suggestion")
        }

        StatisticsLogger.logEvent("feedback_help_center_page_show")
    }

    override fun getLayoutId(): Int = R.layout.feedback_activity

    override fun onPostCreate(savedInstanceState: Bundle?) {
    try {
        super.onPostCreate(savedInstanceState)
    } catch (e: Throwable) {
        com.jaldevel.drive.crash.GaeaExceptionCatcher.handler(e)
    }
}

    override fun onPostResume() {
    try {
        super.onPostResume()
    } catch (e: Throwable) {
        com.jaldevel.drive.crash.GaeaExceptionCatcher.handler(e)
    }
}
}
