/*
 * Adjusts screen brightness and media volume for the player. Brightness lives under one
 * ConfigManager2 key: adjustBrightness reads it when present, otherwise the system brightness,
 * steps it by 11 and writes the result only into the given ProgressBar, while saveBrightness
 * persists a value. setStreamVolumeSafely changes music volume and reports success, and
 * SystemSettingsHelper forwards everything for Java callers.
 */
package com.cyviren.compass.embedded.player.banner

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.widget.ProgressBar
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.system.BrightnessController

fun Activity.adjustBrightness(increase: Boolean, mSbBright: ProgressBar) {
    var systemBrightness = BrightnessController.getBrightness(this)
    if (ConfigManager2.getInstance().hasKey("KEY_SCREEN_BRITNESS")) {
        systemBrightness = getSavedBrightness()
    }
    // Example: a saved 250 raised gives 261, clamped to 255; a saved 5 lowered gives -6, clamped
    // to 0.
    val brightnessValue =
        if (increase) systemBrightness + 11 else systemBrightness - 11
    var progress = brightnessValue
    // Increasing is capped at 255, decreasing stops at 0
    if (increase && brightnessValue > 255) {
        progress = 255
    }
    if (!increase && brightnessValue < 0) {
        progress = 0
    }
    // Nothing is written to ConfigManager2 here; the new value goes only to the bar's progress.
    mSbBright.progress = progress
}

fun getSavedBrightness(): Int {
    // Defaults to 255 when the key is missing, though adjustBrightness reads it only after hasKey
    // succeeds.
    return ConfigManager2.getInstance().getInt("KEY_SCREEN_BRITNESS", 255)
}

fun saveBrightness(value: Int) {
    ConfigManager2.getInstance().putInt("KEY_SCREEN_BRITNESS", value)
    ConfigManager2.getInstance().save()
}

fun Activity.setStreamVolumeSafely(audioManager: AudioManager, volume: Int): Boolean {
    return try {
        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        true
    } catch (e: Exception) {
        e.message
        try {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On API 24 and above, a failed change opens the notification policy access settings
            // if that access is not granted; errors here are swallowed too, and the result stays
            // false.
            if (Build.VERSION.SDK_INT >= 24) {
                if (!notificationManager.isNotificationPolicyAccessGranted) {
                    val intent = Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.message
        }
        false
    }
}

/** The callers' name for the functions of this file. */
object SystemSettingsHelper {
    @JvmStatic
    fun adjustBrightness(activity: Activity, increase: Boolean, mSbBright: ProgressBar) =
        activity.adjustBrightness(increase, mSbBright)

    @JvmStatic
    fun getSavedBrightness(): Int = com.cyviren.compass.embedded.player.banner.getSavedBrightness()

    @JvmStatic
    fun saveBrightness(value: Int) = com.cyviren.compass.embedded.player.banner.saveBrightness(value)

    @JvmStatic
    fun setStreamVolumeSafely(activity: Activity, audioManager: AudioManager, volume: Int): Boolean =
        activity.setStreamVolumeSafely(audioManager, volume)

    /**
     * Same call as setStreamVolumeSafely under a second name.
     */
    @JvmStatic
    fun setVolume(activity: Activity, audioManager: AudioManager, volume: Int): Boolean =
        activity.setStreamVolumeSafely(audioManager, volume)
}
