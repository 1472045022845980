/*
 * Runs a feedback screen with two views in one layout: an input form and a success page. It
 * switches between them by toggling the visibility of two ConstraintLayouts and of the title bar's
 * right button. Text passed in through getIntent pre-fills the form after layout. The OK button is
 * enabled only for non-blank text and submits through the view model, whose LiveData result either
 * shows the success page or a failure toast. Back navigation checks which view is visible. A
 * duration tracker is started in onCreate and ended in onDestroy.
 */
package com.cyviren.compass.shareresource.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.viewmodel.SearchAggregationViewModel
import com.cyviren.compass.statistics.PageDurationTracker
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.titlebar.GeneralTitleBar
import com.cyviren.compass.ui.widget.titlebar.ICommonTitleBarClickListener
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("ShareResourceFeedBackActivity")
class ShareResourceFeedBackActivity : BaseActivity() {

    /**
     * 展示feed back接口请求成功的页面
     */
    private fun switchToResultView() {
        // Reported each time the success view is shown, so switching back and forth reports it
        // again.
        StatisticsReporter.reportEvent(
            "share_resource_search_feedback_succeed_page_show"
        )
        ViewUtils.show(mTitleBar.rightButtonView)
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.feed_back_layout))
        ViewUtils.show(findViewById<ConstraintLayout>(R.id.feed_back_layout_success))
        // In RTL layouts the title gets a fixed 130dp width while the right button is visible, and
        // switchToFeedBackView restores WRAP_CONTENT. The two methods must stay paired or the
        // width sticks.
        if (LocaleUtils.isRtl()) {
            val layoutParams = mTitleBar.titleView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.width = DeviceInfoUtils.dpToPx(this, 130f)
                mTitleBar.titleView.layoutParams = layoutParams
            }
        }
    }

    /**
     * clearText is true only from the title bar's right button. Initial setup passes false so the
     * text pre-filled from the intent is kept.
     */
    private fun switchToFeedBackView(clearText: Boolean) {
        ViewUtils.hide(mTitleBar.rightButtonView)
        ViewUtils.show(findViewById<ConstraintLayout>(R.id.feed_back_layout))
        ViewUtils.hide(findViewById<ConstraintLayout>(R.id.feed_back_layout_success))
        // Posted to the main-looper handler, so it runs after the current message. At startup
        // initFeedBackView has already posted its fill, so FIFO order keeps the pre-fill when
        // clearText is false, and showKeyboard ends up running twice.
        handler.post {
            if (clearText) {
                findViewById<EditText>(R.id.search_text).setText("")
            }
            showKeyboard()
        }
        if (LocaleUtils.isRtl()) {
            val layoutParams = mTitleBar.titleView.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                mTitleBar.titleView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Created on first access, which is the OK click. It throws IllegalStateException if the
     * application is not a BaseApplication.
     */
    private val viewModel: SearchAggregationViewModel by lazy {
        val app = application
        if (app is BaseApplication) {
            return@lazy ViewModelProvider(this, AppViewModelFactory.getInstance(app)).get(
                SearchAggregationViewModel::class.java
            )
        }
        throw IllegalStateException("curApplication($app) is not BaseApplication")
    }

    /**
     * Null when the extra is absent. The key must match the one written in getIntent.
     */
    private val feedBackString: String? by lazy {
        intent.getStringExtra("param_share_resource_feedback_str")
    }

    companion object {
        /**
         * Stores feedBackStr under the key read by feedBackString and targets this activity class.
         */
        fun getIntent(context: Context, feedBackStr: String): Intent {
            return Intent {
                "param_share_resource_feedback_str" - feedBackStr
            }.setClass(context, ShareResourceFeedBackActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.share_resource_feedback_activity
    }

    /**
     * The start and end calls live in onCreate and onDestroy, so one measurement covers the
     * activity's whole lifetime.
     */
    private val durationStatistics: PageDurationTracker by lazy {
        PageDurationTracker(
            "share_resource_page_tag_feedback",
            "share_resource_duration_start",
            "share_resource_duration_end"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        durationStatistics.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        durationStatistics.end()
    }

    private fun initTitle() {
        // Must run before either switch method, since both read mTitleBar's title and right button
        // views.
        mTitleBar = GeneralTitleBar(this)
        mTitleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        mTitleBar.titleView.ellipsize = TextUtils.TruncateAt.END
        mTitleBar.setBackButtonVisible(true)
        mTitleBar.setTitleBarClickListener(object : ICommonTitleBarClickListener {
            override fun onBackButtonClicked() {
                onBack()
            }

            override fun onRightButtonClicked(view: View?) {
                // The right button is only visible on the success page. Tapping it returns to an
                // emptied form.
                switchToFeedBackView(true)
            }
        })
        mTitleBar.setTitleRes(R.string.share_resource_feedback_title)
        mTitleBar.setRightButtonTextRes(R.string.change_feedback_reply)
        val rightTitleTextView = mTitleBar.rightButtonView
        if (rightTitleTextView is TextView) {
            rightTitleTextView.setTextColor(resources.getColor(R.color.color_495366))
            rightTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        }
    }

    /**
     * Bound to the main looper, so posted blocks run on the UI thread in post order.
     */
    private val handler: Handler by lazy {
        Handler(mainLooper)
    }

    private fun displaySoftInput(view: EditText) {
        // Focus and showSoftInput run 300 ms later on the calling thread's looper. Every call here
        // comes from the main thread.
        Handler().postDelayed({
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            view.requestFocus()
            inputManager.showSoftInput(view, 0)
        }, 300)
    }

    /**
     * The form's visibility is the only state used to tell which view is current.
     */
    private fun isFeedBackViewVisible(): Boolean {
        val feedBackLayout = findViewById<ConstraintLayout>(R.id.feed_back_layout)
        return feedBackLayout.visibility == View.VISIBLE
    }

    private fun jumpToFeedActivity() {
        // SINGLE_TOP with CLEAR_TOP reuses an existing categories activity in the task and removes
        // activities above it, instead of stacking a new one.
        val feedIntent = ShareResourceFeedCategoriesActivity.getIntent(
            this,
            ShareResourceDataItem.ShareResourceType.VIDEO,
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(feedIntent)
    }

    /**
     * From the form it just finishes. From the success page it reopens the categories activity
     * first, then finishes.
     */
    private fun onBack() {
        if (isFeedBackViewVisible()) {
            finish()
        } else {
            jumpToFeedActivity()
            finish()
        }
    }

    private fun showKeyboard() {
        val searchText = findViewById<EditText>(R.id.search_text)
        displaySoftInput(searchText)
        // The caret moves to the end right away, before the delayed focus request. For text "abc"
        // the selection is 3.
        findViewById<EditText>(R.id.search_text).setSelection(
            findViewById<EditText>(R.id.search_text).text.toString().length
        )
    }

    private fun hideSoftInput() {
        val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(
            findViewById<EditText>(R.id.search_text).windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    /**
     * initTitle must come first because switchToFeedBackView reads the title bar views.
     */
    override fun initView() {
        StatisticsReporter.reportEvent("share_resource_search_feedback_page_show")
        initTitle()
        initFeedBackView()
        initResultView()
        switchToFeedBackView(clearText = false)
    }

    private fun initFeedBackView() {
        handler.post {
            val defaultFeedBack = feedBackString
            // A null or whitespace-only extra becomes empty, so "   " fills nothing. Any other
            // text is kept as-is, including its surrounding spaces.
            findViewById<EditText>(R.id.search_text).setText(
                if (defaultFeedBack.isNullOrBlank()) "" else defaultFeedBack
            )
            showKeyboard()
        }
        findViewById<EditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Blank text such as "  " hides the delete button and disables OK. Any visible
            // character shows the button and enables OK. Clearing through delete_button or
            // setText("") reaches here too.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s?.toString() ?: return
                if (text.isBlank()) {
                    ViewUtils.hide(findViewById<ImageView>(R.id.delete_button))
                    findViewById<TextView>(R.id.tv_ok).isEnabled = false
                } else {
                    ViewUtils.show(findViewById<ImageView>(R.id.delete_button))
                    findViewById<TextView>(R.id.tv_ok).isEnabled = true
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        findViewById<ImageView>(R.id.delete_button).setOnClickListener {
            findViewById<EditText>(R.id.search_text).setText("")
        }
        // Returning false lets the default IME action handling continue after the keyboard is
        // hidden.
        findViewById<EditText>(R.id.search_text).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftInput()
            }
            return@setOnEditorActionListener false
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Sends the raw text with the "manual" source. If null comes back, nothing subscribes
            // and no result view or toast appears.
            val deferred = viewModel.submitFeedback(
                this, findViewById<EditText>(R.id.search_text).text.toString(), "manual", this
            )
            deferred?.let { liveData ->
                LiveDataUtils.subscribe(liveData) {
                    // Null emissions are ignored. True shows the success view, and false leaves
                    // the form in place with a toast.
                    it?.let {
                        if (it) {
                            switchToResultView()
                            hideSoftInput()
                        } else {
                            ToastUtils.show(R.string.share_resource_submit_feedback_failed)
                            hideSoftInput()
                        }
                    }
                }
            }
            // Hides the keyboard right after submitting, before any result arrives.
            hideSoftInput()
        }
    }

    private fun initResultView() {
        // Same effect as back on the success page: reopen the categories activity, then finish.
        findViewById<TextView>(R.id.tv_ok_success).setOnClickListener {
            jumpToFeedActivity()
            finish()
        }
    }

    override fun onBackPressed() {
        // The system back key follows the same rules as the title bar back button.
        onBack()
    }
}
