/*
 * Reports 1080p guidance events in the video player to StatisticsReporter, with one fixed event
 * name per method, null extras and the value 2. The landscape tips-show event is sent at most once
 * per instance, and every other event is sent on each call.
 */
package com.cyviren.compass.ui.preview.video.helper;

import com.cyviren.compass.statistics.StatisticsReporter;

/**
 * 1080p 引导文案相关打点
 */
public final class Player1080pTipsStats {

    /**
     * Set by the first reportTipsShow call and never cleared, so later show calls on this instance
     * send nothing.
     */
    private boolean tipsShown = false;

    /**
     * 上报引导文案点击
     */
    public final void reportHintClick() {
        StatisticsReporter.reportEvent("player_landscape_1080p_hint_click", null, 2, null);
    }

    /**
     * 上报引导文案点击
     */
    public final void reportTipsClick() {
        StatisticsReporter.reportEvent("player_landscape_1080p_tips_click", null, 2, null);
    }

    /**
     * 上报引导文案关闭
     */
    public final void reportTipsClose() {
        StatisticsReporter.reportEvent("player_landscape_1080p_tips_close", null, 2, null);
    }

    /**
     * 上报引导文案显示
     */
    public final void reportTipsShow() {
        if (tipsShown) {
            return;
        }
        tipsShown = true;
        StatisticsReporter.reportShowEvent("player_landscape_1080p_tips_show", null, 2, null);
    }

    /**
     * 上报竖屏引导文案点击打点
     */
    public final void reportPortraitHintClick() {
        StatisticsReporter.reportEvent("player_portrait_1080p_hint_click", null, 2, null);
    }
}
