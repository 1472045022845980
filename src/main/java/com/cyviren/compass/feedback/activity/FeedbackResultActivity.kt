/*
 * Confirmation screen shown after feedback is sent. The close button, the back key and the
 * title-bar back button all run finishAllFeedbackPage. When the launch extra marks an outside
 * link, that method goes home. Otherwise it closes the open feedback-related activities. In both
 * cases it then finishes this activity.
 */
package com.cyviren.compass.feedback.activity

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.ui.Navigate
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar

@Tag("FeedbackResultActivity")
class FeedbackResultActivity : BaseActivity() {

    companion object Launcher {
        private const val FROM_PAGE = "from_page"

        /**
         * fromPage may be null. A null extra is read back as an empty string, which takes the path
         * that closes the other activities.
         */
        fun launch(context: Context, fromPage: String?) {
            val intent = Intent(context, FeedbackResultActivity::class.java)
            intent.putExtra(FROM_PAGE, fromPage)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback_result

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finishAllFeedbackPage()
        }
    }

    override fun initView() {
        setUpTitleBar()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAllFeedbackPage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun finishAllFeedbackPage() {
        val fromPage = intent.getStringExtra(FROM_PAGE) ?: ""
        if (fromPage == FeedbackQuestionTypeActivity.PAGE_FROM_OUT_LINK) {
            Navigate.navigateHome(this)
        } else {
            // Closes any open form, question-list and web-view activities, so none of them remain
            // beneath this screen once it finishes.
            ActivityLifecycleManager.finishActivitiesOf(
                UserFeedbackActivity::class.java,
                FeedbackQuestionTypeActivity::class.java,
                CommonWebViewActivity::class.java
            )
        }
        finish()
    }

    private fun setUpTitleBar() {
        val titleBar: CommonTitleBar = findViewById(R.id.titlebar)
        titleBar.setLeftClickListener {
            finishAllFeedbackPage()
        }
    }
}
