/*
 * Shows a bottom dialog about an added task, with save, share, view and close actions and an
 * optional ad placed in a container. The public functions first check that the ad is enabled,
 * ready and allowed by its frequency config. They then show the dialog and record the display
 * under the same config key. The web-share variant falls back to an ad-free dialog, so it always
 * returns true. The builder and showing flag live in the companion object, so a later show
 * dismisses a dialog still open from any instance.
 */
package com.cyviren.compass.ads.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.util.DeviceUtil

/**
 * Holds only the task name; all other state is shared through the companion object.
 */
class AddRestTaskAdDialog(
    private val taskName: String
) {
    /**
     * Wires the inflated layout's controls to the callbacks; every lookup uses a safe call, so a
     * layout lacking a view simply skips that wiring.
     */
    private fun bindViews(
        activity: FragmentActivity,
        ad: MonitoredAdPresenter?,
        position: DialogFragmentBuilder.Theme,
        isDirectShare: Boolean,
        onDismiss: () -> Unit,
        onView: (() -> Unit)?,
        onSave: ((DialogFragment) -> Unit)?,
        onShare: ((View, DialogFragment) -> Unit)?,
        rootDialog: DialogFragment,
        rootView: View
    ) {
        rootView.findViewById<TextView>(R.id.go_save_file)?.apply {
            // Without onSave the button keeps its layout visibility, and a click then invokes
            // nothing.
            if (onSave != null) {
                visibility = View.VISIBLE
            }
            setOnClickListener {
                onSave?.invoke(rootDialog)
            }
        }
        val mTaskNameTv = rootView.findViewById<TextView>(androidx.media.R.id.text2)
        mTaskNameTv?.text = taskName
        // An empty name, such as the default "" from the extension functions, hides the label.
        mTaskNameTv?.visibility = if (taskName.isEmpty()) View.GONE else View.VISIBLE

        rootView.findViewById<TextView>(R.id.tv_go_share)?.apply {
            setOnClickListener {
                onShare?.invoke(rootView, rootDialog)
            }
        }
        rootView.findViewById<ImageView>(R.id.closeImg)?.apply {
            setOnClickListener {
                rootDialog.dismiss()
            }
        }
        rootView.findViewById<TextView>(R.id.viewTv)?.apply {
            setOnClickListener {
                // The dialog closes before onView runs, so the callback can open other UI without
                // this dialog on top.
                rootDialog.dismiss()
                onView?.invoke()
            }

            visibility = if (onView != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * The web-share section shows only for direct share, and only non-pad devices get the
     * replacement description text.
     */
    fun setupWebShare(rootView: View, isDirectShare: Boolean, isPad: Boolean) {
        rootView.findViewById<View>(R.id.ll_web_share)?.apply {
            visibility = if (isDirectShare) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        if (!isDirectShare) {
            return
        }

        if (!isPad) {
            rootView.findViewById<TextView>(R.id.tv_share_desc).apply {
                setText(2132280582)
            }
        }
    }


    /**
     * The builder's lambda receives the inflated root view and dialog, then sets up web share,
     * binds the controls and places the ad, in that order.
     */
    fun show(
        activity: FragmentActivity,
        ad: MonitoredAdPresenter?,
        position: DialogFragmentBuilder.Theme,
        isDirectShare: Boolean = false,
        onDismiss: () -> Unit,
        onView: (() -> Unit)? = null,
        onSave: ((DialogFragment) -> Unit)? = null,
        onShare: ((View, DialogFragment) -> Unit)? = null
    ){
        // Because the flag and builder are shared, this dismisses a dialog opened by any earlier
        // call before the new one is built.
        if (isShowing) {
            dialogBuilder?.dismiss2()
        }
        // Captured so the dismiss handler can tag the same root view after the dialog closes.
        var currentRootView: View? = null
        val isPadEnv = DeviceUtil.isPad()
        dialogBuilder = DialogFragmentBuilder(
            R.layout.ads_bottom_add_rest_task_ad_dialog,
            position
        ) { rootView, dialog ->
            currentRootView = rootView
            setupWebShare(rootView, isDirectShare, isPadEnv)
            this.bindViews(
                activity,
                ad,
                position,
                isDirectShare,
                onDismiss,
                onView,
                onSave,
                onShare,
                dialog,
                rootView
            )

            val adContainer = rootView.findViewById<FrameLayout>(R.id.fl_ad)
            // With no ad the container is hidden, and the safe call below does nothing.
            if (ad == null) {
                adContainer.visibility = View.GONE
            }
            ad?.showInLayout(activity, adContainer)
        }.apply {
            // On pads, touching outside does not cancel the dialog.
            setCanceledOnTouchOutside(!isPadEnv)
            setOnDismiss {
                isShowing = false
                // The reference is cleared only if it still points to this builder, so dismissing
                // an older dialog does not drop a newer one stored after it.
                if (dialogBuilder === this@apply) {
                    dialogBuilder = null
                }
                currentRootView?.setTag(5)
                onDismiss()
            }
        }
        dialogBuilder?.show2(activity)
        isShowing = true
    }

    companion object {
        // Shared across instances so that a new dialog replaces one still on screen
        private var isShowing: Boolean = false
        private var dialogBuilder: DialogFragmentBuilder? = null
    }
}

/**
 * Returns the frequency config key for the given ad, or an empty string when it has none.
 */
private fun getAdConfigKey(ad: MonitoredAdPresenter): String {
    // Matches the ad against known AdManager instances; any other ad gets an empty key.
    return when (ad) {
        AdManager.btAddTaskDialogAd -> "bt_task_add_ad_config"
        AdManager.magnetAddTaskDialogAd -> "magnet_task_add_ad_config"
        AdManager.videoDownloaderAddTaskDialogAd -> "video_downloader_task_add_ad_config"
        AdManager.videoSaveSuccessDialogAd -> "video_save_ad_config"
        else -> ""
    }
}

/**
 * Ads without a config key skip the frequency check.
 */
private fun canShowAd(ad: MonitoredAdPresenter): Boolean {
    val key = getAdConfigKey(ad)
    return key.isEmpty() || DeviceUtil.canShowAdByConfig(key)
}

/**
 * Returns true only when the dialog was shown; a disabled or unready ad, or one blocked by its
 * config, gives false with no dialog.
 */
fun FragmentActivity.showAddRestAdDialog(
    taskName: String = "",
    ad: MonitoredAdPresenter,
    onDismiss: () -> Unit = {},
    onView: (() -> Unit)? = null
): Boolean {
    if (ad.isEnabled() && ad.isAdReady()) {
        if (!canShowAd(ad)) {
            return false
        }
        AddRestTaskAdDialog(taskName).show(
            this,
            ad,
            DialogFragmentBuilder.Theme.BOTTOM,
            false,
            {
                // On dismiss the ad's showWithIvt(true) runs before the caller's onDismiss.
                ad.showWithIvt(true)
                onDismiss()
            },
            onView
        )
        // Recorded under the same key that canShowAd checked.
        DeviceUtil.recordAdShown(getAdConfigKey(ad))
        return true
    }
    return false
}

/**
 * Every path shows a dialog and returns true: without a usable or allowed ad, the ad-free version
 * is shown instead.
 */
fun FragmentActivity.showAddRestAdWebShareDialog(
    taskName: String = "",
    ad: MonitoredAdPresenter?,
    onDismiss: () -> Unit = {},
    onView: (() -> Unit)? = null,
    onSave: ((DialogFragment) -> Unit)? = null,
    share: (View, DialogFragment) -> Unit
): Boolean {
    if (ad != null && ad.isEnabled() && ad.isAdReady()) {
        if (!canShowAd(ad)) {
            return showAddRestNoAdDialog(taskName, onDismiss, onView, onSave, share)
        }
        AddRestTaskAdDialog(taskName).show(
            this,
            ad,
            DialogFragmentBuilder.Theme.BOTTOM,
            true,
            {
                ad.showWithIvt(true)
                onDismiss()
            },
            onView,
            onSave,
            share
        )
        DeviceUtil.recordAdShown(getAdConfigKey(ad))
        return true
    }
    return showAddRestNoAdDialog(taskName, onDismiss, onView, onSave, share)
}

fun FragmentActivity.showAddRestNoAdDialog(
    taskName: String,
    onDismiss: () -> Unit,
    onView: (() -> Unit)?,
    onSave: ((DialogFragment) -> Unit)?,
    share: (View, DialogFragment) -> Unit
): Boolean {
    // Passes a null ad so the ad container is hidden, and turns on direct share so the web-share
    // section is visible.
    AddRestTaskAdDialog(taskName).show(
        this,
        null,
        DialogFragmentBuilder.Theme.BOTTOM,
        true,
        {
            onDismiss()
        },
        onView,
        onSave,
        share
    )
    return true
}
