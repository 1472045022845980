/*
 * Shows a non-cancelable agreement dialog whose text carries two clickable links, until the user
 * accepts it once. showAgreementDialog checks a ConfigManager2 flag, wires the buttons through
 * AgreementDialogListener and fills the text from buildAgreementText. OK stores the flag, but
 * cancel leaves it unset, so the dialog returns on the next call.
 */
package com.cyviren.compass.login.ui.viewmodel

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

@Tag("LoginViewModel")
class PrivacyAgreementViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Forwards each button click to the caller's lambda and logs a statistics event. Key names the
     * ConfigManager2 boolean that marks acceptance.
     */
    private class AgreementDialogListener(
        private val key: String,
        private val clickOkListener: () -> Unit,
        private val clickCancelListener: () -> Unit
    ) : DialogCtrListener {
        override fun onCancelBtnClick() {
            clickCancelListener.invoke()
            StatisticsLogForMutilFields.getInstance().logEvent("agreement_dialog_cancel_btn_clicked")
        }

        /**
         * The flag is committed before clickOkListener runs, so a callback that calls
         * showAgreementDialog again already sees it set and gets no dialog.
         */
        override fun onOkBtnClick() {
            //点击同意之后就不会再弹出该弹框了
            ConfigManager2.getInstance().putBoolean(key, true)
            ConfigManager2.getInstance().commit()
            StatisticsLogForMutilFields.getInstance().logEvent("agreement_dialog_ok_btn_clicked")
            clickOkListener.invoke()
        }
    }

    /**
     * Calls showPrivacyPolicy with true and draws as underlined text in color_06a6e5.
     */
    private class PrivacyPolicyLinkSpan(
        private val activity: Activity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            DriveContext.showPrivacyPolicy(activity, true)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = activity.resources.getColor(R.color.color_06a6e5)
            ds.isUnderlineText = true
        }
    }

    /**
     * Same as PrivacyPolicyLinkSpan, except that it passes false.
     */
    private class UserAgreementLinkSpan(
        private val activity: Activity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            DriveContext.showPrivacyPolicy(activity, false)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = activity.resources.getColor(R.color.color_06a6e5)
            ds.isUnderlineText = true
        }
    }

    /**
     * Finds the first occurrence of each link string in the content and spans that range. A string
     * that is not found (indexOf returns -1) gets no span. For example, with content "Read A and
     * B" and link string "A", the span covers 5 to 6.
     */
    private fun buildAgreementText(activity: Activity): SpannableString {
        val agreementContent = activity.resources.getString(R.string.agreement_dialog_content)
        val serviceAgreement = activity.resources.getString(2132279398)
        val serviceAgreementBStartIndex = agreementContent.indexOf(serviceAgreement)
        val serviceAgreementBEndIndex =
            	agreementContent.indexOf(serviceAgreement) + serviceAgreement.length
        val privacyAgreement = activity.resources.getString(2132279402)
        val privacyAgreementStartIndex = agreementContent.indexOf(privacyAgreement)
        val privacyAgreementEndIndex =
            	agreementContent.indexOf(privacyAgreement) + privacyAgreement.length

        val spannableText = SpannableString(agreementContent)
        if (serviceAgreementBStartIndex >= 0) {
            spannableText.setSpan(
                	PrivacyPolicyLinkSpan(activity), serviceAgreementBStartIndex,
                serviceAgreementBEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (privacyAgreementStartIndex >= 0) {
            spannableText.setSpan(
                	UserAgreementLinkSpan(activity), privacyAgreementStartIndex,
                privacyAgreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableText
    }

    fun showAgreementDialog(
        activity: Activity,
        clickOkListener: () -> Unit,
        clickCancelListener: () -> Unit
    ) {
        // Reads the key that AgreementDialogListener sets on OK, so after one acceptance the
        // method returns before building anything.
        val needShowDialog = !ConfigManager2.getInstance().getBoolean(
            "privacy_dialog_agree_btn_clicked", false
        )
        if (!needShowDialog) {
            return
        }
        val listener: DialogCtrListener = AgreementDialogListener(
            	"privacy_dialog_agree_btn_clicked", clickOkListener, clickCancelListener
        )
        val decorCloudDialog = Dialog(activity, R.style.ModerDialogTheme)
        decorCloudDialog.setContentView(View.inflate(activity, R.layout.layout_privacy_agreement, null))
        // Back press and outside touch cannot close the dialog. The shown code dismisses it only
        // from the two buttons, each dismissing before notifying the listener.
        decorCloudDialog.setCancelable(false)
        decorCloudDialog.findViewById<View>(R.id.tv_ok).setOnClickListener {
            decorCloudDialog.dismiss()
            listener.onOkBtnClick()
        }
        decorCloudDialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            decorCloudDialog.dismiss()
            listener.onCancelBtnClick()
        }
        val content = decorCloudDialog.findViewById<TextView>(R.id.tv_content)
        content.text = buildAgreementText(activity)
        // Showing on a finishing or destroyed activity can throw, so that case is skipped. Any
        // failure from show goes to e instead of propagating.
        if (!activity.isFinishing && !activity.isDestroyed) {
            runCatching {
                decorCloudDialog.show()
                StatisticsLogForMutilFields.getInstance().logEvent("agreement_dialog_shown")
                // These run only after show succeeds. LinkMovementMethod makes the ClickableSpans
                // respond to taps, and the transparent highlight hides the tap color.
                content.movementMethod = LinkMovementMethod.getInstance()
                content.highlightColor = Color.TRANSPARENT
            }.onFailure(::e)
        }
    }

}
