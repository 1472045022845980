/*
 * Shows four-digit entry in four slot views. It receives key events as a NumericKeyboard listener,
 * writes a mask character into the slot at mIndex for each digit, and keeps the real digits in
 * inputText. When the fourth digit arrives, the whole string goes to the finish listener. Delete
 * steps back and clears a slot, and reset empties everything. The slot views are looked up in the
 * activity's current content, so the activity's layout must be set before construction.
 */
package com.jaldevel.drive.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;

public class NumericEditText implements NumericKeyboard.OnNumericKeyboardListener {
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;

    private Activity mActivity;
    private final String TAG = "NumericEditText";
    /**
     * Only this character is ever shown in a filled slot; the digits themselves are never
     * displayed.
     */
    private final String maskChar = "•";
    private OnNumericEditTextListener finishListener;

    /**
     * Never longer than four characters, because appendDigit stops at four.
     */
    private StringBuffer inputText = new StringBuffer();
    /**
     * The slot the next digit fills, from 0 to 3. After a complete entry it stays at 3.
     */
    private int mIndex;
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 2;
    private final int fourthIndex = 3;

    public NumericEditText(Activity activity) {
        mActivity = activity;
        bindView();
    }

    private void bindView() {
        digit1View = (TextView) findViewById(R.id.digit_1);
        digit2View = (TextView) findViewById(R.id.digit_2);
        digit3View = (TextView) findViewById(R.id.digit_3);
        digit4View = (TextView) findViewById(R.id.digit_4);

        // Returning true consumes long presses on the slots, so no default long-press handling
        // runs.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        };
        digit1View.setOnLongClickListener(onLongClickListener);
        digit2View.setOnLongClickListener(onLongClickListener);
        digit3View.setOnLongClickListener(onLongClickListener);
        digit4View.setOnLongClickListener(onLongClickListener);

    }

    private View findViewById(int viewId) {
        return mActivity.findViewById(viewId);
    }

    @Override
    public void onNumericClick(int keyCode) {
        DebugLog.d(TAG, "keyCode::" + keyCode + "::mIndex::" + mIndex);
        switch (mIndex) {
            // The mask is written before appendDigit checks the limit. A fifth digit re-masks slot
            // four, which is already masked, while the digit itself is dropped.
            case firstIndex:
                digit1View.setText(maskChar);
                break;
            case secondIndex:
                digit2View.setText(maskChar);
                break;
            case thirdIndex:
                digit3View.setText(maskChar);
                break;
            case fourthIndex:
                digit4View.setText(maskChar);
                break;
            default:
                break;
        }
        appendDigit(keyCode);
    }

    @Override
    public void onCancleClick() {
    }

    @Override
    public void onDeleteClick() {
        // The index is moved back first, so the switch clears the slot that was just emptied. For
        // example, after "12" the index drops from 2 to 1 and the second slot is cleared.
        deleteLastDigit();

        switch (mIndex) {
            case firstIndex:
                digit1View.setText("");
                break;
            case secondIndex:
                digit2View.setText("");
                break;
            case thirdIndex:
                digit3View.setText("");
                break;
            case fourthIndex:
                digit4View.setText("");
                break;

            default:
                break;
        }

        DebugLog.i(TAG, "onDeleteClick::mText.length()::" + inputText.length() + ":mText:" + inputText);
    }

    /**
     * Digits outside slots 0 to 3, or after a full four-digit entry, are dropped. On the fourth
     * digit the listener receives the whole string, e.g. "4821", and the index stays at 3 instead
     * of advancing.
     */
    private void appendDigit(int digit) {
        if (mIndex < firstIndex || mIndex > fourthIndex || inputText.length() >= 4)
            return;
        inputText.append(digit);
        DebugLog.i(TAG, "mIndex::" + mIndex + ":mText:" + inputText);
        if (mIndex == fourthIndex && finishListener != null && inputText != null) {
            finishListener.onNumericEditTextFinish(inputText.toString());
        } else {
            mIndex++;
        }
    }

    /**
     * Steps back before deleting, so the removed character is the one before the current slot,
     * e.g. after "12" the index goes from 2 to 1 and "2" is removed. After a full entry the index
     * stays at 3 and the fourth digit is removed.
     */
    private void deleteLastDigit() {
        if (mIndex > 0 && inputText.length() <= mIndex) {
            mIndex--;
        }
        if (inputText.length() > mIndex) {
            inputText.deleteCharAt(mIndex);
        }
    }

    public void setOnNumericEditTextListener(OnNumericEditTextListener onNumericEditTextListener) {
        finishListener = onNumericEditTextListener;
    }

    /**
     * delete(0, 4) empties the buffer because it never holds more than four digits. Resetting the
     * index lets the next entry reach the finish listener again.
     */
    public void reset() {
        digit1View.setText("");
        digit2View.setText("");
        digit3View.setText("");
        digit4View.setText("");
        mIndex = 0;
        inputText.delete(0, 4);
    }

    public interface OnNumericEditTextListener {
        public void onNumericEditTextFinish(String text);
    }
}
