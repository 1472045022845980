/*
 * Turns taps on twelve keypad views in the activity's layout into calls on one
 * OnNumericKeyboardListener. Digits 0 to 9 go to onNumericClick, and delete and cancel get their
 * own callbacks. The constructor registers this object as the click listener of each view, so
 * those views must already be in the activity's content.
 */
package com.cyviren.compass.ui.widget;

import android.app.Activity;
import android.view.View;

import com.valnetec.drive.R;

public class NumericKeyboard implements View.OnClickListener{
	
	private OnNumericKeyboardListener mKeyboardListener;
	public NumericKeyboard(Activity activity) {
		// findViewById returns null for an id not in the current layout, which would throw here,
		// so the activity's content view must be set first.
		activity.findViewById(R.id.numeric_one)
			.setOnClickListener(this);
		activity.findViewById(R.id.numeric_two)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_three)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_four)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_five)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_six)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_seven)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_eight)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_nine)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_zero)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_delete)
		.setOnClickListener(this);
		activity.findViewById(R.id.numeric_cancle)
		.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Starts at 0, so both the zero key and any id not listed below report digit 0.
		int keyCode = 0;
		if (viewId == R.id.numeric_one) {
			keyCode = 1;
		}else if (viewId == R.id.numeric_two) {
			keyCode = 2;
		}else if (viewId == R.id.numeric_three) {
			keyCode = 3;
		}else if (viewId == R.id.numeric_four) {
			keyCode = 4;
		}else if (viewId == R.id.numeric_five) {
			keyCode = 5;
		}else if (viewId == R.id.numeric_six) {
			keyCode = 6;
		}else if (viewId == R.id.numeric_seven) {
			keyCode = 7;
		}else if (viewId == R.id.numeric_eight) {
			keyCode = 8;
		}else if (viewId == R.id.numeric_nine) {
			keyCode = 9;
		}else if (viewId == R.id.numeric_zero) {
			keyCode = 0;
		}else if (viewId == R.id.numeric_cancle) {
			// Cancel and delete return early so they never also report a digit.
			if (mKeyboardListener != null) {
				mKeyboardListener.onCancleClick();
			}
			return;
		}else if (viewId == R.id.numeric_delete) {
			if (mKeyboardListener != null) {
				mKeyboardListener.onDeleteClick();
			}
			return;
		}
		// Taps before a listener is set are dropped.
		if (mKeyboardListener != null) {
			mKeyboardListener.onNumericClick(keyCode);
		}
	}
	
	public interface OnNumericKeyboardListener{
		public void onNumericClick(int keyCode);
		
		public void onDeleteClick();
		
		public void onCancleClick();
	}

	public void setOnNumericKeyboardListener(
			OnNumericKeyboardListener  listener) {
		// Holds one listener at a time; a new one replaces the previous one.
		mKeyboardListener = listener;
	}
	
}
