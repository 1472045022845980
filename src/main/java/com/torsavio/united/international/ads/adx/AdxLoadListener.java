package com.torsavio.united.international.ads.adx;

import com.torsavio.united.international.ads.adx.model.AdxAdLoadError;
import com.torsavio.united.international.ads.adx.model.AdxData;

import org.jetbrains.annotations.NotNull;

/**
 * 描述: Adx 广告加载监听
 */
public abstract class AdxLoadListener {
    
    /**
     * 广告加载成功
     */
    public abstract void onAdLoaded(@NotNull AdxData adxData);
    
    /**
     * 广告加载失败
     */
    public abstract void onLoadError(@NotNull AdxAdLoadError error);
}
