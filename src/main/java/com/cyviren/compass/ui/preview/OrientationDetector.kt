/*
 * Turns device tilt readings into screen orientation requests for an activity. Each sensor reading
 * is bucketed into 0, 90 or 270 degrees. A new bucket is applied through change, and the listener
 * is told, only when rotation is allowed, not locked, enabled in system settings, and not already
 * requested. setLock pins the current display orientation, and switchOrientation flips portrait
 * and landscape on demand. Callbacks arrive only while the inherited OrientationEventListener is
 * enabled.
 */
package com.cyviren.compass.ui.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener
import android.view.Surface
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("OrientationDetector")
class OrientationDetector(
    val context: Context,
    val activity: Activity
) : OrientationEventListener(context) {

    /**
     * Told of each orientation that onOrientationChanged actually applies; when null, nobody is
     * notified.
     */
    private var changeOrientationListener: ChangeOrientationListener? = null

    /**
     * Set by setLock; while true, readings still update currentOrientation but are never applied.
     */
    private var isLock = false

    /**
     * Last bucketed reading: 0, 90, 270 or ORIENTATION_UNKNOWN; angles between buckets leave it
     * unchanged.
     */
    private var currentOrientation = OrientationEventListener.ORIENTATION_UNKNOWN

    // 是否允许屏幕旋转
    private var allow = true

    /**
     * Reads the system auto-rotate setting; a missing setting counts as off.
     */
    private fun accelerometerRotation(): Boolean {
        try {
            val position = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
            return position == 1
        } catch (_: Settings.SettingNotFoundException) {
        }
        return false
    }

    private fun getDisplayRotation(): Int {
        val rotation = activity.windowManager.defaultDisplay.rotation
        var orientation = 0
        when (rotation) {
            Surface.ROTATION_0 -> orientation = 0
            Surface.ROTATION_90 -> orientation = 90
            Surface.ROTATION_180 -> orientation = 180
            Surface.ROTATION_270 -> orientation = 270
        }
        return orientation
    }

    /**
     * Returns false when the activity already requests what change would set for this bucket, so
     * no request or listener call repeats; as in change, 90 pairs with reverse landscape and 270
     * with landscape.
     */
    private fun isRealChange(orientation: Int): Boolean {
        if (orientation == 0 && isPortraitOrientation(activity.requestedOrientation)) {
            d("已经是竖屏")
            return false
        } else if (orientation == 90 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            d("已经是右侧横屏")
            return false
        } else if (orientation == 270 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            d("已经是左侧横屏")
            return false
        }
        return true
    }

    /**
     * 锁定时根据当前显示方向固定屏幕方向
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun setNoSensor(needShowLandscape: Boolean) {
        // Display rotation 90 is pinned as landscape and 270 as reverse landscape; any other
        // rotation, 180 included, becomes landscape or portrait as needShowLandscape says.
        when {
            getDisplayRotation() == 90 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            getDisplayRotation() == 270 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }

            else -> {
                if (needShowLandscape) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    /**
     * 加速传感器下 屏幕方向跟随手机方向变化
     */
    private fun setSensor() {
        if (accelerometerRotation()) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * 切换 屏幕方向
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun change(orientation: Int) {
        when (orientation) {
            0 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            90 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }

            270 -> {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }


    /**
     * 允不允许屏幕旋转切换屏幕方向
     *
     * @param allow true，可以切换，false 不适合横竖切换
     */
    fun isAllowSwitch(allow: Boolean) {
        this.allow = allow
    }

    override fun onOrientationChanged(orientation: Int) {
        val lastOrientation = currentOrientation
        if (orientation == ORIENTATION_UNKNOWN) {
            currentOrientation = orientation
            return
        }
        when {
            // Readings in the gaps, such as 45 or 180, match no branch and keep the previous
            // bucket, so small swings near a boundary cause no flip: 95 sets 90, and a later 60
            // keeps 90.
            orientation > 350 || orientation < 10 -> {
                // 竖立
                currentOrientation = 0
            }

            81 <= orientation && orientation < 100 -> {
                // 右侧横屏
                currentOrientation = 90
            }

            261 <= orientation && orientation < 280 -> {
                // 左侧
                currentOrientation = 270
            }
        }
        // The bucket is already stored above, so once allow or the lock is released, only a
        // further bucket change triggers a switch.
        if (!allow) {
            return
        }

        if (isLock) {
            // 锁定状态下不允许旋转
            return
        }

        // 跟随系统屏幕旋转开关
        if (!accelerometerRotation()) {
            d("手机未开启屏幕旋转功能")
            return
        }
        d("onOrientationChanged orientation = $orientation")

        // Comparing with the bucket from before this reading fires once per change: a run of 95s
        // applies 90 only on the first.
        if (lastOrientation != currentOrientation && isRealChange(currentOrientation)) {
            change(currentOrientation)
            changeOrientationListener?.changeOrientation(currentOrientation)
        }
    }

    fun setChangeOrientationListener(listener: ChangeOrientationListener) {
        this.changeOrientationListener = listener
    }

    /**
     * Locking pins the display orientation through setNoSensor; unlocking only clears the flag,
     * keeping the pinned request until the next bucket change.
     */
    fun setLock(isLock: Boolean, needShowLandscape: Boolean = true) {
        this.isLock = isLock
        if (isLock) {
            setNoSensor(needShowLandscape)
        }
    }

    /**
     * 切换屏幕方向
     */
    @SuppressLint("SourceLockedOrientationActivity")
    
    fun switchOrientation() {
        // Decides from the requested orientation, not the display, so an unspecified request
        // counts as portrait and goes to landscape; the sensor variants let either side of the
        // chosen mode follow the device.
        if (isLandscape(activity)) {
            activity.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

}
