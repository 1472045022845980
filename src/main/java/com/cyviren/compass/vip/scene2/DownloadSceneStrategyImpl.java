package com.cyviren.compass.vip.scene2;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.strategy.i.IDownloadSceneStrategy;

import org.jetbrains.annotations.NotNull;

public final class DownloadSceneStrategyImpl implements IDownloadSceneStrategy {
    @NotNull
    private final String invalidAreaKey = "downloadscenestrategy_invalid_area";
    @NotNull
    private final String largeFileDownloadKey = "downlaod_large_file";

    @Override
    public boolean isDownloadable() {
        // Downloadable with either a granted reward ad or VIP.
        return AdManager.INSTANCE.getDownloadRewardAd().isRewarded() || VipInfoManager.isVip();
    }

    /** The same grant as isDownloadable: a VIP or a granted reward downloads at full speed. */
    @Override
    public boolean isFullSpeed() {
        return isDownloadable();
    }

    public void resetInvalidArea() {
        ConfigManager3.getInstance().putBoolean(invalidAreaKey, false);
    }

    /**
     * True only when isVipDisabled() holds and the user has neither VIP nor a reward; the stored
     * flag defaults to false.
     */
    public boolean isLargeFileGuideNeeded() {
        if (!VipInfoManager.isVipDisabled()) {
            return false;
        }
        if (VipInfoManager.isVip()) {
            return false;
        }
        if (AdManager.INSTANCE.getDownloadRewardAd().isRewarded()) {
            return false;
        }
        return ConfigManager3.getInstance().getBoolean(largeFileDownloadKey, false);
    }

    public boolean isInvalidAreaForVip() {
        // The flag defaults to true, so a VIP whose login country lacks VIP support counts as an
        // invalid area until resetInvalidArea() stores false.
        return VipInfoManager.isVip() && !VipInfoManager.isLoginCountryVipEnabled() && ConfigManager3.getInstance().getBoolean(invalidAreaKey, true);
    }

    /** Whether the home screen shows the large-file download guide ({@link #isLargeFileGuideNeeded}). */
    public boolean checkSceneGuide() {
        return isLargeFileGuideNeeded();
    }

    /** Whether the large-file download guide is up, so other bottom guides stay away. */
    public boolean isGuideShowing() {
        return checkSceneGuide();
    }

    /** Whether the home screen tells a VIP that the login area has no VIP service. */
    public boolean checkNonServiceArea() {
        return isInvalidAreaForVip();
    }

    public void setLargeFileFlag(boolean flag) {
        ConfigManager3.getInstance().putBoolean(largeFileDownloadKey, flag);
    }

    public void onRelease() {
    }
}
