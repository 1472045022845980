/*
 * Resets playback by clearing state on two activity-scoped models, PlayerViewModel and
 * SecondaryPlayerViewModel; with no attached activity, neither is touched.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.jaldevel.drive.embedded.player.viewmodel.SecondaryPlayerViewModel
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class ShowFeedViewResetAction(
    private val fragment: DetailContentFragment
) : Function0<Unit> {

    override fun invoke() {
        fragment.activity?.let { activity ->
            val playerViewModel = ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
            playerViewModel.clearState()
        }
        // Both models come from the activity's store, so clearing them affects every fragment
        // sharing that activity.
        fragment.activity?.let { activity ->
            val playerViewModel = ViewModelProviders.of(activity).get(SecondaryPlayerViewModel::class.java)
            playerViewModel.clearState()
        }
    }
}
