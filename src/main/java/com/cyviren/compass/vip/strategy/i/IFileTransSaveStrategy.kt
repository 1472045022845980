package com.cyviren.compass.vip.strategy.i

import android.content.Context
import android.os.ResultReceiver

/**
 * 文件转存场景策略
 */
interface IFileTransSaveStrategy {

    /**
     * 尝试转存
     */
    fun trySave(type: Int, from: Int, context: Context?, listener: ResultReceiver?): Boolean
}
