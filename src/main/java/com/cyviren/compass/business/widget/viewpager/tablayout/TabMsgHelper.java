/*
 * Turns a MsgView into an unread badge sized in dp. It can be a bare dot, a one-digit circle, or a
 * padded pill for larger counts, capped at 99+.
 */
package com.cyviren.compass.business.widget.viewpager.tablayout;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 显示MsgView
 */

public class TabMsgHelper {

    /**
     * 显示数字或小红点
     *
     * @param tipView MsgView
     * @param num  * num小于等于0，显示小红点
     *             * num大于0，显示数字
     */
    public static void showMsg(MsgView tipView, int num) {
        if (tipView == null) {
            return;
        }

        // The cast requires the badge's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        DisplayMetrics dm = tipView.getResources().getDisplayMetrics();
        tipView.setVisibility(View.VISIBLE);
        // Zero or negative gives a 5 dp dot with no text or stroke; at density 2.0 that is 10 by
        // 10 px.
        if (num <= 0) {//圆点,设置默认宽高
            tipView.setStrokeWidth(0);
            tipView.setText("");
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            tipView.setLayoutParams(lp);
        } else {
            lp.height = (int) (18 * dm.density);
            // For 1 to 9 the width equals the 18 dp height, so the badge is round.
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * dm.density);
                tipView.setText(num + "");
            } else if(num > 9 && num < 100) { //拉伸
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                tipView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                tipView.setText(num + "");
            } else {
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                tipView.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                tipView.setText("99+");
            }
            tipView.setLayoutParams(lp);
        }

    }
}
