/*
 * Implements the screen where the user types recipient emails for a share link, one per line,
 * marks invalid lines in red and sends the link either through ShareLinkViewModel2 or a
 * third-party mail app. setupEmailInputArea installs EmailInputFilter and EmailTextWatcher on the
 * address field; they share the watcher's locateEmailSpans flag, which the filter sets before each
 * edit and the watcher reads after it. After every change the watcher either recolors per line or
 * resets the colors, then enables the send button only if every non-empty line passes
 * isEmailRegexValid. On send, the lines are turned into a request string for sendEmails and,
 * merged with cached contacts, into a JSON list for updateContacts.
 */
package com.jaldevel.drive.sharelink.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.base.utils.AppConfig
import com.jaldevel.drive.base.utils.PerformanceTracker
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse
import com.jaldevel.drive.sharelink.domain.usecase.ShareLinkUseCase
import com.jaldevel.drive.sharelink.ui.tool.EmailCharInputFilter
import com.jaldevel.drive.sharelink.ui.tool.ReturnTokenizer
import com.jaldevel.drive.sharelink.ui.tool.ShareLinkInputFilter
import com.jaldevel.drive.sharelink.ui.viewmodel.ShareLinkViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import java.util.regex.Pattern

@Tag("ShareLinkEmailActivity")
class ShareLinkEmailActivity : BaseActivity() {
    /**
     * The three keys set here are read back by shareLinkId, shareLinkText and sendContactEmails;
     * link defaults to an empty string when the caller omits it.
     */
    companion object IntentBuilder {
        const val PARAM_SHARE_LINK_ID = "param_share_link_id"
        const val PARAM_SHARE_LINK_TEXT = "param_share_link_text"
        const val PARAM_SHARE_LINK = "param_share_link"
        fun createIntent(context: Context, shareLinkId: Long, linkText: String, link: String = ""): Intent =
            Intent {
                this.minus(PARAM_SHARE_LINK_ID, shareLinkId)
                this.minus(PARAM_SHARE_LINK_TEXT, linkText)
                this.minus(PARAM_SHARE_LINK, link)
            }.setClass(context, ShareLinkEmailActivity::class.java)
    }

    //联系人类型：邮箱
    private val contactTypeEmail = "email"

    //发送邮件时的method
    private val methodNameEmailSend = "send"

    //更新联系人时的操作类型
    private val contactOpType = "add"

    /**
     * Makes the 500-character tip toast appear once each time the message reaches the limit; it is
     * cleared again when the length drops below 500.
     */
    private var hasShowMaxMsgTip = false

    private val shareLinkId: Long by lazy {
        // Falls back to -1 when the extra is absent.
        intent.getLongExtra(PARAM_SHARE_LINK_ID, -1)
    }
    private val shareLinkText: String by lazy {
        intent.getStringExtra(PARAM_SHARE_LINK_TEXT) ?: ""
    }

    /**
     * Lazy, so the first access in initView builds it; it throws if the application object is not
     * a BaseApplication.
     */
    private val viewModel: ShareLinkViewModel2 by lazy {
        val application = application
        if (application is BaseApplication) {
            ViewModelProvider(this, ViewModelFactories.getFactory(application))
                .get(ShareLinkViewModel2::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Single instance shared by EmailInputFilter, which writes locateEmailSpans, and the address
     * field's change listener, which reads it.
     */
    private val textWatcher: EmailTextWatcher by lazy { EmailTextWatcher(this) }

    class EmailInputFilter(private val activity: ShareLinkEmailActivity, private val emailView: MultiAutoCompleteTextView?) : InputFilter {
        /**
         * Separators cover ASCII and full-width semicolon and comma plus newline; separatorStrings
         * holds the same characters as one-character strings for whole-source comparison.
         */
        private val separators: Array<Char> = arrayOf(';', ',', '，', '；', '\n')
        private val separatorStrings: List<String> = listOf(";", ",", "，", "；", "\n")

        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            // Cleared first so a null source leaves the flag false, making the watcher reset
            // colors instead of locating invalid emails.
            activity.textWatcher.locateEmailSpans = false
            source ?: return null

            // 整理分隔符
            val separatorsCount = source.count { separators.contains(it) }
            // Counted over the whole source, so any separator in a typed or pasted chunk makes the
            // watcher re-check every line after this edit.
            activity.textWatcher.locateEmailSpans = separatorsCount > 0
            var accept = true
            var reachedLimit = false

            var newLineCountInTextView = 0
            emailView?.text?.apply {
                //统计AutoView中文本中的换行符
                newLineCountInTextView = count { it == '\n' }

                //已有4个换行符时不再接受分隔符；输入的是单个分隔符时定位无效邮箱
                if (newLineCountInTextView >= 4) {
                    // Only a lone separator keystroke at the limit triggers locating, so the user
                    // sees which lines are invalid even though the separator is rejected.
                    if (separatorStrings.contains(source.toString())) {
                        activity.locateInvalidEmails(this.toString())
                    }
                    reachedLimit = true
                }
            }

            val sourceBuilder = StringBuilder(end - start)
            for (i in start until end) {
                if (separators.contains(source[i])) {
                    if (reachedLimit) {
                        accept = false
                        continue
                    }
                }
                sourceBuilder.append(source[i])
            }

            // accept turns false only when a separator was dropped, and returning null keeps the
            // source unchanged.
            if (accept) {
                return null
            }

            // Styled input is rebuilt as a SpannableString so the source's spans are copied onto
            // the filtered text.
            if (source is Spanned) {
                val sp = SpannableString(sourceBuilder)
                TextUtils.copySpansFrom(source, start, end, null, sp, 0)
                return sp
            } else {
                return sourceBuilder
            }
        }
    }

    class EmailTextWatcher(private val activity: ShareLinkEmailActivity, var locateEmailSpans: Boolean = false) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        //删除邮箱时，locateEmailSpans为false，需要normalizeAllEmails，恢复文字颜色并隐藏无效提示；
        override fun afterTextChanged(editable: Editable?) {
            val curChange = editable?.toString()
            try {
                // Empty text disables sending and skips recoloring, since there are no lines to
                // check.
                if (curChange == null || curChange.isEmpty()) {
                    activity.enabledSendBtn(false)
                    return
                }
                if (locateEmailSpans) {
                    activity.locateInvalidEmails(curChange)
                } else {
                    activity.normalizeAllEmails()
                }

                // Runs after the recolor so the button state always reflects the final text.
                activity.checkEmailsValid(curChange)
            } catch (e: Exception) {
                // Exceptions are logged and not rethrown, so a failure here does not interrupt the
                // edit.
                e(e)
            }
        }

    }

    override fun initView() {
        // Runs before the listeners are wired, so the view model is set up before any click can
        // reach it.
        viewModel.initShareLink(this, shareLinkId)
        setupEmailInputArea()
        setupMsgInputLogic()
        findViewById<ImageView>(R.id.iv_share_link_go_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share_link_thirdparty_email).setOnClickListener {
            sendEmailsToThirdParty()
            StatisticsLogger.reportClick("click_share_email_thirdparty_email_app")
        }
        findViewById<TextView>(R.id.tv_share_link_send)?.setOnClickListener {
            // Both calls run only when a network is present; the contact update does not wait for
            // the send result.
            if (hasNetWork()) {
                sendContactEmails()
                updateContactEmails()
                PerformanceTracker.report(111)
                AppConfig.onShareLinkSent()
            }

            // Reported on every click, including when the network check fails.
            StatisticsLogger.reportClick("click_share_email_send_button")
        }

        val autoComplete = findViewById<MultiAutoCompleteTextView>(R.id.multi_email)
        autoComplete?.setDropDownBackgroundResource(R.drawable.share_email_list_bg)

        enterEmailsEditMode()
        // A null or empty contact list leaves the field without an adapter, so no suggestions drop
        // down.
        viewModel.fetchContacts(this, this, 100, contactTypeEmail) { list ->
            list ?: return@fetchContacts
            if (list.isNotEmpty()) {
                val adapter = ArrayAdapter<Any>(this, R.layout.layout_share_list_item, android.R.id.text1, list)
                autoComplete?.setAdapter(adapter)
            }
        }
        // Starts disabled; only the address watcher enables it, once valid lines exist.
        enabledSendBtn(false)

        StatisticsLogger.reportView("view_share_email_page")
        findViewById<EditText>(R.id.et_email).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                StatisticsLogger.reportClick("click_share_email_input_extra_msg")
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_share_link_email

    private fun hasNetWork(): Boolean {
        if (!NetworkUtils.isConnectedToAnyNetwork(context)) {
            ToastUtils.showToast(R.string.cannot_connect_to_network_msg)
            return false
        }

        return true
    }

    private fun enterEmailsEditMode() {
        findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.requestFocus()
    }

    private fun getAllEmailsJsonArrayString(): String {
        val autoComplete = findViewById<MultiAutoCompleteTextView>(R.id.multi_email)
        val nullableEmailsStr = autoComplete?.text?.toString() ?: ""

        return if (nullableEmailsStr.isNotEmpty()) {
            val dataList = nullableEmailsStr
                .split("\n")
                .asSequence()
                .distinct()
                .filter { it.isNotEmpty() }
                .take(5)
                .toList()
            if (ShareLinkUseCase.useCommaSeparatedEmails(shareLinkId)) {
                getEmailParams(dataList)
            }else {
                Gson().toJson(dataList)
            }
        } else ""
    }

    /**
     * Joins with commas and no trailing comma; an empty list gives "" and one item is returned as
     * is.
     */
    private fun getEmailParams(list:List<String>): String {
        val data = StringBuilder()
        list.forEachIndexed { index, item ->
            if (index == list.size - 1) {
                data.append(item)
            }else {
                data.append(item).append(",")
            }
        }

        return data.toString()
    }

    /**
     * Field lines come first and cached contacts after, so distinct keeps typed addresses ahead of
     * cached ones; up to 100 are wrapped as EmailItem and serialized. An empty field returns ""
     * even if the cache is not empty.
     */
    private fun getAllEmailsJsonObjArrayString(): String {
        val autoComplete = findViewById<MultiAutoCompleteTextView>(R.id.multi_email)
        val nullableEmailsStr: String = autoComplete?.text?.toString() ?: ""
        if (nullableEmailsStr.isNotEmpty()) {
            val dataList = nullableEmailsStr.split("\n")
            val newList = ArrayList<String>()
            newList.addAll(dataList)
            viewModel.getCachedContacts()?.let {
                newList.addAll(it)
            }
            val emailList = newList
                .asSequence()
                .distinct()
                .filter { it.isNotEmpty() }
                .take(100)
                .map { ShareLinkGetEmailContactsResponse.EmailItem(it) }
                .toList()
            return Gson().toJson(emailList)
        } else return ""
    }


    /**
     * Unlike the send path, this keeps duplicates and does not cap the count; empty text gives
     * null.
     */
    private fun getThirdPartyEmailAddrsArray(): Array<String>? {
        val autoComplete = findViewById<MultiAutoCompleteTextView>(R.id.multi_email)
        val nullableEmailsStr = autoComplete?.text?.toString() ?: ""
        return if (nullableEmailsStr.isNotEmpty()) {
            nullableEmailsStr.split("\n").filter { it.isNotEmpty() }.toTypedArray()
        } else null
    }

    /*
	 * 作用：第三方发送邮件
     */
    private val uriStringMailTo = "mailto:"
    /**
     * ACTION_SENDTO with a mailto: URI matches only mail handlers; the resolve check shows a toast
     * instead of calling startActivity when none is installed.
     */
    private fun sendEmailsToThirdParty() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse(uriStringMailTo)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareLinkText)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, getThirdPartyEmailAddrsArray())

        if (emailIntent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_to)))
        } else {
            ToastUtils.showToastText(getString(R.string.share_suc_no_mail_tip))
        }
    }

    private fun sendContactEmails() {
        val msg = findViewById<EditText>(R.id.et_email)?.text?.toString() ?: ""
        // Only a true result sets RESULT_OK with the return flag and closes the screen; false
        // leaves the user on the page to retry.
        viewModel.sendEmails(this, this, methodNameEmailSend,
                getAllEmailsJsonArrayString(), LocaleUtils.getLanguage(), msg, intent.getStringExtra(PARAM_SHARE_LINK)) { result ->
            if (result) {
                val data = Intent {
                    this.minus("android.intent.extra.RETURN_RESULT", true)
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    //不管发送成功与否，都需要储存联系人
    private fun updateContactEmails() {
        viewModel.updateContacts(this, this, getAllEmailsJsonObjArrayString(), contactOpType, contactTypeEmail) { }
    }

    private fun enabledSendBtn(isEnabled: Boolean) {
        findViewById<TextView>(R.id.tv_share_link_send)?.isEnabled = isEnabled
    }

    private fun setupMsgInputLogic() {
        findViewById<EditText>(R.id.et_email)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.apply {
                    // Only warns at 500 characters; nothing here shortens the text.
                    if (this.length < 500) {
                        hasShowMaxMsgTip = false
                    } else {
                        if (!hasShowMaxMsgTip) {
                            ToastUtils.showToastText(getString(R.string.share_link_mail_email_content_limit, 500))
                            hasShowMaxMsgTip = true
                        }
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun isEmailRegexValid(it: String): Boolean {
        if (!it.contains("@")) return false
        if (it.length > 254) return false
        val pattern = Pattern.compile(
            "^[\\w!#$%&\u2019*+/=?`{|}~^-]+(?:\\.[\\w!#$%&\u2019*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(it)
        return matcher.matches()
    }

    private fun setupEmailInputArea() {
        // EmailInputFilter receives the same view so it can count newlines already in the field.
        findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.setTokenizer(ReturnTokenizer())
        findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.filters = arrayOf(EmailCharInputFilter(), ShareLinkInputFilter(), EmailInputFilter(this, findViewById(R.id.multi_email)))
        findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.addTextChangedListener(textWatcher)
    }

    /**
     * Lays the normal color over the whole text and hides the invalid-email notice, which
     * locateInvalidEmails only ever shows.
     */
    private fun normalizeAllEmails() {
        restoreNormalEmailsSpan(resources.getColor(R.color.share_center_text_color))
        findViewById<LinearLayout>(R.id.ll_email_invalid).hide()
    }

    /**
     * Each line's start is the sum of earlier line lengths plus one per earlier newline. For
     * "ab\nxyz", "ab" spans (0,2) and "xyz" spans (3,6).
     */
    private fun locateInvalidEmails(curChange: String?) {
        val emails = curChange?.split("\n")
        if (emails.isNullOrEmpty()) return

        var preIndex = 0
        var prePlace = 0
        val pairListInCorrect = arrayListOf<Pair<Int, Int>>()
        val pairListCorrect = arrayListOf<Pair<Int, Int>>()

        for (email in emails) {
            val start = prePlace + preIndex
            val end = email.length + prePlace + preIndex
            preIndex += 1
            prePlace += email.length

            if (!isEmailRegexValid(email)) {
                pairListInCorrect.add(Pair(start, end))
            } else {
                pairListCorrect.add(Pair(start, end))
            }
        }

        // Normal color goes on first and red after, so a red span is the last one added for an
        // invalid line.
        colorEmailSpans(pairListCorrect, resources.getColor(R.color.share_center_text_color))
        colorEmailSpans(pairListInCorrect, resources.getColor(R.color.share_center_text_red))

        // Empty lines give zero-length ranges and fail the regex, but this check stops them from
        // showing the notice.
        for (items in pairListInCorrect) {
            if (items.first != items.second) {
                findViewById<LinearLayout>(R.id.ll_email_invalid).show()
            }
        }
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either edge from taking the span's color.
     */
    private fun colorEmailSpans(pairListCorrect: ArrayList<Pair<Int, Int>>, color: Int) {
        for (items in pairListCorrect) {
            val span = ForegroundColorSpan(color)
            findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.text?.setSpan(span, items.first, items.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun restoreNormalEmailsSpan(color: Int) {
        val span = ForegroundColorSpan(color)
        val text = findViewById<MultiAutoCompleteTextView>(R.id.multi_email)?.text
        text?.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Empty lines are ignored; if every line is empty the list is empty and sending is disabled,
     * while a null string changes nothing.
     */
    private fun checkEmailsValid(curChange: String?) {
        curChange?.split("\n")?.filter { it.isNotEmpty() }?.run {
            enabledSendBtn(isNotEmpty() && all { it.let { isEmailRegexValid(it) } })
        }
    }

}
