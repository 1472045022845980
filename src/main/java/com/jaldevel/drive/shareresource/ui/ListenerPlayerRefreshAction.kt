/*
 * Passes a Boolean result to the activity-scoped PlayerViewModel's netInstableLiveData, so the
 * player gets the flag the fragment received.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class ListenerPlayerRefreshAction(
    private val fragment: DetailContentFragment
) : Function1<Result<Boolean>?, Unit> {

    override fun invoke(result: Result<Boolean>?) {
        // A null result or null data ends the call, so only a real true or false reaches the
        // player.
        val refresh = result?.data ?: return
        fragment.activity?.let { activity ->
            val playerViewModel = ViewModelProviders.of(activity).get(PlayerViewModel::class.java)
            // If netInstableLiveData is null, nothing is posted.
            playerViewModel.netInstableLiveData?.postValue(refresh)
        }
    }
}
