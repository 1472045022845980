/*
 * Turns raw sensor angles into screen orientation requests for the wrapped activity.
 * onOrientationChanged snaps each reading to 0, 90 or 270 degrees. It then calls change and
 * informs the ChangeOrientationListener, but only if switching is allowed, the orientation is not
 * locked and the system auto-rotate setting is on. setLock pins the activity to the side currently
 * displayed, and switchOrientation flips between portrait and landscape on demand. Readings arrive
 * only after the OrientationEventListener base has been enabled.
 */
package com.jaldevel.drive.ui.preview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.provider.Settings.SettingNotFoundException
import android.view.OrientationEventListener
import android.view.Surface
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("OrientationDetector")
class OrientationDetector(
    val context: Context, val activity: Activity
) : OrientationEventListener(context) {

    /**
     * 当前是否被锁屏
     */
    private var isLock = false

    /**
     * 当前方向
     */
    private var currentOrientation = -1

    /**
     * 是否允许切换
     */
    private var allow = true

    private var changeOrientationListener: ChangeOrientationListener? = null

    /**
     * 设置是否锁定方向
     *
     * @param lock              是否锁屏
     * @param needShowLandscape 锁屏后是否需要以横屏展示
     */
    fun setLock(lock: Boolean, needShowLandscape: Boolean = true) {
        // Unlocking only clears the flag; requestedOrientation keeps the locked value until a
        // later sensor reading passes every check in onOrientationChanged.
        isLock = lock
        if (lock) {
            setNoSensor(needShowLandscape)
        }
    }

    /**
     * 设置是否允许切换
     */
    fun isAllowSwitch(allow: Boolean) {
        // While false, readings are still snapped into currentOrientation, so resuming compares
        // against the latest angle.
        this.allow = allow
    }

    fun setChangeOrientationListener(listener: ChangeOrientationListener) {
        this.changeOrientationListener = listener
    }

    override fun onOrientationChanged(orientation: Int) {
        val lastOrientation = currentOrientation
        // 手机平放时，检测不到有效的角度，不做改变
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Stores ORIENTATION_UNKNOWN (-1), so after the phone lies flat the next valid angle
            // always differs from lastOrientation, even if it matches the earlier one.
            currentOrientation = orientation
            return
        }

        // Only angles within about ten degrees of an upright or sideways pose count: 355 becomes
        // 0, 85 becomes 90, while 45 or 180 leave currentOrientation at its previous value.
        if (orientation > 350 || orientation < 10) {
            // 0度：手机默认竖屏状态（home键在正下方）
            currentOrientation = 0
        } else if (orientation in 81..99) {
            // 90度：手机顺时针旋转90度横屏（home建在左侧）
            currentOrientation = 90
        } else if (orientation in 261..279) {
            // 270度：手机逆时针旋转90度横屏（home建在右侧）
            currentOrientation = 270
        }

        if (!allow) {
            return
        }

        // 锁屏时就不切换方向
        if (isLock) {
            return
        }

        // 判断自动旋转是否打开，没打开就不走以下逻辑
        if (!accelerometerRotation()) {
            "手机未开启屏幕旋转功能".d()
            return
        }

        "onOrientationChanged orientation = $orientation".d()
        // Example: last 0, now 90, activity requesting PORTRAIT, so isRealChange is true and
        // change(90) requests REVERSE_LANDSCAPE.
        if (lastOrientation != currentOrientation && isRealChange(currentOrientation)) {
            change(currentOrientation)
            changeOrientationListener?.apply {
                changeOrientation(currentOrientation)
            }
        }
    }

    /**
     * Compares against the activity's requested orientation rather than the display, so a request
     * already matching the angle is not repeated.
     */
    private fun isRealChange(orientation: Int): Boolean {
        if (orientation == 0 && OrientationUtils.isPortrait(activity.requestedOrientation)) {
            "已经是竖屏".d()
            return false
        } else if (orientation == 90 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            "已经是右侧横屏".d()
            return false
        } else if (orientation == 270 && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            "已经是左侧横屏".d()
            return false
        }
        return true
    }

    /**
     * 根据特定角度进行方向变更
     */
    fun change(orientation: Int) {
        // Any other value, such as -1, leaves the request unchanged.
        when (orientation) {
            0 -> {
                // 0度：手机默认竖屏状态（home键在正下方）
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            90 -> {
                // 90度：手机顺时针旋转90度横屏（home建在左侧）
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
            270 -> {
                // 270度：手机逆时针旋转90度横屏（home建在右侧）
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    private val displayRotation: Int
        get() {
            // 判断旋转角度以及home键顶部还是底部
            var rotation = 0
            // Unrecognised rotation values fall back to 0.
            when (activity.windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> rotation = 0
                Surface.ROTATION_90 -> rotation = 90
                Surface.ROTATION_180 -> rotation = 180
                Surface.ROTATION_270 -> rotation = 270
                else -> {}
            }
            return rotation
        }

    /**
     * 设置不产生方向的监听，锁屏
     */
    private fun setNoSensor(needShowLandscape: Boolean) {
        // Keeps whichever landscape side is on screen: display rotation 90 requests LANDSCAPE and
        // 270 requests REVERSE_LANDSCAPE; upright or 180 falls back to needShowLandscape.
        if (displayRotation == 90) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (displayRotation == 270) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        } else if (needShowLandscape) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * 设置有方向的监听，解除锁屏
     */
    private fun setSensor() {
        // With auto-rotate off, the requested orientation is left as it is.
        if (accelerometerRotation()) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    /**
     * 自动旋转是否打开
     */
    private fun accelerometerRotation(): Boolean {
        var result = false
        // A missing setting counts as off, and only the value 1 counts as on.
        try {
            val flag = Settings.System.getInt(
                activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION
            )
            if (flag == 1) {
                result = true
            }
        } catch (e: SettingNotFoundException) {
        }
        return result
    }

    /**
     * 切换横竖屏方向
     */
    fun switchOrientation() {
        // Uses the sensor variants so either side of the new orientation is still allowed; isLock
        // and allow are not consulted.
        if (OrientationUtils.isLandscape(activity)) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}
