/*
 * Shows a bottom sheet where the user picks content option 1 or 3, stores the pick in
 * ConfigManager3 under KEY_BAN_ADULT_SELECT_INDEX and reports it to EventTraceReporter. The
 * companion's show() guards repeat launches, then creates the dialog with its fromSetting flag.
 * onViewCreated loads the stored index and marks that row through updateItemState. onDismiss tells
 * the optional DismissListener whether the index changed and, for non-settings launches, reports
 * how the sheet was closed. Companion helpers read and write the show-tag and selection keys that
 * decide whether the home screen should offer the dialog.
 */
package com.cyviren.compass.shareresource.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.GradientTextView
import com.cyviren.compass.util.DeviceUtil

class BanAdultChoiceDialog() : BottomSheetDialogFragment() {

    // Kept in the arguments so the framework can recreate the dialog with its no-arg constructor.
    constructor(fromSetting: Boolean) : this() {
        arguments = Bundle().apply { putBoolean(KEY_FROM_SETTING, fromSetting) }
    }

    val fromSetting: Boolean
        get() = arguments?.getBoolean(KEY_FROM_SETTING) ?: false

    /**
     * Close reason sent on dismissal; only the close and confirm buttons change it, so back,
     * outside taps or swipes report "back".
     */
    private var sourceClose = TYPE_DISMISS_BACK
    private var selectIndex = -1
    /**
     * Index stored before this opening, or -1 if none was stored; onDismiss compares it with
     * selectIndex.
     */
    private var lastSelectIndex = -1
    private var listener: DismissListener? = null

    /**
     * Each lazy view caches its first lookup, including a null, so it must be read first after the
     * view exists, as onViewCreated does.
     */
    private val choiceBg by lazy {
        view?.findViewById<ImageView>(R.id.dialog_ban_adult_choice_layout_bg)
    }
    private val choiceIcon by lazy {
        view?.findViewById<ImageView>(R.id.dialog_ban_adult_choice_layout_type_icon)
    }
    private val choice1Title by lazy {
        view?.findViewById<GradientTextView>(R.id.ban_adult_choice_view1_title)
    }
    private val choice1Desc by lazy {
        view?.findViewById<GradientTextView>(R.id.ban_adult_choice_view1_desc)
    }
    private val choice3Title by lazy {
        view?.findViewById<GradientTextView>(R.id.ban_adult_choice_view3_title)
    }
    /**
     * Reading this lazy also installs the click handler, which is why onViewCreated touches it.
     */
    private val closeImage by lazy {
        view?.findViewById<ImageView>(R.id.dialog_ban_adult_choice_layout_close)?.also {
            it.setOnClickListener {
                sourceClose = TYPE_DISMISS_CLOSE
                dismiss()
            }
        }
    }
    private val choiceLL1 by lazy {
        view?.findViewById<LinearLayout>(R.id.ban_adult_choice_view1)?.also {
            it.setOnClickListener {
                // Skipping the current index matters because updateItemState toggles the row, so a
                // repeat call would unselect it.
                if (selectIndex != 1) {
                    updateItemState(1)
                }
            }
        }
    }
    private val choiceLL3 by lazy {
        view?.findViewById<LinearLayout>(R.id.ban_adult_choice_view3)?.also {
            it.setOnClickListener {
                if (selectIndex != 3) {
                    updateItemState(3)
                }
            }
        }
    }
    private val hintTv by lazy {
        view?.findViewById<TextView>(R.id.ban_adult_choice_layout_hint_tv)
    }
    private val confirm by lazy {
        view?.findViewById<RoundLinearLayout>(R.id.ban_adult_choice_confirm_ll)?.also {
            it.setOnClickListener {
                // onViewCreated always replaces -1 with 1, so this guard only blocks confirms that
                // happen before that.
                if (selectIndex == -1) {
                    return@setOnClickListener
                }
                sourceClose = TYPE_DISMISS_CONFIRM
                dismiss()
            }
        }
    }

    /**
     * Flips the chosen row's selected state and clears the other row, switches the text highlight,
     * icon and background, then saves and reports the index. Any index other than 1 or 3 changes
     * no views but is still saved.
     */
    private fun updateItemState(index: Int) {
        when (index) {
            1 -> {
                choiceLL1?.isSelected = choiceLL1?.isSelected != true
                if (choiceLL1?.isSelected == true) {
                    choiceLL3?.isSelected = false
                }
                choice1Title?.setSelectState(true)
                choice1Desc?.setSelectState(true)
                choice3Title?.setSelectState(false)

                GlideImageLoader.getInstance().loadImageSimple(urlIconChoiceType1, choiceIcon)
                choiceBg?.setImageResource(R.drawable.bg_ban_adult_choice_title_type1)
            }

            3 -> {
                choiceLL3?.isSelected = choiceLL3?.isSelected != true
                if (choiceLL3?.isSelected == true) {
                    choiceLL1?.isSelected = false
                }
                choice1Title?.setSelectState(false)
                choice1Desc?.setSelectState(false)
                choice3Title?.setSelectState(true)

                GlideImageLoader.getInstance().loadImageSimple(urlIconChoiceType2, choiceIcon)
                choiceBg?.setImageResource(R.drawable.bg_ban_adult_choice_title_type2)
            }
        }
        // Saved on every call, including the initial one from onViewCreated, so merely opening the
        // dialog writes at least 1 to the store.
        selectIndex = index
        updateSelectIndex()
    }

    private fun updateSelectIndex() {
        ConfigManager3.getInstance().putInt("KEY_BAN_ADULT_SELECT_INDEX", selectIndex)
        EventTraceReporter.clickEventTrace("content_prf_status") {
            to("status", selectIndex.toString())
        }
    }

    /**
     * The window animation is set here, once the dialog and its window exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_ban_adult_choice_layout, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A first opening always reports a change, because lastSelectIndex is -1 and selectIndex
        // is at least 1. An example: stored 3, user picks 1, so true is passed.
        listener?.onDismiss(selectIndex != lastSelectIndex)
        // Close reports are sent only for launches from the home screen.
        if (!fromSetting) {
            val source = Gson().toJson(
                mutableMapOf("type" to selectIndex.toString())
            )
            EventTraceReporter.reportEvent(
                "content_prf_popup_close",
                "home",
                value = sourceClose,
                extra = source
            )
        }
        EventTraceReporter.clickEventTrace("content_prf_status") {
            to("status", selectIndex.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing stored gives the default 1 and marks lastSelectIndex as "none"; a stored 3 is
        // kept and also remembered as lastSelectIndex.
        selectIndex = ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX", -1)
        when (selectIndex) {
            -1 -> {
                selectIndex = 1
                lastSelectIndex = -1
            }

            else -> {
                lastSelectIndex = selectIndex
            }
        }

        // Touching these lazies performs the lookups and attaches their click listeners before the
        // rows are shown.
        closeImage?.let { ViewUtils.show(it) }
        choiceLL1?.let { ViewUtils.show(it) }
        choiceLL3?.let { ViewUtils.show(it) }
        confirm?.let { ViewUtils.show(it) }
        // The hint row is shown only when the dialog was not opened from settings.
        if (fromSetting) {
            hintTv?.let { ViewUtils.gone(it) }
        } else {
            hintTv?.let { ViewUtils.show(it) }
        }

        updateItemState(selectIndex)
    }

    fun setDismissListener(listener: DismissListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TYPE_DISMISS_BACK = "back"
        const val TYPE_DISMISS_CLOSE = "close"
        const val TYPE_DISMISS_CONFIRM = "start"
        private const val KEY_FROM_SETTING = "from_setting"
        val urlIconChoiceType2 = AppConfig.getCdnDomain() + "/SyneTor_cdn_resource/choice_type1_icon_new.webp"
        val urlIconChoiceType1 = AppConfig.getCdnDomain() + "/SyneTor_cdn_resource/choice_type2_icon_new.webp"

        // Simple name of the companion object's class, used as the fragment tag
        val TAG: String = javaClass.simpleName
        /**
         * Companion state, so it lasts for the whole process, not for one dialog instance.
         */
        private var hasLaunched = false
        /**
         * Only markSchemeTag sets this, and nothing here clears it.
         */
        var checkSchemeTag: Boolean = false
            private set

        private fun isLaunched() = hasLaunched

        private fun markLaunched() {
            hasLaunched = true
        }

        fun resetShowTag() {
            ConfigManager3.getInstance().putInt("KEY_BAN_ADULT_SHOW_TAG", 0)
        }

        fun isShowTagEnabled(): Boolean {
            val key = "KEY_SETTING_BAN_ADULT_SHOW_TAG"
            // Once stored as enabled it stays enabled; otherwise re-evaluate and store the result
            return if (!ConfigManager3.getInstance().getBoolean(key)) {
                DeviceUtil.isBanAdultEnabled().also {
                    ConfigManager3.getInstance().putBoolean(key, it)
                }
            } else {
                true
            }
        }

        fun getShowTagCount(): Int {
            return ConfigManager3.getInstance().getInt("KEY_BAN_ADULT_SHOW_TAG", 0)
        }

        /** The home screen's name for [getShowTagCount]: 1 once [markShowTag] asked for the dialog. */
        fun getChoiceState(): Int = getShowTagCount()

        /** The home screen's name for [resetShowTag]. */
        fun resetChoiceState() = resetShowTag()

        fun shouldShowChoice(): Boolean {
            // With the feature enabled, it is true when no index was ever stored or the stored
            // index is above 1. An example: stored 1 gives false and stored 3 gives true.
            return DeviceUtil.isBanAdultEnabled() && if (!ConfigManager3.getInstance().has("KEY_BAN_ADULT_SELECT_INDEX")) {
                true
            } else {
                ConfigManager3.getInstance().getIntValue("KEY_BAN_ADULT_SELECT_INDEX") > 1
            }
        }

        fun markSchemeTag() {
            checkSchemeTag = true
        }

        fun resetSelectIndex() {
            // Writing 1 makes shouldShowChoice return false until another index is stored.
            ConfigManager3.getInstance().putInt("KEY_BAN_ADULT_SELECT_INDEX", 1)
        }

        fun markShowTag() {
            ConfigManager3.getInstance().putInt("KEY_BAN_ADULT_SHOW_TAG", 1)
        }

        fun show(
            activity: FragmentActivity,
            fromSetting: Boolean,
            listener: DismissListener?
        ) {
            // A home launch happens at most once per process. Settings launches always run and
            // also set the flag, which then suppresses later home launches.
            if (!fromSetting && isLaunched()) {
                return
            }
            markLaunched()
            if (!fromSetting) {
                EventTraceReporter.reportEvent(
                    "content_prf_popup_show",
                    "home"
                )
            }
            // Exceptions from creating or showing the dialog are swallowed; the launched flag and
            // the show event are already recorded by then.
            runCatching {
                BanAdultChoiceDialog(fromSetting).also {
                    if (listener != null) {
                        it.setDismissListener(listener)
                    }
                    FragmentUtils.showDialog(activity, it, TAG)
                }
            }
        }
    }

}
