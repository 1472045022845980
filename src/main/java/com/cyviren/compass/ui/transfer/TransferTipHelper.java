/*
 * Shows a closable tip label at the top of a container when transfer bundles report an all-tasks
 * rate outside a middle speed band. The tip is added only if four conditions hold. The app-create
 * flag must be unset, and more than five seconds must have passed since markStandingStart. The
 * rate must be outside the band, and fewer than three tips may have been shown today. The flag and
 * the daily counter are both stored in ConfigManager3, so the static methods can clear the flag
 * without an instance.
 */
package com.cyviren.compass.ui.transfer;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.ui.widget.TopTipLabelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TransferTipHelper {

    private TopTipLabelView tipLabelView;

    private LinearLayout containerLayout;
    private Context context;
    /**
     * Zero until markStandingStart runs, and set back to zero when the tip is closed; with zero
     * the five-second check always passes.
     */
    private long standingStartTime;

    public TransferTipHelper(Context context, LinearLayout containerLayout) {
        this.context = context;
        this.containerLayout = containerLayout;
        setupTipView();
    }

    private int getShownCountToday() {
        return ConfigManager3.getInstance().getInt(getTodayShownKey(), 0);
    }

    private boolean hasShownOnAppCreate() {
        return ConfigManager3.getInstance().getBoolean("has_shown_transfer_tip_on_app_create");
    }

    /**
     * The key embeds today's date, so each day starts a fresh counter whose missing value reads as
     * 0.
     */
    private String getTodayShownKey() {
        return "has_shown_transfer_tip_on_date_" + getTodayDateString();
    }

    private String getTodayDateString() {
        Date d = Calendar.getInstance().getTime();
        // Uses the device's default time zone, so the counter rolls over at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
        return sdf.format(d);
    }

    private void setupTipView() {
        tipLabelView = new TopTipLabelView(context);
        tipLabelView.setCloseClickListener(new TopTipLabelView.OnViewCloseClickListener() {
            @Override
            public void onClose() {
                standingStartTime = 0L;
                removeTipView();
            }
        });
    }

    public static void resetAppCreateFlag() {
        setShownOnAppCreate(false);
    }

    private void evaluateShowTip(long rate) {
        boolean appAliveHasShown = hasShownOnAppCreate(); //app不被杀死只显示一次
        // Rates above 2,097,152 or below 102,400 qualify; for example 3,000,000 passes while
        // 500,000 does not.
        boolean speedSatisfaction = rate > (2048 * 1024) || rate < (100 * 1024); //速度不在100KB - 2048KB之间
        boolean standingTime5Sec = System.currentTimeMillis() - standingStartTime > 5000;
        long ss = System.currentTimeMillis();
        String msg = "standingTime5Secs===> "+ ss;

        boolean hasShown3TimesToday = getShownCountToday() >= 3;
        String mml = "rate: " + rate + ", appAliveHasShown:" + appAliveHasShown + ", " +
                " speedSatisfaction: " + speedSatisfaction +", standingTime5Sec: " +
                (System.currentTimeMillis() - standingStartTime) +
                ", hasShown3TimesToday: " + getShownCountToday();

        //避免在5秒内快速返回
        if (!appAliveHasShown
                && speedSatisfaction
                && standingTime5Sec
                && !hasShown3TimesToday) {
            // The flag and count are written before the view is added, so an addView failure still
            // uses up the day's slot.
            setShownOnAppCreate(true);
            saveShownCountToday(getShownCountToday() + 1);
            addTipView();
        }
    }

    private void saveShownCountToday(int i) {
        ConfigManager3.getInstance().putInt(getTodayShownKey(), i);
    }

    public static void setShownOnAppCreate(boolean toShown) {
        ConfigManager3.getInstance().putBoolean("has_shown_transfer_tip_on_app_create", toShown);
    }

    public void removeTipView() {
        try {
            containerLayout.removeView(tipLabelView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTransferBundle(Bundle bundle) {
        if (bundle == null) return;

        int taskType = bundle.getInt("transfer_task_type", -1);
        long instantRate = bundle.getLong("running_instant_rate", -1);
        long allTasksRunningRate = bundle.getLong("running_all_tasks_rate", -1);

        // Only task type 1 is evaluated, using the all-tasks rate; a missing key gives -1, which
        // counts as below the lower bound.
        if (taskType == 1) {
            evaluateShowTip(allTasksRunningRate);
        }
    }

    public void addTipView() {
        try {
            // Index 0 puts the tip above the container's other children; an exception such as the
            // view already having a parent is caught and printed.
            containerLayout.addView(tipLabelView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markStandingStart() {
        standingStartTime = System.currentTimeMillis();
    }
}
