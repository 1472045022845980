/*
 * Opens the user's email app with a prefilled feedback message whose body carries the given id and
 * link.
 */
package com.cyviren.compass.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.e

class FeedbackMailer {
    fun sendFeedbackEmail(activity: Activity, id: String, link: String) {
        val emailAddresses = arrayOf("help@support.example")
        // SENDTO with a bare mailto: URI limits the handlers to email apps.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses)
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.aff_feedback_mail_subject))
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.aff_feedback_mail_body, id, link).trimIndent())
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.e()
            ToastUtils.showToast(R.string.aff_feedback_email_failure)
        }
    }
}
