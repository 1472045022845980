/*
 * Dialog that asks whether to close a reward. initView inflates the layout, connects both buttons
 * to CloseClickListener instances and sets the window width. The clicks reach the confirm and
 * cancel listeners given through the chained setters. onCreate is handed to JniLib1691025539.
 */
package aft.reward;

import aft.util.ScreenUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.valnetec.drive.R;
import com.fort.andJni.JniLib1691025539;

public class RewardCloseDialog extends Dialog {
    private Context context;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;

    public RewardCloseDialog(@NonNull Context context) {
        super(context, R.style.aft_columbus_player_reward_dialog);
        this.context = context;
    }

    /**
     * Returns this so the setters can be chained. Either listener may stay null, in which case its
     * click skips the callback.
     */
    public RewardCloseDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public RewardCloseDialog setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        JniLib1691025539.cV(this, savedInstanceState, 1600);
    }

    /**
     * <p>
     * 退出dialog 点击事件
     */
    private class CloseClickListener implements View.OnClickListener {
        /**
         * onClick uses this field without a null check, so it must be set before any button is
         * pressed.
         */
        RewardCloseDialog dialog;

        @Override
        public void onClick(View v) {
            // Confirm does not dismiss the dialog and leaves that to the ConfirmListener. Cancel
            // dismisses first and then calls doCancel. Clicks from any other view id do nothing.
            if (v.getId() == R.id.btn_player_close_confirm) {
                if (dialog.confirmListener != null) {
                    dialog.confirmListener.doConfirm();
                }
            } else if (v.getId() == R.id.btn_player_close_cancel) {
                dialog.dismiss();
                if (dialog.cancelListener != null) {
                    dialog.cancelListener.doCancel();
                }
            }
        }

        private CloseClickListener() {
            JniLib1691025539.cV(this, RewardCloseDialog.this, 1599);
        }
    }

    void initView() {
        // With a null parent, the layout_* attributes on the XML root are ignored. The width is
        // set on the window below instead.
        View view = LayoutInflater.from(context).inflate(R.layout.aft_reward_close_dialog, null);
        setContentView(view);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_player_close_confirm);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_player_close_cancel);
        // Each button gets its own listener instance, and both instances decide what to do by view
        // id.
        btnConfirm.setOnClickListener(new CloseClickListener());
        buttonCancel.setOnClickListener(new CloseClickListener());
        //将属性设置给窗体
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int min = ScreenUtils.getMinSize(context);
        // Example: if getMinSize gives 1080 and getMaxSize gives 2340, the width is (int)(1080 ×
        // 0.92) = 993. If getMaxSize is not larger, say 1080, the width is 540.
        wl.width = (int) (min * (ScreenUtils.getMaxSize(context) > min ? .92 : .5));
        window.setAttributes(wl);
    }

    public interface ConfirmListener {
        void doConfirm();
    }

    public interface CancelListener {
        void doCancel();
    }
}
