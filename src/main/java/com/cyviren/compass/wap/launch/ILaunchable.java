package com.cyviren.compass.wap.launch;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Starts a page from an intent; the intent may be null, so implementations decide what that means.
 */
public interface ILaunchable {
    /**
     * 完成页面启动
     *
     * @param activity activity 正常调用宿主的activity即可
     * @param intent   intent 根据入参生成的intent，用来启动
     */
    void launch(@NonNull Activity activity, @Nullable Intent intent);
}
