package com.torsavio.united.international.ads.adx.interstitial;

import com.torsavio.united.international.ads.adx.AdxLoadListener;
import com.torsavio.united.international.ads.adx.model.AdxData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 描述: Adx 插屏广告监听
 */
public abstract class AdxInterstitialListener extends AdxLoadListener {
    
    /**
     * 插屏广告就绪
     */
    public abstract void onInterstitialReady(@NotNull AdxData adxData);
    
    /**
     * 插屏广告显示失败
     */
    public abstract void onInterstitialShowFailed(@Nullable AdxData adxData, @NotNull  String error);
    
    /**
     * 插屏广告关闭
     */
    public abstract void onInterstitialClosed(@Nullable AdxData adxData,@NotNull String err);
    
    /**
     * 插屏广告被点击
     */
    public abstract void onInterstitialClicked(@NotNull AdxData adxData);
    
    /**
     * 插屏广告展示
     */
    public abstract void onInterstitialImpression(@NotNull AdxData adxData);
}
