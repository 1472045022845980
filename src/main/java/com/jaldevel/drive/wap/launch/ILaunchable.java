/*
 * Contract with a single method that takes an Activity and an Intent.
 */
package com.jaldevel.drive.wap.launch;

import android.app.Activity;
import android.content.Intent;

/**
 * 启动Activity
 *
 */
public interface ILaunchable {
    void launch(Activity activity, Intent intent);
}
