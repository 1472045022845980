/*
 * Frame-metrics listener, available from API 24, with an extra callback for when monitoring ends.
 */
package com.cyviren.compass.monitor.block;

import android.os.Build;
import android.view.Window;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.N)
interface BaseFrameMetricsListener extends Window.OnFrameMetricsAvailableListener {

    /**
     * 停止监听
     */
    void onStopFrameMetrics();
}
