/*
 * Turns clicks on twelve keypad buttons in the activity's layout into calls on a single listener.
 * The ten digit keys report their digit through onNumericClick, while delete and cancel have
 * callbacks of their own. The buttons are looked up in the constructor, so the activity's content
 * must already contain every id listed there; a missing one gives null, and setting the click
 * listener on it throws.
 */
package com.jaldevel.drive.ui.widget;

import android.app.Activity;
import android.view.View;

import com.jaldevel.drive.R;

public class NumericKeyboard implements View.OnClickListener {
    private OnNumericKeyboardListener mKeyboardListener;

    public NumericKeyboard(Activity activity) {
        activity.findViewById(R.id.keyboard_btn_1).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_2).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_3).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_4).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_5).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_6).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_7).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_8).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_9).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_0).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_delete).setOnClickListener(this);
        activity.findViewById(R.id.keyboard_btn_cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // keyCode starts at 0, so only the digit branches change it.
        int viewId = v.getId();
        int keyCode = 0;
        if (viewId == R.id.keyboard_btn_1) {
            keyCode = 1;
        } else if (viewId == R.id.keyboard_btn_2) {
            keyCode = 2;
        } else if (viewId == R.id.keyboard_btn_3) {
            keyCode = 3;
        } else if (viewId == R.id.keyboard_btn_4) {
            keyCode = 4;
        } else if (viewId == R.id.keyboard_btn_5) {
            keyCode = 5;
        } else if (viewId == R.id.keyboard_btn_6) {
            keyCode = 6;
        } else if (viewId == R.id.keyboard_btn_7) {
            keyCode = 7;
        } else if (viewId == R.id.keyboard_btn_8) {
            keyCode = 8;
        } else if (viewId == R.id.keyboard_btn_9) {
            keyCode = 9;
        } else if (viewId == R.id.keyboard_btn_delete) {
            // The delete and cancel branches return early, so they never also send a digit.
            if (mKeyboardListener != null) {
                mKeyboardListener.onDeleteClick();
            }
            return;
        } else if (viewId == R.id.keyboard_btn_0) {
            keyCode = 0;
        } else if (viewId == R.id.keyboard_btn_cancle) {
            if (mKeyboardListener != null) {
                mKeyboardListener.onCancleClick();
            }
            return;
        }

        // With no listener set, every key press is ignored.
        if (mKeyboardListener != null) {
            mKeyboardListener.onNumericClick(keyCode);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes the keys do nothing.
     */
    public void setOnNumericKeyboardListener(OnNumericKeyboardListener onNumericKeyboardListener) {
        this.mKeyboardListener = onNumericKeyboardListener;
    }

    public interface OnNumericKeyboardListener {
        public void onNumericClick(int keyCode);

        public void onCancleClick();

        public void onDeleteClick();
    }
}
