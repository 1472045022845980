/*
 * Declares showVipGuide, taking a context and an optional ResultReceiver that defaults to null.
 */
package com.cyviren.compass.vip.strategy.i

import android.content.Context
import android.os.ResultReceiver

/**
 * 无可用空间场景策略
 */
interface INoSpaceSceneStrategy {

    fun showVipGuide(context: Context, listener: ResultReceiver? = null): Boolean
}
