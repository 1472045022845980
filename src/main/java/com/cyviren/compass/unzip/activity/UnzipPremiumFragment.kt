/*
 * Shows a bottom sheet offering premium access for unzipping, and makes sure the hosting activity
 * is finished however the sheet goes away. The premium button opens the VIP web page and finishes
 * the activity. The close icon only finishes it. Any other dismissal is caught in onDismiss
 * through the callFinished flag. The companion show decides between this sheet and the business
 * guide from the current VIP info LiveData value.
 */
package com.cyviren.compass.unzip.activity

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.valnetec.drive.R
import com.jaldevel.drive.statistics.StatisticsLogger
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.ui.BusinessGuideActivity
import com.cyviren.compass.vip.ui.VipWebActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class UnzipPremiumFragment : BottomSheetDialogFragment() {
    /**
     * Set by both buttons so that onDismiss leaves finishing the activity to them; a dismissal
     * without either button leaves it false, so onDismiss finishes the activity.
     */
    private var callFinished = false

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_unzip_premium, container, false)
    }

    public override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.getWindow()
            if (window != null) {
                val sheet = window.findViewById<View>(R.id.design_bottom_sheet)
                // Runs in onStart because the dialog window exists by then; clearing the sheet
                // container background leaves only the inflated layout's own drawing visible.
                sheet.setBackground(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.premium_button).setOnClickListener {
            dismissAllowingStateLoss()
            val activity = getActivity()
            if (activity != null) {
                // Opens the VIP page with the value 13 before finishing the activity; with no
                // attached activity only the dismissal happens and nothing is logged.
                startActivity(VipWebActivity.buildIntent(activity, 13))
                StatisticsLogger.logEvent("user_click_open_premium_for_unzip")
                callFinished = true
                activity.finish()
            }
        }
        requireView().findViewById<ImageView>(R.id.close_view).setOnClickListener {
            dismissAllowingStateLoss()
            val activity = getActivity()
            // Unlike the premium path, callFinished is set even when there is no activity to
            // finish.
            activity?.finish()
            callFinished = true
        }

        // Logged on every view creation, so a recreated sheet counts again.
        StatisticsLogger.logEvent("show_premium_guide_dialog_count_for_unzip")
    }

    public override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Covers dismissals that come from neither button, for example back or a swipe-down.
        if (!callFinished) {
            val activity = getActivity()
            activity?.finish()
        }
    }

    companion object {
        // Without VIP info the premium sheet is shown, otherwise the business guide is opened
        fun show(activity: Activity, fragmentManager: FragmentManager) {
            // Without VIP info of the user the premium sheet is shown.
            if (VipInfoManager.vipInfoLiveData.value == null) {
                val fragment = UnzipPremiumFragment()
                fragment.show(fragmentManager, "UnzipPremiumFragment")
            } else {
                // Starts the guide with the from value 10020 and finishes the caller at once, so
                // no sheet is shown in this branch.
                BusinessGuideActivity.startSceneGuide(
                    context = activity,
                    from = 10020
                )
                activity.finish()
            }
        }
    }
}
