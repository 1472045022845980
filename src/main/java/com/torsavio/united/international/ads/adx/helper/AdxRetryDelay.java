/*
 * Turns a backoff count into a retry delay in milliseconds, optionally reading the base interval
 * from the native ad cache config of the SDK parameters.
 */
package com.torsavio.united.international.ads.adx.helper;

import com.torsavio.united.international.ads.init.AdCacheConfig;
import com.torsavio.united.international.ads.init.ADInitParams;
import com.torsavio.united.international.ads.init.AdSdkInitializer;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

/**
 * 描述: 计算 Adx 重试延迟（毫秒）：基础间隔秒数 × 3 的 min(次数, 3) 次方
 */
public final class AdxRetryDelay {
    
    public static long computeRetryDelay(double backoffCount) {
        return computeRetryDelay(backoffCount, false);
    }
 
    /**
     * The configured interval is used only when usePresetInterval is true and the value is above
     * zero; otherwise the base is 2 seconds.
     */
    public static long computeRetryDelay(double backoffCount, boolean usePresetInterval) {
        ADInitParams params = AdSdkInitializer.getParams();
        long defaultInterval = 2L;
        Function0<AdCacheConfig> provider;
        AdCacheConfig config;
        Long configured;
        long baseInterval;
       
        if (params != null && (provider = params.getNativeAdCacheConfig()) != null && (config = provider.invoke()) != null && (configured = config.getAdxRetryInterval()) != null) {
            baseInterval = configured;
        } else {
            baseInterval = 2L;
        }
        long  startInterval = usePresetInterval && baseInterval > 0L ? baseInterval : defaultInterval;
        
        // The product is truncated to whole seconds before conversion. With base 2, count 1 gives
        // 6 s or 6000 ms, count 0.5 gives 3.46 truncated to 3000 ms, and any count of 3 or more
        // gives 54000 ms.
        double final1 = startInterval * Math.pow(3.0, RangesKt.coerceAtMost(backoffCount, 3.0));

        return TimeUnit.SECONDS.toMillis((long) final1);
    }
}
