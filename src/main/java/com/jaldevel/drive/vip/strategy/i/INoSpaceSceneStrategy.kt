package com.jaldevel.drive.vip.strategy.i

import android.content.Context
import android.os.ResultReceiver

/**
 * 文件显示项目无空间
 */
interface INoSpaceSceneStrategy {

    /**
     * 是否需要显示空间引导
     * 当检查发现需要引导拦截，则弹出引导浮层
     *
     * @return [true] 显示引导 [false] 不显示
     */
    fun showVipGuide(
        context: Context,
        listener: ResultReceiver? = null
    ): Boolean

}
