/*
 * Puts the given activity into picture-in-picture with rewind, play/pause and fast-forward
 * actions, and turns taps on them into PipActionCallback calls. Each action is a broadcast
 * PendingIntent for media_control whose control_type extra is 3, the toggle's type, or 4.
 * setReceiverEnabled registers a receiver that maps that type to the callback. The toggle's
 * direction is read from actionType, which buildActionParams sets, so the params must be rebuilt
 * whenever play state changes. With no activity, or below Android O, nothing is entered or built.
 */
package com.cyviren.compass.embedded.player.ui.video.pip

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
import com.valnetec.drive.R
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.preview.video.helper.PictureInPictureHelper

/**
 * 画中画控制器
 * 点击事件发送广播，接收广播回调给player
 */
class PipController(private val activity: Activity? = null) {

    /**
     * Receives the player commands decoded from PiP action broadcasts.
     */
    interface PipActionCallback {
        fun playPause()
        fun playResume()
        fun seekForward(isForward: Boolean)
    }

    /**
     * Created on demand by setReceiverEnabled and cleared again when listening is turned off, so a
     * later enable builds a new receiver bound to that call's callback.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Reused across builds, so each build replaces the previous action list.
     */
    private var paramsBuilder: PictureInPictureParams.Builder? = null

    // 1：播放，2：暂停
    private var actionType: Int = 1
    /**
     * Guards unregisterReceiver so that repeated disables call it only once; any exception from
     * unregistering is absorbed by runCatching.
     */
    private var receiverRegistered = true

    /**
     * Returns false with no side effects when PiP is unavailable; otherwise it builds params that
     * match the current play state before asking the activity to enter PiP.
     */
    fun enterPip(isPlaying: Boolean): Boolean {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }
        val params = buildPlayPauseParams(isPlaying) ?: return false
        activity.enterPictureInPictureMode(params)
        return true
    }

    private fun buildPlayPauseParams(isPlaying: Boolean): PictureInPictureParams? {
        // While playing, the toggle shows a pause icon and carries type 2, so a tap pauses. While
        // paused it shows play with type 1, so a tap resumes. The request code equals the type,
        // which keeps each toggle PendingIntent apart from the rewind (3) and forward (4) ones.
        return if (isPlaying) {
            buildActionParams(R.drawable.video_pip_pause, "", 2, 2)
        } else {
            buildActionParams(R.drawable.video_pip_play, "", 1, 1)
        }
    }

    fun setReceiverEnabled(receiverListening: Boolean, callback: PipActionCallback) {
        if (activity == null) {
            return
        }

        // 初始化 receiver（幂等）
        if (receiver == null) {
            // Built only once per enable cycle, so it keeps the callback passed to the call that
            // created it.
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    runCatching {
                        val action = intent.action
                        if ("media_control" == action) {
                            // A missing extra gives 0, which matches no branch and is ignored.
                            val controlType = intent.getIntExtra("control_type", 0)
                            when (controlType) {
                                // 播放、暂停
                                1, 2 -> {
                                    // Types 1 and 2 are handled alike. The direction comes from
                                    // the actionType stored by the latest buildActionParams call,
                                    // not from the broadcast extra.
                                    if (actionType == 1) {
                                        callback.playResume()
                                    } else if (actionType == 2) {
                                        callback.playPause()
                                    }
                                }
                                // 快退
                                3 -> {
                                    callback.seekForward(false)
                                }
                                // 快进
                                4 -> {
                                    callback.seekForward(true)
                                }
                            }
                        }
                    }.onFailure {
                        // Failures from the callbacks are reported here instead of escaping
                        // onReceive.
                        GaeaExceptionCatcher.handler(it)
                    }
                }
            }
        }

        if (receiverListening) {
            activity.registerReceiver(receiver, IntentFilter("media_control"))
            receiverRegistered = true
        } else {
            if (receiverRegistered) {
                runCatching { activity?.unregisterReceiver(receiver) }
                receiverRegistered = false
            }
            // Dropping the reference makes the next enable create a fresh receiver that captures
            // the new callback.
            receiver = null
        }
    }

    /**
     * 进入画中画
     * @param isPlaying 当前播放状态
     * @return 是否成功触发进入画中画
     */
    fun enterPictureInPicture(isPlaying: Boolean): Boolean {
        // Without PiP permission a dialog is shown and false is returned. Nothing here retries
        // entry after the dialog.
        if (PictureInPictureHelper.isPipPermissionGranted()) {
            return enterPip(isPlaying)
        } else {
            PictureInPictureHelper.showPipPermissionDialog(activity)
            return false
        }
    }

    fun buildActionParams(
        iconRes: Int,
        title: String,
        controlType: Int,
        requestCode: Int
    ): PictureInPictureParams? {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        if (paramsBuilder == null) {
            paramsBuilder = PictureInPictureParams.Builder()
        }
        // Stored before the actions are built, so the receiver's toggle follows the icon now
        // shown.
        actionType = controlType

        val remoteActionList = ArrayList<RemoteAction>()

        // 快退
        remoteActionList.add(
            RemoteAction(
                Icon.createWithResource(activity, R.drawable.video_pip_rewind_quarter),
                "",
                "",
                PendingIntent.getBroadcast(
                    activity,
                    3,
                    Intent("media_control")
                        .putExtra("control_type", 3),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        )

        // 播放、暂停
        remoteActionList.add(
            RemoteAction(
                Icon.createWithResource(activity, iconRes),
                title,
                "",
                PendingIntent.getBroadcast(
                    activity,
                    requestCode,
                    Intent("media_control")
                        .putExtra("control_type", controlType),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        )

        // 快进
        remoteActionList.add(
            RemoteAction(
                Icon.createWithResource(activity, R.drawable.video_pip_fast_quarter),
                "",
                "",
                PendingIntent.getBroadcast(
                    activity,
                    4,
                    Intent("media_control")
                        .putExtra("control_type", 4),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        )

        paramsBuilder?.setActions(remoteActionList)

        val params = paramsBuilder?.build()
        // Pushing the params to the activity updates the action icons in place while it is already
        // in PiP. This is skipped for finishing or destroyed activities, and any exception is
        // swallowed.
        if (params != null && activity != null && !activity.isFinishing && !activity.isDestroyed) {
            runCatching { activity?.setPictureInPictureParams(params) }
        }
        // Returned even when they were not applied, so enterPip can still pass them to
        // enterPictureInPictureMode.
        return params

    }

}
