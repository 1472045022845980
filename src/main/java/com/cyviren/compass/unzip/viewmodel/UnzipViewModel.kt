/*
 * Checks size before VIP status: 12884901888 bytes (12 × 1024³) or more gives 1025 even for VIP
 * users; smaller files give 1026 for non-VIP users, else 512.
 */
package com.cyviren.compass.unzip.viewmodel

import android.app.Application
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager

class UnzipViewModel(application: Application) : BaseViewModel(application) {

    /**
     * 校验文件是否符合解压条件
     *
     * @param size 文件大小
     * @return 1025 - 不小于12G，1026 - 非VIP，512 - 正常
     */
    fun checkFileSizeLimit(size: Long): Int {
        return when {
            size >= 12884901888L -> 1025
            !VipInfoManager.isVip() ->
                1026
            else -> 512
        }
    }
}
