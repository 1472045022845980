/*
 * Result view for radar saves whose empty-result callback does nothing, so empty results go
 * unhandled.
 */
package com.cyviren.compass.radar.fragment

import androidx.fragment.app.FragmentActivity

import com.cyviren.compass.util.receiver.ActivityResultReceiver

class RadarResultView(activity: FragmentActivity) : ActivityResultReceiver(activity) {
    override fun onResultEmpty() {
    }
}
