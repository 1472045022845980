/*
 * Entry points for showing and dismissing the in-app install promotion. showPromotion waits the
 * delay configured for the portal and loads the promotion on a ThreadManager worker. Then, on the
 * UI thread, it checks that promotions are enabled, the app is in the foreground, a promotion
 * exists and its package is not installed, and only then shows it. The popup is the default one
 * when no builder is given, and a builder-based one otherwise; both are shared instances.
 */
package com.jallevio.promotion.install;

import aft.model.DownloadTask;
import aft.utils.AppContextHolder;
import aft.utils.PackageUtils;
import aft.utils.PromotionConfig;

import android.content.Context;

import com.jallevio.ads.AftActivityLifecycle;
import com.jallevio.ads.DelayRunnableWork;
import com.jallevio.ads.ThreadManager;
import com.jallevio.api.ProInstallBuilder;

public class PromotionDisplay {
    /**
     * 实例化推广视图（自定义视图）。
     *
     * @param builder 自定义视图，为 null 时使用默认视图
     */
    private static PromotionPopup getPopup(Context context, ProInstallBuilder builder) {
        return builder == null ? DefaultPromotionPopup.getInstance(context) : ProInstallPopup.getInstance(context, builder);
    }

    /**
     * Returns false at the first failing check, so the popup is skipped without any report.
     */
    private static boolean shouldShow(DownloadTask promotion, ProInstallBuilder proInstallBuilder, String portal) {
        if (!PromotionConfig.isEnabled()) {
            return false;
        }

        if (AftActivityLifecycle.getInstance().isAppInBackground()) {
            return false;
        }

        if (promotion == null) {
            return false;
        }

        if (PackageUtils.isAppInstalled(AppContextHolder.getContext(), promotion.getPackageName())) {
            return false;
        }

        return true;
    }

    public static void show(Context context, String portal) {
        showPromotion(context, null, portal);
    }

    public static void showPromotion(final Context context, final ProInstallBuilder builder, final String portal) {
        int delay = PromotionConfig.getShowDelay(portal);
        ThreadManager.getInstance().run(new DelayRunnableWork.UICallBackDelayRunnableWork(delay) {
            // Written by execute on the worker and read in callBackOnUIThread, carrying the load
            // result from one thread to the other.
            private DownloadTask promotion;

            @Override
            public void execute() {
                promotion = PromotionLoader.load(portal);
            }

            @Override
            public void callBackOnUIThread() {
                if (!shouldShow(promotion, builder, portal)) {
                    return;
                }
                PromotionPopup popup = getPopup(context, builder);
                popup.show(promotion);
            }
        });
    }

    /**
     * Goes through getPopup, so calling this before any show creates the shared instance only to
     * release it, and the builder argument decides which popup is released.
     */
    public static void dismissPromotion(Context context, ProInstallBuilder builder) {
        PromotionPopup popup = getPopup(context, builder);
        if (popup != null) {
            popup.release();
        }
    }
}
