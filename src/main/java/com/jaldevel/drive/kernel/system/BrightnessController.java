package com.jaldevel.drive.kernel.system;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessController {
    public static int getBrightness(Activity activity) {
        // Reads the system setting, defaulting to 255 when it is absent.
        int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        String log = "getScreenBrightness:screenBrightness:" + brightness;
        return brightness;
    }

    /**
     * 设置当前页面的屏幕亮度值，0--255，不影响系统设置
     */
    public static void setBrightness(int brightness, Activity activity) {
        // Values of 1 or less are clamped to 1, so 0 becomes 1/255 ≈ 0.004, not 0. 128 maps to
        // about 0.502. Only this window changes.
        if (brightness <= 1) {
            brightness = 1;
        }
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(layoutParams);
        String log = "setScreenBritness:brightness:" + brightness;
    }

}
