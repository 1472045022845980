package com.cyviren.compass.cloudimage.helper

import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.monitor.performance.DevicePerformanceChecker

/**
 * Computed once on first read: 3000 ms on low-performance devices, otherwise 2000 ms.
 */
private val CLOUD_IMAGE_PRELOAD_DELAY_TIME_MILLIS by lazy {
    if (DevicePerformanceChecker.isLowPerformanceDevice(BaseShellApplication.getContext())) {
        3000L
    } else {
        2000L
    }
}
