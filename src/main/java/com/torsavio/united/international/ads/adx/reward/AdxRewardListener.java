package com.torsavio.united.international.ads.adx.reward;

import com.torsavio.united.international.ads.adx.AdxLoadListener;
import com.torsavio.united.international.ads.adx.model.AdxData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 描述: Adx 激励广告监听
 */
public abstract class AdxRewardListener extends AdxLoadListener {
    
    /**
     * 激励广告就绪
     */
    public abstract void onRewardReady(@NotNull AdxData adxData);
    
    /**
     * 激励广告显示失败
     */
    public abstract void onRewardShowFailed(@Nullable AdxData adxData,@NotNull String error);
    
    /**
     * 激励广告被成功激励
     */
    public abstract void onRewardEarned(@NotNull AdxData adxData);
    
    /**
     * 激励广告关闭
     */
    public abstract void onRewardClosed(@NotNull AdxData adxData);
    
    /**
     * 激励广告被点击
     */
    public abstract void onRewardClicked(@NotNull AdxData adxData);
}
