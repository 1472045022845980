/*
 * Switches the detail layout into feed mode. The player container's first child gets wrap-content
 * height, the placeholder layout is hidden, and the feed container's bottom-to-bottom constraint
 * is cleared.
 */
package com.jaldevel.drive.shareresource.ui

import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.R
import com.cyviren.compass.shareresource.ui.view.ShareResourceFeedView
import com.torsavio.united.widget.ViewVisibilityUtils
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class ShowFeedViewLayoutAction(
    private val fragment: DetailContentFragment
) : Function0<Unit> {

    /**
     * Each fragment.view!! throws if the fragment has no view, so this must run only while its
     * view exists.
     */
    override fun invoke() {
        // 首个子 View 的高度改为自适应
        fragment.view!!.findViewById<ShareResourceFeedView>(R.id.playerContainer)
            ?.getChildAt(0)
            ?.run {
                layoutParams = fragment.view!!.findViewById<ShareResourceFeedView>(R.id.playerContainer)
                    .getChildAt(0)?.layoutParams?.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
            }
        fragment.view!!.findViewById<LinearLayout>(R.id.placeHolderLayout)?.run {
            ViewVisibilityUtils.hide(this)
        }
        fragment.view!!.findViewById<LinearLayout>(R.id.feedContainer)?.run {
            // Because of the safe cast, the constraint is cleared only for ConstraintLayout
            // params; other params are reassigned unchanged.
            layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
                (this as? ConstraintLayout.LayoutParams)?.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }
}
