/*
 * Opens the no-space business guide and picks the scene code by VIP status: by default 10016 for
 * VIP users and 10012 for others. The guide starts only when VipInfoManager.isVipDisabled()
 * returns true; otherwise showVipGuide returns false and nothing opens.
 */
package com.cyviren.compass.vip.scene2

import android.content.Context
import android.os.ResultReceiver
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.strategy.i.INoSpaceSceneStrategy
import com.cyviren.compass.vip.ui.BusinessGuideActivity

class NoSpaceGuideStrategy(
    private val normalSceneCode : Int = 10012,
    private val vipSceneCode : Int = 10016) : INoSpaceSceneStrategy {

    override fun showVipGuide(context: Context, productResultreceiver: ResultReceiver?): Boolean {
        if (!VipInfoManager.isVipDisabled()) {
            return false
        }
        if (VipInfoManager.isVip()) {
            BusinessGuideActivity.startSceneGuide(context, from = vipSceneCode, listener = productResultreceiver)
        } else {
            BusinessGuideActivity.startSceneGuide(context, from = normalSceneCode, listener = productResultreceiver)
        }
        return true
    }

    /** Shows the no-space guide as [showVipGuide] does. */
    fun showGuide(context: Context, listener: ResultReceiver? = null): Boolean = showVipGuide(context, listener)

    /**
     * Works the same as showGuide, but the listener must be passed explicitly.
     */
    fun show(context: Context, listener: ResultReceiver?): Boolean = showVipGuide(context, listener)
}
