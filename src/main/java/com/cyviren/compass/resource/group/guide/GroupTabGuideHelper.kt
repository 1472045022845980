/*
 * Decides whether the group tab's guide bubble may appear and shows it. Feature switches, a device
 * restriction and a persisted "is_group_tab_guide_show" flag gate the check. Showing the bubble
 * sets that flag, so later checks return false unless the in-memory flag is true. The two
 * short-named functions are aliases of the check and show functions.
 */
package com.cyviren.compass.resource.group.guide

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.resource.group.ResourceGroupConfig
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.DeviceUtil

/**
 * 分组tab引导气泡管理
 */
object GroupTabGuideHelper {

    /**
     * When true, this lets the check pass even after the persisted flag is set. showTabGuide
     * clears it.
     */
    private var tabGuideShown: Boolean = false

    fun shouldShowTabGuide(): Boolean {
        // Any failed feature gate returns false before the stored flag is read.
        if (!ResourceGroupConfig.mainEnabled || !ResourceGroupConfig.isGuideSwitch() || DeviceUtil.isRestricted) return false
        // If the stored flag is false or missing, the result is true. Once showTabGuide stores
        // true, the result equals tabGuideShown.
        return !ConfigManager3.getInstance().getBoolean("is_group_tab_guide_show", false) || tabGuideShown
    }

    /** [shouldShowTabGuide] under the name the main screen's dialog queue calls. */
    fun needShowGuide(): Boolean = shouldShowTabGuide()

    /** [showTabGuide] under the name the main screen's dialog queue calls. */
    fun showGuide(activity: FragmentActivity, arrowOffset: Int, onGroupClickListener: View.OnClickListener?, onDismiss: (() -> Unit)?) =
        showTabGuide(activity, arrowOffset, onGroupClickListener, onDismiss)

    /**
     * 分组tab引导气泡展示
     */
    fun showTabGuide(activity: FragmentActivity, arrowOffset: Int, onGroupClickListener: View.OnClickListener?, onDismiss: (() -> Unit)?) {
        val builder = DialogFragmentBuilder(
            R.layout.dialog_group_guide,
            theme = DialogFragmentBuilder.Theme.CENTER,
            viewCreateCallback = { view, dlg ->
                val closeIcon = view.findViewById<View>(R.id.iv_close)
                val groupIcon = view.findViewById<View>(R.id.iv_group)
                val browseText = view.findViewById<View>(R.id.tv_browse)
                (groupIcon.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
                    if (arrowOffset == 0) {
                        // An offset of 0 places the icon with a 0.67 horizontal bias. Otherwise
                        // the offset becomes its start margin in pixels.
                        params.horizontalBias = 0.67f
                    } else {
                        params.marginStart = arrowOffset
                    }
                    // Reassigning the params applies the changed bias or margin.
                    groupIcon.layoutParams = params
                }

                closeIcon.setOnClickListener {
                    // Close only dismisses the bubble and reports the event. It never calls
                    // onGroupClickListener.
                    dlg.dismiss()
                    StatisticsReporter.reportClick("resource_group_tab_guide_close")
                }
                groupIcon.setOnClickListener {
                    // The icon and the browse text act alike: they dismiss, forward the click and
                    // report the same event.
                    dlg.dismiss()
                    onGroupClickListener?.onClick(it)
                    StatisticsReporter.reportClick("resource_group_tab_guide_view_now")
                }
                browseText.setOnClickListener {
                    dlg.dismiss()
                    onGroupClickListener?.onClick(it)
                    StatisticsReporter.reportClick("resource_group_tab_guide_view_now")
                }
            }
        )

        // Touches outside do not cancel the bubble. onDismiss runs however the bubble was closed.
        builder
            .setCanceledOnTouchOutside(false)
            .setOnDismiss {
                onDismiss?.invoke()
            }
            .show2(activity)
        // The flag is stored as soon as show2 is called, not on dismissal. The bubble therefore
        // counts as seen even if no button is tapped.
        ConfigManager3.getInstance().putBoolean("is_group_tab_guide_show", true)
        tabGuideShown = false
        StatisticsReporter.reportShow("resource_group_tab_guide_show")
    }

}
