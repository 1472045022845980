/*
 * Builds picture-in-picture parameters with three remote actions (rewind, a play-or-pause action
 * in the middle, and forward), and routes taps on those actions back to a PipActionCallback
 * through a broadcast receiver. enterPictureInPicture goes through createPipParams and
 * updatePictureInPictureParams, which builds the params, applies them to a live activity and
 * returns them. Each action's PendingIntent broadcasts MEDIA_CONTROL_ACTION with a control_type
 * extra, and the receiver from toggleActionReceiver reads that extra. The receiver must be enabled
 * before taps can reach the callback, and mControlType, written during the params update, decides
 * what the middle action does.
 */
package com.jaldevel.drive.embedded.player.ui.video.pip

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Icon
import android.os.Build
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.ui.preview.video.helper.PreviewVideoHelper

/**
 * With a null activity, enterPipWithParams, updatePictureInPictureParams and toggleActionReceiver
 * all return early.
 */
class PipController(
    private val mActivity: Activity? = null,
) {

    /**
     * The values 1 to 4 are distinct, so one control_type extra names the action; they also serve
     * as request codes, which keeps the three broadcast PendingIntents (same action, different
     * extras) from being treated as one.
     */
    companion object {
        private const val CONTROL_TYPE_PLAY = 1
        private const val CONTROL_TYPE_PAUSE = 2
        private const val REQUEST_REWIND = 3
        private const val REQUEST_FORWARD = 4
        private const val MEDIA_CONTROL_ACTION = "media_control"
    }

    /**
     * Created on the first update and reused afterwards, with its action list replaced each time.
     */
    private var pipBuilder: PictureInPictureParams.Builder? = null

    /**
     * The type given to the middle action at the last update; the receiver reads it when play or
     * pause is tapped.
     */
    private var mControlType: Int = CONTROL_TYPE_PLAY
    private var receiverRegistered = true
    private var mediaControlReceiver: BroadcastReceiver? = null

    interface PipActionCallback {
        fun playResume()
        fun playPause()
        fun seekForward(isForward: Boolean)
    }

    /**
     * Returns true only when params were built and enterPictureInPictureMode was called; otherwise
     * the helper's requestPip is asked instead and the result is false.
     */
    fun enterPictureInPicture(isPlaying: Boolean): Boolean {
        return if (PreviewVideoHelper.canEnterPip()) {
            enterPipWithParams(isPlaying)
        } else {
            PreviewVideoHelper.requestPip(mActivity)
            false
        }
    }

    private fun enterPipWithParams(isPlaying: Boolean): Boolean {
        if (mActivity == null) return false
        // PictureInPictureParams and enterPictureInPictureMode(params) need API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
        val pipModeParams = createPipParams(isPlaying) ?: return false
        mActivity.enterPictureInPictureMode(pipModeParams)
        return true
    }

    /**
     * `type` is both stored in mControlType and sent as the middle action's extra, and `request`
     * is its request code; the params are returned even when the activity is finishing and they
     * are not applied.
     */
    fun updatePictureInPictureParams(
        iconResId: Int, name: String, type: Int, request: Int,
    ): PictureInPictureParams? {
        if (mActivity == null) return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (pipBuilder == null) {
                pipBuilder = PictureInPictureParams.Builder()
            }
            mControlType = type
            val actions = ArrayList<RemoteAction>()

            actions.add(
                RemoteAction(
                    Icon.createWithResource(mActivity, 2131560818),
                    "", "",
                    PendingIntent.getBroadcast(
                        mActivity, REQUEST_REWIND,
                        Intent(MEDIA_CONTROL_ACTION)
                            .putExtra("control_type", REQUEST_REWIND),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            )

            actions.add(
                RemoteAction(
                    Icon.createWithResource(mActivity, iconResId), name, "",
                    PendingIntent.getBroadcast(
                        mActivity, request,
                        Intent(MEDIA_CONTROL_ACTION)
                            .putExtra("control_type", type),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            )

            actions.add(
                RemoteAction(
                    Icon.createWithResource(mActivity, 2131560814),
                    "", "",
                    PendingIntent.getBroadcast(
                        mActivity, REQUEST_FORWARD,
                        Intent(MEDIA_CONTROL_ACTION)
                            .putExtra("control_type", REQUEST_FORWARD),
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            )

            pipBuilder?.setActions(actions)
            val build = pipBuilder?.build()
            build?.run {
                // Params are only pushed to a live activity, and runCatching drops any exception
                // from that call so the caller still gets the params.
                if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                    runCatching {
                        mActivity.setPictureInPictureParams(this)
                    }
                }
                return this
            }
        }
        return null
    }

    fun toggleActionReceiver(
        enableOrDisable: Boolean,
        callback: PipActionCallback,
    ) {
        val activity = mActivity ?: return
        if (mediaControlReceiver == null) {
            // The receiver keeps the callback from the call that created it; a later enable with
            // another callback has no effect until a disable clears the receiver.
            mediaControlReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    try {
                        if (MEDIA_CONTROL_ACTION != intent.action) return
                        // A missing extra reads as 0 and matches no branch. For play or pause the
                        // extra's value is not used; mControlType chooses: if params were built
                        // while playing, the type is PAUSE and a tap calls playPause.
                        when (intent.getIntExtra("control_type", 0)) {
                            CONTROL_TYPE_PLAY, CONTROL_TYPE_PAUSE -> when (mControlType) {
                                CONTROL_TYPE_PLAY -> callback.playResume()
                                CONTROL_TYPE_PAUSE -> callback.playPause()
                            }

                            REQUEST_REWIND -> callback.seekForward(false)
                            REQUEST_FORWARD -> callback.seekForward(true)
                        }
                    } catch (e: Throwable) {
                        // Any throwable from the callback is passed to the crash handler instead
                        // of leaving onReceive.
                        GaeaExceptionCatcher.handler(e)
                    }
                }
            }
        }
        if (enableOrDisable) {
            activity.registerReceiver(mediaControlReceiver, IntentFilter(MEDIA_CONTROL_ACTION))
            receiverRegistered = true
        } else {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which runCatching absorbs; the flag stops a second disable from trying again.
            if (receiverRegistered) {
                runCatching {
                    activity.unregisterReceiver(mediaControlReceiver)
                }
                receiverRegistered = false
            }
            // Cleared so the next enable builds a fresh receiver bound to that call's callback.
            mediaControlReceiver = null
        }
    }

    /**
     * Playing selects the PAUSE type and request code 2; otherwise PLAY with request code 1, each
     * with its own icon.
     */
    private fun createPipParams(isPlaying: Boolean): PictureInPictureParams? {
        return if (isPlaying) {
            updatePictureInPictureParams(2131560816, "", CONTROL_TYPE_PAUSE, CONTROL_TYPE_PAUSE)
        } else {
            updatePictureInPictureParams(2131560817, "", CONTROL_TYPE_PLAY, CONTROL_TYPE_PLAY)
        }
    }
}
