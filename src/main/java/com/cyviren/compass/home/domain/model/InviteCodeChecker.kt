package com.cyviren.compass.home.domain.model

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.MainThread
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.i
import com.torsavio.kotlin.service.Result
import com.torsavio.united.core.os.livedata.observeData
import com.torsavio.united.core.util.UrlUtils
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.home.IHome
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.statistics.StatisticsReporter
import java.util.regex.Pattern

/**
 * Extracts invite code from clipboard text, submits it to backend, and reports fission code if needed.
 */
@Tag("InviteCodeChecker")
class InviteCodeChecker {

    /**
     * Both patterns are compiled again on each findFirstMatch call. The bracketed pattern uses
     * lookarounds, so the parentheses stay out of the match: "join (Ab12Cd*) now" yields
     * "Ab12Cd*", with the asterisk kept in the code that is sent.
     */
    companion object {
        /** Six characters between ASCII or fullwidth parentheses; optional trailing asterisk. */
        private const val BRACKETED_INVITE_CODE_REGEX =
            "(?<=[（(])([a-zA-Z0-9]{6}\\*?)(?=[)）])"

        /**
         * Anchored at both ends, so the whole clipboard text must be the code: "Ab12Cd" matches,
         * while "code Ab12Cd" or "Ab12Cd!" do not.
         */
        private const val BARE_INVITE_CODE_REGEX = "^[a-zA-Z0-9]{6}$"
    }

    /**
     * Sends the code together with the account's common parameters, and forwards every value the
     * returned LiveData emits to onInviteCodeResult.
     */
    private fun redeemInviteCode(context: Context, inviteCode: String) {
        val home = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IHome::class.java.name) as IHome?
            ?: return
        val liveData = home.checkInviteCode(
            inviteCode,
            Account.instance.buildCommonParameters(context),
        ) ?: return
        // The observer has no lifecycle owner, so it receives each emission of this LiveData no
        // matter which screen is showing.
        liveData.observeForever { result ->
            onInviteCodeResult(context, inviteCode, result)
        }
    }

    private fun onInviteCodeResult(context: Context, inviteCode: String, result: Result<*>?) {
        // Only a Success result acts. Failure or null leaves the clipboard untouched, so the next
        // foreground check sees the same text and tries again.
        if (result is Result.Success) {
            CommonWebViewActivity.start(
                context,
                AppConfig.getWebHost() + UrlUtils.buildUrl("/wap/activity/exchange", "code=$inviteCode"),
            )
            // Clearing the clipboard after success stops the same clipboard code from being
            // redeemed on the next check.
            ClipboardUtils.clearClipboard(BaseApplication.getInstance())
        }
    }

    /**
     * Runs at most once, gated by the "is_report_fission_code" flag. The code defaults to the
     * stored config value "code", so an empty stored code means nothing is reported and the flag
     * stays unset.
     */
    fun reportFissionCodeIfNeeded(context: Context, fissionCode: String = ConfigManager.getInstance().getString("code")) {
        val alreadyReported = ConfigManager.getInstance().getBoolean("is_report_fission_code")
        if (alreadyReported || TextUtils.isEmpty(fissionCode)) {
            "checkNeedFissionReport return $fissionCode $alreadyReported".i()
            return
        }
        // The flag is written before the service lookup and the request. A missing IHome service
        // or a null LiveData therefore still counts as reported, and no later call retries.
        ConfigManager.getInstance().putBoolean("is_report_fission_code", true)
        val home = ComponentManager.getInstance().getActivityCallback()
            ?.getService(IHome::class.java.name) as IHome?
            ?: return
        val liveData = home.reportFission(
            fissionCode,
            Account.instance.buildCommonParameters(context),
        ) ?: return
        liveData.observeData { result ->
            val inviterNewUser = result?.data ?: false
            StatisticsReporter.reportWithParams(
                "fission_new_user", arrayOf(fissionCode, inviterNewUser.toString())
            )
        }
    }

    /**
     * Returns the text of the first match, or null when there is none. An exception from group()
     * is logged and also turns into null.
     */
    private fun findFirstMatch(text: String, pattern: String): String? {
        val matcher = Pattern.compile(pattern).matcher(text)
        if (!matcher.find()) return null
        return try {
            matcher.group()
        } catch (e: Exception) {
            e.e()
            null
        }
    }

    private fun parseInviteCodeFromUri(clipboard: String): String? {
        val uri = Uri.parse(clipboard)
        if (uri.scheme != "moder") return null
        if (uri.authority != "wap_invite") return null
        return try {
            uri.getQueryParameter("invite_code")
        } catch (e: UnsupportedOperationException) {
            e.e()
            null
        }
    }

    @MainThread
    fun checkInviteFromClipboard(context: Context) {
        // With no valid session nothing runs, not even the fission report.
        if (!Account.instance.hasValidSession()) return
        // The fission report runs before the clipboard is read, so it happens even when the
        // clipboard is empty.
        reportFissionCodeIfNeeded(context)
        val clipboard = ClipboardUtils.getClipboardText()
        if (clipboard.isNullOrBlank()) return

        // The strategies are tried from the most to the least specific. Each one that succeeds
        // returns at once, so one clipboard text never triggers two redemptions.
        val fromModerScheme = parseInviteCodeFromUri(clipboard)
        if (!fromModerScheme.isNullOrBlank()) {
            redeemInviteCode(context, fromModerScheme)
            return
        }

        val fromBrackets = findFirstMatch(clipboard, BRACKETED_INVITE_CODE_REGEX)
        if (!fromBrackets.isNullOrBlank()) {
            redeemInviteCode(context, fromBrackets)
            return
        }

        // Reached only when the text is neither a moder URI nor holds a bracketed code.
        val fromPlain = findFirstMatch(clipboard, BARE_INVITE_CODE_REGEX)
        if (!fromPlain.isNullOrBlank()) {
            redeemInviteCode(context, fromPlain)
        }
    }
}
