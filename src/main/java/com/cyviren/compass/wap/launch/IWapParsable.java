package com.cyviren.compass.wap.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 完成wap的地址解析
 */
public interface IWapParsable {
    
    /**
     * 给出wap的解析和启动能力
     *
     * @param activity activity 正常调用宿主的activity即可
     * @param uri      需要解析的地址
     */
    @Nullable
    Intent parse(@NonNull Activity activity, @NonNull Uri uri);
    
    /**
     * 通知本次启动的wrap状态
     *
     * @param resultCode 启动结果
     */
    void onStatus(int resultCode);
}
