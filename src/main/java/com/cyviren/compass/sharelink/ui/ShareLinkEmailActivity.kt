/*
 * Provides the screen where the user enters recipient email addresses, one per line, plus an
 * optional message, and sends a share link either through ContactEmailViewModel or through an
 * external mail app. Input filters on the address field strip or cap separators, and
 * EmailTextWatcher recolours lines and enables the send button only when every non-empty line
 * matches the email pattern. The textWatcher field is shared state: EmailSeparatorFilter sets its
 * locateInvalid flag before each edit is applied, and the watcher reads it afterwards to choose
 * between red highlighting and resetting to black. On send, the typed addresses go to the server,
 * and are also merged with the view model's stored contacts and saved back as the contact list.
 */
package com.cyviren.compass.sharelink.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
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
import com.valnetec.drive.R
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Intent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.base.utils.MessageDispatcher
import com.cyviren.compass.base.utils.UserActionRecordUtil
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.sharelink.domain.job.server.response.ShareLinkGetEmailContactsResponse
import com.cyviren.compass.sharelink.domain.usecase.ShareIdUtil
import com.cyviren.compass.sharelink.ui.viewmodel.ContactEmailViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.tool.NewlineSeparatorFilter
import com.jaldevel.drive.sharelink.ui.tool.ReturnTokenizer
import com.cyviren.compass.tool.SpaceStripFilter
import com.cyviren.compass.viewmodel.AppViewModelFactory
import java.util.regex.Pattern

@Tag("ShareLinkEmailActivity")
class ShareLinkEmailActivity : BaseActivity() {
    companion object {
        const val PARAM_SHARE_LINK_ID = "param_share_link_id"
        const val PARAM_SHARE_LINK_TEXT = "param_share_link_text"
        const val PARAM_SHARE_LINK = "param_share_link"

        /**
         * Builds an explicit intent to this activity; its three extras are read back by
         * shareLinkId, shareLinkText and sendContactEmails, and link defaults to an empty string
         * when the caller has none.
         */
        fun createIntent(
            context: Context,
            shareLinkId: Long,
            linkText: String,
            link: String = ""
        ): Intent {
            return Intent {
                PARAM_SHARE_LINK_ID - shareLinkId
                PARAM_SHARE_LINK_TEXT - linkText
                PARAM_SHARE_LINK - link
            }.setClass(context, ShareLinkEmailActivity::class.java)
        }
    }

    private val contactTypeEmail = "email"
    private val methodNameEmailSend = "send"
    private val contactOpType = "add"
    private val uriStringMailTo = "mailto:"
    /**
     * Falls back to -1 when the extra is missing; ShareIdUtil.isInvalidId on this value decides
     * the address format sent to the server.
     */
    private val shareLinkId by lazy {
        intent.getLongExtra(PARAM_SHARE_LINK_ID, -1)
    }
    private val shareLinkText by lazy {
        intent.getStringExtra(PARAM_SHARE_LINK_TEXT).orEmpty()
    }
    /**
     * Resolved on first use in initView; throws IllegalStateException if the application object is
     * not a BaseApplication, because the factory needs that type.
     */
    private val viewModel by lazy {
        val application = application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(application))
            .get(ContactEmailViewModel::class.java)
    }

    /**
     * One lazy instance is needed because EmailSeparatorFilter writes locateInvalid on this same
     * object that the address field's watcher later reads.
     */
    private val textWatcher by lazy { EmailTextWatcher(this) }

    /**
     * Keeps the 500-character toast to once per crossing; it is cleared when the message drops
     * back below the limit.
     */
    private var hasShowMaxMsgTip = false

    override fun getLayoutId(): Int = R.layout.sharelink_activity_email

    /**
     * Any Throwable from the superclass call is handed to GaeaExceptionCatcher.handler instead of
     * propagating.
     */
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

    /**
     * Starts loading for the link id, installs the address filters and message watcher, then wires
     * the buttons; the send button starts disabled and is only enabled later by the watcher.
     */
    override fun initView() {
        viewModel.beginLoading(this, shareLinkId)
        setupEmailInputArea()
        setupMsgInputLogic()
        findViewById<ImageView>(R.id.iv_close_btn).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_email_third_party).setOnClickListener {
            sendEmailsToThirdParty()
            StatisticsReporter.reportClickEvent("click_share_email_thirdparty_email_app")
        }
        // Without network only a toast appears and nothing is sent, but the click statistic is
        // still reported; with network both the send request and the contact update are issued.
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            if (hasNetWork()) {
                sendContactEmails()
                updateContactEmails()
                MessageDispatcher.actionTracker.dispatch(111)
                UserActionRecordUtil.instance.recordUserAction()
            }
            StatisticsReporter.reportClickEvent("click_share_email_send_button")
        }
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)
            ?.setDropDownBackgroundResource(R.drawable.share_bg_email_dropdown_selector)
        enterEmailsEditMode()
        // If the callback delivers null or an empty list, no adapter is set and the address field
        // offers no suggestions.
        viewModel.loadContactEmails(this, this, 100, contactTypeEmail) {
            if (it == null || it.isEmpty()) {
                return@loadContactEmails
            }
            val adapter = ArrayAdapter(this, R.layout.layout_item_drop_down_emails, android.R.id.text1, it)
            findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.setAdapter(adapter)
        }
        enabledSendBtn(false)
        StatisticsReporter.reportViewEvent("view_share_email_page")
        findViewById<EditText>(R.id.et_email_msg).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                StatisticsReporter.reportClickEvent("click_share_email_input_extra_msg")
            }
        }
    }

    private fun checkEmailsValid(emails: String?) {
        val list = emails?.split("\n")
            ?.filter {
                it.isNotEmpty()
            } ?: return
        val allSuppose = list.isNotEmpty() && list.all {
            isEmailRegexValid(it)
        }
        enabledSendBtn(allSuppose)
    }

    private fun enabledSendBtn(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_ok)?.setEnabled(enabled)
    }

    private fun enterEmailsEditMode() {
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.requestFocus()
    }

    private fun getAllEmailsJsonArrayString(): String {
        return findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)
            ?.text?.toString()
            .orEmpty()
            .takeIf {
                it.isNotEmpty()
            }?.split("\n")
            ?.asSequence()
            ?.distinct()
            ?.filter {
                it.isNotEmpty()
            }
            ?.take(5)
            ?.toList()
            ?.let {
                if (ShareIdUtil.isInvalidId(shareLinkId)) {
                    getEmailParams(it)
                } else {
                    Gson().toJson(it)
                }
            }.orEmpty()
    }

    /**
     * Typed lines are added before viewModel.emails, so after distinct() and the cap of 100 the
     * typed addresses are kept ahead of stored ones. An empty field returns "" even when stored
     * contacts exist, because the whole chain stops at takeIf.
     */
    private fun getAllEmailsJsonObjArrayString(): String {
        return findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)
            ?.text?.toString()
            .orEmpty()
            .takeIf {
                it.isNotEmpty()
            }?.split("\n")
            ?.let {
                val list = mutableListOf<String>().apply {
                    addAll(it)
                    viewModel.emails?.run {
                        addAll(this)
                    }
                }
                list.asSequence()
                    .distinct()
                    .filter {
                        it.isNotEmpty()
                    }
                    .take(100)
                    .map {
                        ShareLinkGetEmailContactsResponse.EmailItem(it)
                    }
                    .toList()
            }?.let {
                Gson().toJson(it)
            }.orEmpty()
    }

    /**
     * Joins with commas and no trailing separator, e.g. [a, b, c] becomes "a,b,c"; an empty list
     * gives "".
     */
    private fun getEmailParams(emails: List<String>) = buildString {
        emails.forEachIndexed { index, email ->
            if (index == emails.size - 1) {
                append(email)
            } else {
                append(email).append(",")
            }
        }
    }

    /**
     * Returns null for an empty field; unlike the server path, duplicates are kept and there is no
     * cap.
     */
    private fun getThirdPartyEmailAddrsArray(): Array<String>? {
        return findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)
            ?.text?.toString()
            .orEmpty()
            .takeIf {
                it.isNotEmpty()
            }?.split("\n")
            ?.filter {
                it.isNotEmpty()
            }?.toTypedArray()
    }

    /**
     * Shows the no-network toast itself, so callers only need to skip their work on false.
     */
    private fun hasNetWork(): Boolean {
        return if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(R.string.mf_no_net_try_later)
            false
        } else {
            true
        }
    }

    private fun isEmailRegexValid(it: String): Boolean {
        if (!it.contains("@")) {
            return false
        }
        if (it.length > 254) {
            return false
        }
        val pattern = Pattern.compile(
            "^[\\w!#$%&’*+/=?`{|}~^-]+(?:\\.[\\w!#$%&’*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(it)
        return matcher.matches()
    }

    /**
     * Computes each line's character range in the field so that invalid lines can be painted red
     * and valid ones black.
     */
    private fun locateInvalidEmails(emails: String?) {
        (emails?.split("\n")?.takeIf { it.isNotEmpty() } ?: return).let {
            var startPos = 0
            val invalidPairList = ArrayList<Pair<Int, Int>>()
            val validPairList = ArrayList<Pair<Int, Int>>()
            it.forEachIndexed { index, email ->
                // each earlier line adds one newline character to the offset
                val pos = index
                // For "ab\ncd", the first line spans 0..2 and the second has index 1 and startPos
                // 2, so it spans 3..5, skipping the newline at 2.
                val posStart = pos + startPos
                val posEnd = pos + email.length + startPos
                if (!isEmailRegexValid(email)) {
                    invalidPairList.add(posStart to posEnd)
                } else {
                    validPairList.add(posStart to posEnd)
                }
                startPos += email.length
            }
            // Valid ranges are painted before invalid ones; the ranges do not overlap, so the
            // order does not affect the colours.
            colorEmailSpans(validPairList, resources.getColor(R.color.black))
            colorEmailSpans(invalidPairList, resources.getColor(R.color.color_E02021))
            // An empty line fails the regex but gives a zero-width range, so only a non-empty
            // invalid line shows the warning; this method never hides it, which is left to
            // normalizeAllEmails.
            invalidPairList.forEach { posPair ->
                if (posPair.first != posPair.second) {
                    findViewById<LinearLayout>(R.id.ll_email_invalid).show()
                }
            }
        }
    }

    /**
     * Undoes highlighting by painting the whole text black and hiding the invalid-address warning.
     */
    private fun normalizeAllEmails() {
        restoreNormalEmailsSpan(resources.getColor(R.color.black))
        findViewById<LinearLayout>(R.id.ll_email_invalid).gone()
    }

    private fun restoreNormalEmailsSpan(color: Int) {
        val span = ForegroundColorSpan(color)
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.text?.let {
            it.setSpan(span, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * A new span object is created for each range because setting the same span object again in a
     * Spannable moves it rather than adding a second one.
     */
    private fun colorEmailSpans(
        pairListCorrect: java.util.ArrayList<Pair<Int, Int>>,
        color: Int
    ) {
        pairListCorrect.forEach {
            val span = ForegroundColorSpan(color)
            findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.text?.let { spannable ->
                spannable.setSpan(span, it.first, it.second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * The message falls back to an empty string if the view is absent. Only a true callback sets
     * RESULT_OK with EXTRA_RETURN_RESULT and closes the screen; on false the user stays here with
     * their input.
     */
    private fun sendContactEmails() {
        val msg = findViewById<EditText>(R.id.et_email_msg)?.text ?: ""
        viewModel.sendContactEmails(
            this,
            this,
            methodNameEmailSend,
            getAllEmailsJsonArrayString(),
            LocaleUtils.getLanguage(),
            msg.toString(),
            intent.getStringExtra(PARAM_SHARE_LINK)
        ) {
            if (it) {
                setResult(
                    Activity.RESULT_OK, Intent { Intent.EXTRA_RETURN_RESULT - true })
                finish()
            }
        }
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; resolving first lets
     * the code show a toast instead of opening an empty chooser. EXTRA_EMAIL is null when no
     * address was typed.
     */
    private fun sendEmailsToThirdParty() {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse(uriStringMailTo)
            putExtra(Intent.EXTRA_SUBJECT, "")
            putExtra(Intent.EXTRA_TEXT, shareLinkText)
            putExtra(Intent.EXTRA_EMAIL, getThirdPartyEmailAddrsArray())
        }
        if (intent.resolveActivityInfo(packageManager, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)))
        } else {
            ToastUtils.showText(getString(R.string.share_there_is_not_available_email_app_tips))
        }
    }

    /**
     * Android applies InputFilters in array order, each receiving the previous filter's output, so
     * EmailSeparatorFilter sees text after the other two filters have run.
     */
    private fun setupEmailInputArea() {
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.setTokenizer(ReturnTokenizer())
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.setFilters(
            arrayOf(
                SpaceStripFilter(),
                NewlineSeparatorFilter(),
                EmailSeparatorFilter(
                    this,
                    findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)
                )
            )
        )
        findViewById<MultiAutoCompleteTextView>(R.id.mactv_email_addr)?.addTextChangedListener(
            textWatcher
        )
    }

    /**
     * Only shows a one-time toast at 500 characters or more; this watcher does not limit the
     * message length itself.
     */
    private fun setupMsgInputLogic() {
        findViewById<EditText>(R.id.et_email_msg)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.let {
                    if (it.length >= 500) {
                        if (!hasShowMaxMsgTip) {
                            ToastUtils.showText(getString(R.string.share_max_length_selected_tip, 500))
                            hasShowMaxMsgTip = true
                        }
                    } else {
                        hasShowMaxMsgTip = false
                    }
                }
            }
        })
    }

    /**
     * The callback is empty, so the outcome of the contact update has no effect on this screen.
     */
    private fun updateContactEmails() {
        viewModel.updateContactEmails(
            this,
            this,
            getAllEmailsJsonObjArrayString(),
            contactOpType,
            contactTypeEmail
        ) {
        }
    }

    /**
     * locateInvalid is written by EmailSeparatorFilter just before the edit and decides whether
     * this watcher highlights invalid lines or resets all colours.
     */
    class EmailTextWatcher(
        private val activity: ShareLinkEmailActivity,
        var locateInvalid: Boolean = false
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Empty text disables sending without recolouring. Otherwise colours are updated before
         * validation, and any exception is logged rather than thrown out of the text-change
         * callback.
         */
        override fun afterTextChanged(editable: Editable?) {
            val text = editable?.toString()
            try {
                if (text.isNullOrEmpty()) {
                    activity.enabledSendBtn(false)
                } else {
                    if (locateInvalid) {
                        activity.locateInvalidEmails(text)
                    } else {
                        activity.normalizeAllEmails()
                    }
                    activity.checkEmailsValid(text)
                }
            } catch (exception: Exception) {
                e(exception)
            }
        }
    }

    /**
     * Returning null from filter keeps the inserted text unchanged. Once the field already holds
     * four newlines (five lines, matching the five-address limit in getAllEmailsJsonArrayString),
     * separator characters in new input are dropped so no further line can start.
     */
    class EmailSeparatorFilter(
        private val activity: ShareLinkEmailActivity,
        private val emailInputView: MultiAutoCompleteTextView?,
    ) : InputFilter {
        private val separators = arrayOf(
            ';',
            ',',
            '，',
            '；',
            '\n'
        )

        /**
         * String forms of the separators, used to test whether the whole inserted text is a single
         * separator.
         */
        private val separatorStrings = listOf(
            ";",
            ",",
            "，",
            "；",
            "\n"
        )

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            var holdSep = false
            // null keeps the source as typed; only a dropped separator replaces it
            var keepSource = true
            // Reset on every call, then set to true when the inserted text contains any separator,
            // so the watcher highlights only after a separator has been entered.
            activity.textWatcher.locateInvalid = false
            source?.apply {
                activity.textWatcher.locateInvalid = count {
                    separators.contains(it)
                } > 0
                emailInputView?.text?.let {
                    val n = it.count {
                        it == '\n'
                    }
                    // At the line limit, entering a lone separator immediately recolours the
                    // current text, because the separator itself will be removed.
                    if (n >= 4) {
                        holdSep = true
                        if (separatorStrings.contains(toString())) {
                            activity.locateInvalidEmails(emailInputView?.text?.toString())
                        }
                    }
                }
                // This local dest shadows the Spanned parameter and collects the filtered
                // characters.
                val dest = StringBuilder(end - start)
                for (i in start until end) {
                    val currentChar = get(i)
                    if (separators.contains(currentChar)) {
                        if (holdSep) {
                            keepSource = false
                        } else {
                            dest.append(currentChar)
                        }
                    } else {
                        dest.append(currentChar)
                    }
                }
                // When no separator was dropped, null accepts the source as is; otherwise Spanned
                // input gets its spans copied onto the filtered text so styling survives.
                return when {
                    keepSource -> {
                        null
                    }
                    source is Spanned -> {
                        SpannableString(dest).also {
                            TextUtils.copySpansFrom(source, start, end, null, it, 0)
                        }
                    }
                    else -> {
                        dest
                    }
                }
            }
            // Reached only when source is null.
            return null
        }
    }
}
