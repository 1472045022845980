/*
 * Lets the user type a feedback text, submit it through ShareResourceViewModel and then see a
 * success panel in place of the input. initView builds the title bar, the input panel and the
 * result panel, then starts in input mode. The two panels, feed_back_layout and
 * feed_back_layout_success, are switched by switchToFeedBackView and switchToResultView, and
 * isFeedBackViewVisible reads which one is shown to decide what back does. A duration measurement
 * starts in onCreate and ends in onDestroy.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.viewmodel.ShareResourceViewModel
import com.jaldevel.drive.statistics.DurationStatistics
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.titlebar.ICommonTitleBarClickListener
import com.jaldevel.drive.ui.widget.titlebar.TitleBar2
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.observe
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("ShareResourceFeedBackActivity")
class ShareResourceFeedBackActivity : BaseActivity() {
    /**
     * Built on first use, which is the submit click, with the factory taken from the application;
     * if the application is not a BaseApplication, that click throws IllegalStateException.
     */
    private val viewModel: ShareResourceViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            return@lazy ViewModelProvider(
                this,
                ViewModelFactories.viewModelFactoryProvider.getFactory(curApplication)
            ).get(ShareResourceViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication(${curApplication}) is not BaseApplication")
        }
    }

    /**
     * Read once from the extra that createIntent sets under the same key; it is null when the
     * extra is absent.
     */
    private val feedBackString: String? by lazy {
        intent.getStringExtra(PARAM_SHARE_RESOURCE_FEEDBACK_STR)
    }

    /**
     * Started in onCreate and ended in onDestroy, so it covers the whole life of the activity.
     */
    private val durationStatistics by lazy {
        DurationStatistics(
            "share_resource_page_tag_feedback",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }

    /**
     * Bound to the main looper so that posted view work runs after the current message, which is
     * after initView has returned.
     */
    private val handler: Handler by lazy {
        Handler(mainLooper)
    }

    companion object {
        private const val PARAM_SHARE_RESOURCE_FEEDBACK_STR = "param_share_resource_feedback_str"

        /**
         * Builds the intent with the extension builder, passing the key and text to minus, then
         * targets this activity with setClass; feedBackString reads that same key back.
         */
        fun createIntent(context: Context, feedBackStr: String): Intent {
            return Intent {
                minus(PARAM_SHARE_RESOURCE_FEEDBACK_STR, feedBackStr)
            }.setClass(context, ShareResourceFeedBackActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        durationStatistics.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    override fun initView() {
        StatisticsLogger.log("share_resource_search_feedback_page_show")
        initTitle()
        initFeedBackView()
        initResultView()
        // Passing false keeps the prefilled text: the post in initFeedBackView is queued first and
        // sets the text, and this call's post only shows the keyboard, where true would clear the
        // text again.
        switchToFeedBackView(false)
    }

    private fun initTitle() {
        mTitleBar = TitleBar2(this)
        mTitleBar.titleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        mTitleBar.titleView().ellipsize = TextUtils.TruncateAt.END
        mTitleBar.setCenterTitle(true)
        mTitleBar.setTitleBarClickListener(object : ICommonTitleBarClickListener {
            // The right button is visible only in result mode, so this returns to input mode with
            // an empty field.
            override fun onRightButtonClicked(view: View?) {
                switchToFeedBackView(true)
            }

            override fun onBackButtonClicked() {
                onBack()
            }
        })
        mTitleBar.setTitleRes(R.string.share_resource_feedback_title_text)
        mTitleBar.setRightButtonText(R.string.share_resource_feedback_hide_submit)
        mTitleBar.rightButtonView()?.run {
            if (this is TextView) {
                setTextColor(resources.getColor(R.color.color_ff6e00))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
        }
    }

    override fun onBackPressed() {
        onBack()
    }

    /**
     * In input mode back just closes; in result mode it first opens the categories screen.
     */
    private fun onBack() {
        if (isFeedBackViewVisible()) {
            finish()
        } else {
            jumpToFeedActivity()
            finish()
        }
    }

    private fun jumpToFeedActivity() {
        // SINGLE_TOP with CLEAR_TOP reuses an existing categories activity in the task and removes
        // the activities above it.
        startActivity(
            ShareResourceFeedCategoriesActivity.createIntent(
                this,
                ShareResourceDataItem.ShareResourceType.VIDEO,
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        )
    }

    private fun initResultView() {
        findViewById<TextView>(R.id.feed_back_result_finish)
            .setOnClickListener {
                jumpToFeedActivity()
                finish()
            }
    }

    private fun initFeedBackView() {
        handler.post {
            findViewById<EditText>(R.id.search_text).run {
                // Null or whitespace-only text becomes an empty field.
                setText(if (feedBackString.isNullOrBlank()) "" else feedBackString)
                showKeyboard()
            }
        }
        findViewById<EditText>(R.id.search_text)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {

                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                // Whitespace-only text counts as empty, so "  " hides the delete button and
                // disables submit. Until the text first changes, these two views keep whatever
                // state the layout gives them.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    s?.toString()?.run {
                        if (this.isNotBlank()) {
                            ViewVisibilityUtils.setVisible(
                                findViewById<ImageView>(
                                    R.id.delete_button
                                )
                            )
                            findViewById<TextView>(R.id.feed_back_submit_bt).isEnabled = true
                        } else {
                            ViewVisibilityUtils.setGone(
                                findViewById<ImageView>(
                                    R.id.delete_button
                                )
                            )
                            findViewById<TextView>(R.id.feed_back_submit_bt).isEnabled = false
                        }
                    }
                }
            })
        // Clearing the text fires onTextChanged, which then hides this button and disables submit.
        findViewById<ImageView>(R.id.delete_button)
            .setOnClickListener {
                findViewById<EditText>(R.id.search_text).setText("")
            }
        findViewById<EditText>(R.id.search_text)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftInput()
                }
                // Returning false leaves the default editor action handling in place.
                return@setOnEditorActionListener false
            }
        findViewById<TextView>(R.id.feed_back_submit_bt)
            .setOnClickListener {
                // The call may return null, in which case nothing is observed and only the
                // keyboard is hidden. The typed text is sent with "manual", and the activity is
                // passed as both the first and the last argument.
                viewModel.submitFeedBack(
                    this,
                    findViewById<EditText>(R.id.search_text).text.toString(),
                    "manual",
                    this
                )?.run {
                    this.observe {
                        // A null result is ignored; true switches to the result panel, false shows
                        // a retry toast and leaves the input in place.
                        it?.run {
                            if (this) {
                                switchToResultView()
                                hideSoftInput()
                            } else {
                                ToastUtils.showToast(R.string.share_resource_feedback_fail_please_retry)
                                hideSoftInput()
                            }
                        }
                    }
                }
                // Hides the keyboard right away, before any result arrives.
                hideSoftInput()
            }
    }

    /**
     * The cursor moves to the end at once (after a prefilled "abc" it sits at 3), while focus and
     * the keyboard follow 300 ms later.
     */
    private fun showKeyboard() {
        findViewById<EditText>(R.id.search_text).run {
            displaySoftInput(this)
        }
        findViewById<EditText>(R.id.search_text).run {
            setSelection(text.toString().length)
        }
    }

    /**
     * Hides the right button, shows the input panel and hides the success panel; clearing and
     * showing the keyboard are posted so they run after the current message.
     */
    private fun switchToFeedBackView(clearText: Boolean) {
        mTitleBar.rightButtonView().run {
            ViewVisibilityUtils.setGone(this)
        }
        findViewById<ConstraintLayout>(R.id.feed_back_layout).run {
            ViewVisibilityUtils.setVisible(this)
        }
        findViewById<ConstraintLayout>(R.id.feed_back_layout_success).run {
            ViewVisibilityUtils.setGone(this)
        }
        handler.post {
            if (clearText) {
                findViewById<EditText>(R.id.search_text).setText("")
            }
            showKeyboard()
        }
        // The title wraps its content while the feedback input is shown
        if (LocaleUtils.isRtl()) {
            // Applied only in right-to-left locales and only when the params are ConstraintLayout
            // params; assigning them back makes the view use the new width.
            mTitleBar.titleView().layoutParams?.run {
                if (this is ConstraintLayout.LayoutParams) {
                    width = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    mTitleBar.titleView().layoutParams = this
                }
            }
        }
    }

    private fun switchToResultView() {
        // Logged each time the success panel is shown.
        StatisticsLogger.log("share_resource_search_feedback_succeed_page_show")
        mTitleBar.rightButtonView().run {
            ViewVisibilityUtils.setVisible(this)
        }
        findViewById<ConstraintLayout>(R.id.feed_back_layout).run {
            ViewVisibilityUtils.setGone(this)
        }
        findViewById<ConstraintLayout>(R.id.feed_back_layout_success).run {
            ViewVisibilityUtils.setVisible(this)
        }
        // The title gets a fixed width while the result is shown
        if (LocaleUtils.isRtl()) {
            mTitleBar.titleView().layoutParams?.run {
                if (this is ConstraintLayout.LayoutParams) {
                    // A fixed width of 130 dp, converted to pixels for this device by dip2px.
                    width = DeviceInfoUtils.dip2px(this@ShareResourceFeedBackActivity, 130f)
                    mTitleBar.titleView().layoutParams = this
                }
            }
        }
    }

    private fun isFeedBackViewVisible(): Boolean {
        // Input mode is whenever feed_back_layout is visible; onBack relies on this to choose
        // between closing and jumping.
        findViewById<ConstraintLayout>(R.id.feed_back_layout).run {
            return visibility == View.VISIBLE
        }
    }

    private fun displaySoftInput(view: EditText) {
        // Handler() with no looper argument uses the looper of the calling thread; callers reach
        // this from main-thread posts. Focus is requested before showSoftInput because the
        // keyboard is only shown for a focused view.
        Handler().postDelayed({
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            view.requestFocus()
            inputMethodManager.showSoftInput(view, 0)
        }, 300)
    }

    private fun hideSoftInput() {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS does not hide a keyboard that was shown forced; showSoftInput here uses
        // flag 0, so the keyboard it opens can be hidden.
        imm.hideSoftInputFromWindow(
            findViewById<EditText>(R.id.search_text).windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * The layout must hold every id looked up here: search_text, delete_button,
     * feed_back_submit_bt, feed_back_layout, feed_back_layout_success and feed_back_result_finish.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_share_resource_feed_back
    }
}
