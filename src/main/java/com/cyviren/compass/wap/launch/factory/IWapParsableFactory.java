/*
 * Contract for supplying an IWapParsable, or null when none can be provided.
 */
package com.cyviren.compass.wap.launch.factory;

import androidx.annotation.Nullable;

import com.cyviren.compass.wap.launch.IWapParsable;

public interface IWapParsableFactory {
    /**
     * 提供wap的解析和启动能力
     *
     * @return IWapParsable 返回解析核心对象
     */
    @Nullable
    IWapParsable create();
}
