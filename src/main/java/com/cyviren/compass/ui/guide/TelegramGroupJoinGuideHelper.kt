package com.cyviren.compass.ui.guide

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsReporter

/**
 * Invites the user to join the app's Telegram group. The group link comes from the remote config
 * (key [CONFIG_KEY_GROUP_URL]); without a link nothing is shown. [showIfNeeded] shows the guide only
 * once per install, [showJoinGuide] whenever it is asked for (e.g. on coming back from a page).
 */
class TelegramGroupJoinGuideHelper(private val context: Context) {

    /** Shows the guide unless it was shown before or no group link is configured. */
    fun showIfNeeded(fragmentManager: FragmentManager): Boolean {
        if (ConfigManager3.getInstance().getBoolean(KEY_GUIDE_SHOWN, false)) return false
        return showJoinGuide(fragmentManager)
    }

    /** Shows the guide (once at a time) when a group link is configured; returns whether it was shown. */
    fun showJoinGuide(fragmentManager: FragmentManager): Boolean {
        val groupUrl = RemoteConfigHolder.getString(CONFIG_KEY_GROUP_URL).trim()
        if (groupUrl.isEmpty()) return false
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(TAG) != null) return false
        JoinGuideDialog.newInstance(groupUrl).show(fragmentManager, TAG)
        ConfigManager3.getInstance().putBoolean(KEY_GUIDE_SHOWN, true)
        StatisticsReporter.reportShow("telegram_group_join_guide_show")
        return true
    }

    class JoinGuideDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val groupUrl = arguments?.getString(ARG_GROUP_URL).orEmpty()
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.telegram_group_join_guide_title)
                .setMessage(R.string.telegram_group_join_guide_message)
                .setPositiveButton(R.string.telegram_group_join_guide_join) { _, _ ->
                    StatisticsReporter.reportClick("telegram_group_join_guide_join")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    runCatching { requireContext().startActivity(intent) }
                }
                .setNegativeButton(R.string.telegram_group_join_guide_close) { _, _ ->
                    StatisticsReporter.reportClick("telegram_group_join_guide_close")
                }
                .create()
        }

        companion object {
            fun newInstance(groupUrl: String) = JoinGuideDialog().apply {
                arguments = Bundle().apply { putString(ARG_GROUP_URL, groupUrl) }
            }
        }
    }

    companion object {
        const val TAG = "TelegramGroupJoinGuide"
        const val CONFIG_KEY_GROUP_URL = "telegram_group_join_url"
        private const val KEY_GUIDE_SHOWN = "is_telegram_group_join_guide_show"
        private const val ARG_GROUP_URL = "group_url"
    }
}
