/*
 * Help-and-feedback home screen built from R.layout.activity_feedback. initView wires two text
 * rows, one opening a web help center and one starting UserFeedbackActivity for a suggestion, then
 * reports a page-show event. onPostCreate and onPostResume route any Throwable to
 * GaeaExceptionCatcher.handler.
 */
package com.cyviren.compass.ui

import android.os.Bundle
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.component.openCommonWebView
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.feedback.activity.UserFeedbackActivity
import com.cyviren.compass.feedback.domain.QuestionType
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * 反馈首页
 */
@Tag("FeedbackActivity")
class FeedbackActivity : BaseActivity() {


    override fun initView() {
        // Both views must exist in the layout from getLayoutId; otherwise findViewById returns
        // null and this call throws.
        findViewById<TextView>(R.id.tv_help_center).setOnClickListener {
            // The URL is the configured web host plus the help-center path, so it follows whatever
            // AppConfig.getWebHost returns. The action event below is reported after the web view
            // is requested.
            openCommonWebView(
                this, AppConfig.getWebHost() + "/wap/hyhelpcenter", null, "helpCenter", true, true
            )
            StatisticsReporter.reportActionEvent("help_and_feedback_entrance_action")
        }

        findViewById<TextView>(R.id.tv_suggestions).setOnClickListener {
            // Built anew on each click from fixed values and the localized
            // R.string.make_suggestion title, then passed on together with the string
            // "user_suggestion".
            val questionType = QuestionType(
                5, "", "", getString(R.string.make_suggestion)
            )
            UserFeedbackActivity.start(this, questionType, "user_suggestion")
        }
        // Reported from initView, once per call, after both listeners are attached.
        StatisticsReporter.reportShowEvent("feedback_help_center_page_show")
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
