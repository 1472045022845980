/*
 * Base for wap parsers: subclasses must implement parse, while onStatus does nothing by default,
 * so subclasses override it only when they need the launch result.
 */
package com.cyviren.compass.wap.launch.parse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyviren.compass.wap.launch.IWapParsable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WapParsableBase implements IWapParsable {
    
    /**
     * 给出wap的解析和启动能力
     */
    @Override
    @Nullable
    public abstract Intent parse(@NotNull Activity activity, @NotNull Uri originUri);

    /**
     * 通知本次启动的wrap状态，默认不处理
     */
    @Override
    public void onStatus(int resultStatus) {

    }
}
