package com.cyviren.compass.cloudimage.bus

import androidx.lifecycle.LiveData

/**
 * CloudImage业务方向Business提供功能接口
 */
interface ICloudImageBus {

    /**
     * 获取云图数量LiveData
     */
    fun getCountLiveData(): LiveData<Int>
}
