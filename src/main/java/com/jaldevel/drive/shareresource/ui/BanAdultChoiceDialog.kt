/*
 * A bottom sheet that offers three options, stores the chosen index (1 to 3) in AppConfig under
 * KEY_BAN_ADULT_SELECT_INDEX, and logs analytics when it is shown, on every selection and on
 * dismissal. The companion's show() decides whether to open it, puts fromSetting in the arguments
 * and attaches the listener. onViewCreated loads the stored index (defaulting to 1), hides all
 * checkmarks and hands the index to updateItemState, which updates the views, stores the index and
 * logs it. On dismissal, sourceClose records which control closed the sheet, and the listener
 * learns whether the index differs from the value loaded when the sheet opened. The companion also
 * holds flags that last for the process, plus helpers for stored tags.
 */
package com.jaldevel.drive.shareresource.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.roundview.RoundLinearLayout
import com.jaldevel.drive.kernel.architecture.config.AppConfig
import com.jaldevel.drive.statistics.clickEventTrace
import com.jaldevel.drive.statistics.logEvent
import com.jaldevel.drive.util.FeatureSwitch
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.torsavio.united.core.os.FragmentUtils
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible

class BanAdultChoiceDialog() : BottomSheetDialogFragment() {

    // Kept in the arguments so the framework can recreate the dialog with its no-arg constructor.
    constructor(fromSetting: Boolean) : this() {
        arguments = Bundle().apply { putBoolean(KEY_FROM_SETTING, fromSetting) }
    }

    /**
     * Read from the arguments on each access; false when there are no arguments.
     */
    val fromSetting: Boolean
        get() = arguments?.getBoolean(KEY_FROM_SETTING) ?: false

    private var listener: DismissListener? = null
    /**
     * Only the close button and confirm overwrite this, so any other way of dismissing the sheet
     * is reported as "back".
     */
    private var sourceClose = TYPE_DISMISS_BACK
    /**
     * This is 1 to 3 once onViewCreated has run. lastSelectIndex keeps the value loaded at open,
     * or -1 if nothing was stored.
     */
    private var selectIndex = -1
    private var lastSelectIndex = -1

    /**
     * These lazy lookups first run inside onViewCreated, so that is also when each click listener
     * is attached.
     */
    private val closeImage by lazy {
        view?.findViewById<ImageView>(R.id.image_close)?.apply {
            setOnClickListener { onCloseClick(it) }
        }
    }
    private val choiceLL1 by lazy {
        view?.findViewById<LinearLayout>(R.id.ll_choice1)?.apply {
            setOnClickListener { onChoice1Click(it) }
        }
    }
    private val choiceLL2 by lazy {
        view?.findViewById<LinearLayout>(R.id.ll_choice2)?.apply {
            setOnClickListener { onChoice2Click(it) }
        }
    }
    private val choiceLL3 by lazy {
        view?.findViewById<LinearLayout>(R.id.ll_choice3)?.apply {
            setOnClickListener { onChoice3Click(it) }
        }
    }
    private val choice1SelectView by lazy {
        view?.findViewById<ImageView>(R.id.choice_select1)
    }
    private val choice2SelectView by lazy {
        view?.findViewById<ImageView>(R.id.choice_select2)
    }
    private val choice3SelectView by lazy {
        view?.findViewById<ImageView>(R.id.choice_select3)
    }
    private val hintTv by lazy {
        view?.findViewById<TextView>(R.id.tv_hint)
    }
    private val confirm by lazy {
        view?.findViewById<RoundLinearLayout>(R.id.confirm_ll)?.apply {
            setOnClickListener { onConfirmClick(it) }
        }
    }

    private fun onCloseClick(view: View) {
        sourceClose = TYPE_DISMISS_CLOSE
        dismiss()
    }

    /**
     * Tapping the option that is already selected does nothing, so a click never toggles the
     * current choice off.
     */
    private fun onChoice1Click(view: View) {
        if (selectIndex != 1) {
            updateItemState(1)
        }
    }

    private fun onChoice2Click(view: View) {
        if (selectIndex != 2) {
            updateItemState(2)
        }
    }

    private fun onChoice3Click(view: View) {
        if (selectIndex != 3) {
            updateItemState(3)
        }
    }

    private fun onConfirmClick(view: View) {
        if (selectIndex == -1) {
            return
        }
        sourceClose = TYPE_DISMISS_CONFIRM
        dismiss()
    }

    /**
     * The index is stored on every change, not on confirm, so closing with the X or back keeps the
     * last option tapped.
     */
    private fun updateSelectIndex() {
        AppConfig.getInstance().putInt("KEY_BAN_ADULT_SELECT_INDEX", selectIndex)
        clickEventTrace("content_prf_status") {
            to("status", selectIndex.toString())
        }
    }

    fun setDismissListener(listener: DismissListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.transparent_dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Example: with 2 stored, picking 3 passes true and leaving it at 2 passes false. On a
        // first open lastSelectIndex is -1, so this always passes true.
        listener?.onDismiss(selectIndex != lastSelectIndex)
        // The popup-close event is sent only outside settings. The status trace below is sent on
        // every dismissal.
        if (!fromSetting) {
            logEvent(
                eventId = "content_prf_popup_close",
                source = "home",
                from = sourceClose,
                exts = Gson().toJson(mutableMapOf("type" to selectIndex.toString()))
            )
        }
        clickEventTrace("content_prf_status") {
            to("status", selectIndex.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_adult_ban, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: with nothing stored, selectIndex becomes 1 and lastSelectIndex -1. The
        // updateItemState(1) call below then writes 1 straight away, even if the user just closes
        // the sheet.
        selectIndex = AppConfig.getInstance().getInt("KEY_BAN_ADULT_SELECT_INDEX", -1)
        if (selectIndex == -1) {
            selectIndex = 1
            lastSelectIndex = -1
        } else {
            lastSelectIndex = selectIndex
        }
        closeImage?.visible()
        choiceLL1?.visible()
        choiceLL2?.visible()
        choiceLL3?.visible()
        // Every checkmark starts hidden, so the toggle in updateItemState leaves exactly the
        // restored option marked.
        choice1SelectView?.gone()
        choice2SelectView?.gone()
        choice3SelectView?.gone()
        confirm?.visible()

        // The hint is shown only when the sheet was not opened from settings.
        if (fromSetting) {
            hintTv?.gone()
        } else {
            hintTv?.visible()
        }
        updateItemState(selectIndex)
    }

    // Toggles the given option; when it becomes selected, the other options are cleared
    private fun updateItemState(index: Int) {
        // The clicked option's selected state is flipped. If it is now selected, the other two
        // rows are cleared and only its checkmark shows. Otherwise only its own checkmark is
        // hidden. An index outside 1 to 3 changes no views but is still stored.
        when (index) {
            1 -> {
                choiceLL1?.isSelected = !(choiceLL1?.isSelected ?: false)
                if (choiceLL1?.isSelected == true) {
                    choice1SelectView?.visible()
                    choice2SelectView?.gone()
                    choice3SelectView?.gone()
                    choiceLL2?.isSelected = false
                    choiceLL3?.isSelected = false
                } else {
                    choice1SelectView?.gone()
                }
            }

            2 -> {
                choiceLL2?.isSelected = !(choiceLL2?.isSelected ?: false)
                if (choiceLL2?.isSelected == true) {
                    choice1SelectView?.gone()
                    choice2SelectView?.visible()
                    choice3SelectView?.gone()
                    choiceLL1?.isSelected = false
                    choiceLL3?.isSelected = false
                } else {
                    choice2SelectView?.gone()
                }
            }

            3 -> {
                choiceLL3?.isSelected = !(choiceLL3?.isSelected ?: false)
                if (choiceLL3?.isSelected == true) {
                    choice1SelectView?.gone()
                    choice2SelectView?.gone()
                    choice3SelectView?.visible()
                    choiceLL1?.isSelected = false
                    choiceLL2?.isSelected = false
                } else {
                    choice3SelectView?.gone()
                }
            }
        }
        // The index is recorded even when the toggle just deselected that row.
        selectIndex = index
        updateSelectIndex()
    }

    companion object {
        val TAG: String = BanAdultChoiceDialog.javaClass.simpleName
        const val TYPE_DISMISS_BACK = "back"
        const val TYPE_DISMISS_CLOSE = "close"
        /**
         * Confirm is reported to analytics as "start".
         */
        const val TYPE_DISMISS_CONFIRM = "start"
        private const val KEY_FROM_SETTING = "from_setting"

        // Outside of settings the dialog is shown at most once per process
        fun show(activity: FragmentActivity, fromSetting: Boolean, listener: DismissListener?) {
            // Opening from settings also calls markLaunched. After that, a later non-settings call
            // in the same process returns early.
            if (!fromSetting && isLaunched()) {
                return
            }
            markLaunched()
            if (!fromSetting) {
                logEvent(
                    eventId = "content_prf_popup_show",
                    source = "home",
                )
            }
            // Any exception from building or showing the dialog is swallowed. The launched flag is
            // already set by then.
            kotlin.runCatching {
                BanAdultChoiceDialog(fromSetting).apply {
                    listener?.let { setDismissListener(it) }
                }.let {
                    FragmentUtils.showDialogFragment(activity, it, TAG)
                }
            }
        }

        /**
         * This lives in the companion, so it is not persisted and resets only when the process
         * restarts.
         */
        private var hasLaunched = false
        private fun isLaunched(): Boolean = hasLaunched
        private fun markLaunched() {
            hasLaunched = true
        }

        /**
         * A process-wide flag that markCheckSchemeTag sets and isCheckSchemeTag reads. Nothing
         * here clears it.
         */
        private var checkSchemeTag = false
        fun markCheckSchemeTag() {
            checkSchemeTag = true
        }

        fun isCheckSchemeTag(): Boolean = checkSchemeTag

        /**
         * Writing 1 makes shouldShowAdultBan return false while the feature switch is on.
         */
        fun resetSelectIndex() {
            AppConfig.getInstance().putInt("KEY_BAN_ADULT_SELECT_INDEX", 1)
        }

        fun markShowTag() {
            AppConfig.getInstance().putInt("KEY_BAN_ADULT_SHOW_TAG", 1)
        }

        /**
         * Stored as 1 by markShowTag and 0 by clearShowTag. It reads 0 when the key was never
         * written.
         */
        fun getShowTag(): Int = AppConfig.getInstance().getInt("KEY_BAN_ADULT_SHOW_TAG", 0)

        fun clearShowTag() {
            AppConfig.getInstance().putInt("KEY_BAN_ADULT_SHOW_TAG", 0)
        }

        /**
         * True when the feature switch is on and either no index is stored or the stored index is
         * 2 or 3. Example: a stored 1 gives false, and a stored 3 gives true.
         */
        fun shouldShowAdultBan(): Boolean =
            FeatureSwitch.isBanAdultEnabled() && (!AppConfig.getInstance().has("KEY_BAN_ADULT_SELECT_INDEX") || AppConfig.getInstance().getInt(
                "KEY_BAN_ADULT_SELECT_INDEX"
            ) > 1)

        /**
         * Short-circuit order matters here. Once the stored boolean is true, this returns true
         * without consulting the switch. While it is false, the switch is read and its result
         * stored, so a single true from the switch keeps this true from then on.
         */
        fun isAdultBanTagEnabled(): Boolean =
            AppConfig.getInstance().getBoolean("KEY_SETTING_BAN_ADULT_SHOW_TAG") || FeatureSwitch.isBanAdultEnabled().also {
                AppConfig.getInstance().putBoolean("KEY_SETTING_BAN_ADULT_SHOW_TAG", it)
            }
    }
}
