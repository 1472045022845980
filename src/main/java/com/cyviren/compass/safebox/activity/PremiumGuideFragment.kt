package com.cyviren.compass.safebox.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valnetec.drive.R
import com.cyviren.compass.vip.ui.VipWebActivity

/**
 * Tells a user without Premium that the safe box is full (200 MB) and offers the VIP page, opened
 * from the safe box (from = 10).
 */
class PremiumGuideFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return AlertDialog.Builder(context)
            .setTitle(R.string.safe_box_premium_guide_title)
            .setMessage(R.string.safe_box_premium_guide_content)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.safe_box_premium_guide_upgrade) { _, _ ->
                context.startActivity(VipWebActivity.createIntent(context, FROM_SAFE_BOX))
            }
            .create()
    }

    companion object {
        private const val TAG = "PremiumGuideFragment"
        private const val FROM_SAFE_BOX = 10

        /** Shows the guide once: a guide already showing in [fragmentManager] is left alone. */
        fun show(context: Context, fragmentManager: FragmentManager) {
            if (fragmentManager.findFragmentByTag(TAG) != null || fragmentManager.isStateSaved) {
                return
            }
            PremiumGuideFragment().show(fragmentManager, TAG)
        }
    }
}
