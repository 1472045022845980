/*
 * Counts down the latch once the owner's notifyResult emits this exact channel id, then detaches
 * itself so later emissions cannot count again.
 */
package com.cyviren.compass.shareresource.domain.usecase

import androidx.lifecycle.Observer
import java.util.concurrent.CountDownLatch

class ChannelIdObserver(
    private val channelId: String,
    private val countDownLatch: CountDownLatch,
    private val owner: GetUserProfileRichResourcesRemoteUseCase,
) : Observer<String> {
    override fun onChanged(value: String?) {
        if (value == channelId) {
            countDownLatch.countDown()
            owner.notifyResult.removeObserver(this)
        }
    }
}
