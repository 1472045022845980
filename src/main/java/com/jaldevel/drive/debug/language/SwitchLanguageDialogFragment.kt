/*
 * A debug bottom sheet that lets the user pick the app language from a fixed set of radio buttons.
 * On open it checks the button matching the code stored under "language_switch" in ConfigStore2.
 * Checking a button logs the choice, applies the locale to the application, saves the code,
 * recreates the top activity and dismisses the sheet. The companion show() opens it on the top
 * activity.
 */
package com.jaldevel.drive.debug.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.ActivityLifecycleManager
import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.architecture.config.ConfigStore2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.event.ViewClickDebouncer
import java.util.Locale

class SwitchLanguageDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "debug_switch_language_dialog_fragment"

        /**
         * Radio button id to language code. Preselection scans the values for the stored code and
         * checks the first match, so each code should appear only once.
         */
        private val languageIdMap = mapOf(
            R.id.cn_cb to "zh",
            R.id.en_cb to "en",
            R.id.ar_cb to "ar",
            R.id.es_cb to "es",
            R.id.hi_cb to "hi",
            R.id.in_cb to "in",
            R.id.ja_cb to "ja",
            R.id.ko_cb to "ko",
            R.id.pt_cb to "pt",
            R.id.ru_cb to "ru",
            R.id.th_cb to "th",
            R.id.vi_cb to "vi"
        )

        /**
         * The safe cast with ?: return leaves the sheet unshown when the top activity is not a
         * FragmentActivity.
         */
        fun show() {
            FragmentUtils.showDialogFragment(
                ActivityLifecycleManager.getTopActivity() as? FragmentActivity ?: return,
                SwitchLanguageDialogFragment(),
                TAG
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_debug_language_switch, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lang = ConfigStore2.getInstance().getString("language_switch")
        // Pre-select the radio button of the cached language
        if (lang.isNotEmpty()) {
            for ((id, s) in languageIdMap) {
                if (s == lang) {
                    // This check runs before the listener below is attached, so preselecting does
                    // not call changeLanguage and recreate the activity as the sheet opens.
                    view.findViewById<RadioGroup>(R.id.language_switch_group).check(id)
                    break
                }
            }
        }
        view.findViewById<RadioGroup>(R.id.language_switch_group)
            .setOnCheckedChangeListener { _, checkedId ->
                languageIdMap[checkedId]?.let {
                    changeLanguage(it)
                }
            }
        val colseIcon = view.findViewById<ImageView>(R.id.iv_close)
        ViewClickDebouncer.debounceClick(colseIcon) { dismiss() }
    }

    private fun changeLanguage(lang: String) {
        StatisticsLogger.logWithValue("synetor_test_switch_language_done", lang)
        // The locale is set before the recreate call so the recreated activity starts with the new
        // language. Saving the code lets the next opening preselect it.
        LocaleUtils.setLocale(ActivityLifecycleManager.getTopActivity().application, Locale(lang))
        ConfigStore2.getInstance().putString("language_switch", lang)
        ActivityLifecycleManager.getTopActivity().recreate()
        dismiss()
    }

}
