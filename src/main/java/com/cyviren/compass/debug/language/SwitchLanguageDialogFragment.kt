/*
 * Bottom sheet for picking the app language from a radio group whose ids map to language tags.
 * Opening it preselects the tag saved under the language_switch config key. Picking another option
 * applies that locale to the application, saves the tag, recreates the top activity and dismisses
 * the sheet.
 */
package com.cyviren.compass.debug.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.fragment.app.FragmentActivity

import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torsavio.united.core.os.showDialogFragment
import com.torsavio.united.widget.click.setDebouncedClickListener
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.statistics.StatisticsReporter

import java.util.Locale

class SwitchLanguageDialogFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * Each radio button id maps to a distinct language tag, so at most one button matches a
         * saved tag, and ids missing from this map are ignored on selection.
         */
        private val languageIdMap = mapOf(
            R.id.rb_language_zh to "zh",
            R.id.rb_language_en to "en",
            R.id.rb_language_ar to "ar",
            R.id.rb_language_es to "es",
            R.id.rb_language_hi to "hi",
            R.id.rb_language_in to "in",
            R.id.rb_language_ja to "ja",
            R.id.rb_language_ko to "ko",
            R.id.rb_language_pt to "pt",
            R.id.rb_language_ru to "ru",
            R.id.rb_language_th to "th",
            R.id.rb_language_vi to "vi"
        )

        const val TAG = "debug_switch_language_dialog_fragment"

        /**
         * The sheet is shown only when the current top activity is a FragmentActivity; otherwise
         * the call does nothing.
         */
        fun showDialog() {
            val topActivity = ActivityLifecycleManager.getTopActivity()
            if (topActivity !is FragmentActivity) {
                return
            }
            topActivity.showDialogFragment(SwitchLanguageDialogFragment(), TAG)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.business_debug_switch_language_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val languageCache = ConfigManager2.getInstance().getString("language_switch")
        // An empty saved value leaves the group with no preselected button.
        if (languageCache.isNotEmpty()) {
            languageIdMap.forEach { (key, value) ->
                if (value == languageCache) {
                    // The selection is restored before the change listener is attached, so
                    // restoring it does not trigger changeLanguage.
                    view.findViewById<RadioGroup>(R.id.rg_language).check(key)
                    return@forEach
                }
            }
        }

        // Only user picks after setup reach here; an id that is not in the map does nothing.
        view.findViewById<RadioGroup>(R.id.rg_language).setOnCheckedChangeListener { _, checkedId ->
            languageIdMap[checkedId]?.run {
                changeLanguage(this)
            }
        }

        val closeView = view.findViewById<ImageView>(R.id.iv_close)
        closeView.setDebouncedClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Assumes a top activity exists, since it is dereferenced with !! both for the application and
     * for recreate.
     */
    private fun changeLanguage(langTag: String) {
        StatisticsReporter.reportEventWithValue("my_test_switch_language_done", langTag)

        LocaleUtils.updateLocale(
            ActivityLifecycleManager.getTopActivity()!!.application,
            Locale(langTag)
        )
        // Saving the tag lets the next opening of this sheet preselect the same language.
        ConfigManager2.getInstance().putString("language_switch", langTag)
        // Recreating reloads the top activity's resources under the locale just applied; the sheet
        // is dismissed afterwards.
        ActivityLifecycleManager.getTopActivity()!!.recreate()
        dismiss()
    }
}
