/*
 * Drives four digit slots on the activity's screen as a masked four-digit entry, in response to
 * NumericKeyboard callbacks. Each digit key puts a bullet in the slot at index and appends the
 * digit to text. Delete removes the last digit and blanks its slot. After the fourth digit the
 * listener receives the whole string.
 */
package com.cyviren.compass.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnetec.drive.R;

public class NumericEditText implements NumericKeyboard.OnNumericKeyboardListener {

	private TextView firstDigit;
	private TextView secondDigit;
	private TextView thirdDigit;
	private TextView fourthDigit;

	private Activity activity;

	/**
	 * Slot for the next digit, 0 to 3; it stays at 3 after the fourth digit so that delete can
	 * clear that slot.
	 */
	private int index;

	private StringBuffer text = new StringBuffer();

	private OnNumericEditTextListener listener;

	public NumericEditText(Activity activity) {
		this.activity = activity;
		initViews();
	}

	private void inputDigit(int digit) {
		// Accepts a digit only while fewer than four are stored. On the fourth (index 3) the
		// listener gets e.g. "1234" and index does not advance; with no listener, index moves to 4
		// and later digits are ignored.
		if (index >= 0 && index <= 3 && text.length() < 4) {
			text.append(digit);
			String message = "mIndex::" + index + ":mText:" + text;
			if (index == 3 && listener != null && text != null) {
				listener.onNumericEditTextFinish(text.toString());
			} else {
				index++;
			}
		}
	}

	private void initViews() {
		firstDigit = (TextView) findView(R.id.numeric_frist);
		secondDigit = (TextView) findView(R.id.numeric_second);
		thirdDigit = (TextView) findView(R.id.numeric_third);
		fourthDigit = (TextView) findView(R.id.numeric_fourth);

		// Consumes long presses on the slots so no further long-click handling runs.
		View.OnLongClickListener longListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		};
		firstDigit.setOnLongClickListener(longListener);
		secondDigit.setOnLongClickListener(longListener);
		thirdDigit.setOnLongClickListener(longListener);
		fourthDigit.setOnLongClickListener(longListener);
	}

	private View findView(int id) {
		return activity.findViewById(id);
	}

	private void removeLastDigit() {
		// Trace: with "12" and index 2, index drops to 1 and the 2 is removed. With "1234" and
		// index 3, index stays 3 and the 4 is removed. With no digits, nothing changes.
		if (index > 0 && text.length() <= index) {
			index--;
		}
		if (text.length() > index) {
			text.deleteCharAt(index);
		}
	}

	public void clear() {
		firstDigit.setText("");
		secondDigit.setText("");
		thirdDigit.setText("");
		fourthDigit.setText("");
		index = 0;
		// StringBuffer.delete clamps the end to the length, so this empties the buffer however
		// many digits it holds.
		text.delete(0, 4);
	}

	public void setOnNumericEditTextListener(
			OnNumericEditTextListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDeleteClick() {
		removeLastDigit();
		// removeLastDigit() has already set index to the removed digit's slot, so that is the slot
		// blanked here.
		switch (index) {
		case 0:
			firstDigit.setText("");
			break;
		case 1:
			secondDigit.setText("");
			break;
		case 2:
			thirdDigit.setText("");
			break;
		case 3:
			fourthDigit.setText("");
			break;
		}
		String message = "onDeleteClick::mText.length()::" + text.length()
				+ ":mText:" + text;
	}

	@Override
	public void onCancleClick() {

	}
	public interface OnNumericEditTextListener {
		public void onNumericEditTextFinish(String text);
	}

	@Override
	public void onNumericClick(int keyCode) {
		String message = "keyCode::" + keyCode + "::mIndex::" + index;
		// The bullet goes in the slot at index before inputDigit() advances it.
		switch (index) {
		case 0:
			firstDigit.setText("•");
			break;
		case 1:
			secondDigit.setText("•");
			break;
		case 2:
			thirdDigit.setText("•");
			break;
		case 3:
			fourthDigit.setText("•");
			break;
		}
		inputDigit(keyCode);
	}

}
