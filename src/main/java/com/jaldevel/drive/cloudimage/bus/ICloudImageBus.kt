/*
 * Exposes an integer count as LiveData so observers receive its updates.
 */
package com.jaldevel.drive.cloudimage.bus

import androidx.lifecycle.LiveData

interface ICloudImageBus {
    val countLiveData: LiveData<Int>
}
