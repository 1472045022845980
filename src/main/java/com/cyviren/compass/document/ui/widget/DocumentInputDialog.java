/*
 * A dialog anchored to the bottom of the screen at full width, holding a length-limited page
 * field, a total-page label and a confirm button. It shows the soft keyboard when its window gains
 * focus and hides it when focus is lost or the dialog is dismissed. Each focus change first
 * detaches the layout listener from the decor view. On gaining focus, a task posted 100 ms later
 * shows the keyboard, records the decor view's screen position and attaches the listener again.
 * Callers fill the text, button label and click handler through the public setters.
 */
package com.cyviren.compass.document.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.util.LoadingDialogHelper;
import com.torsavio.united.widget.LengthLimitedEditText;

public class DocumentInputDialog extends Dialog implements View.OnLayoutChangeListener {

    private static final String TAG = "AboveInputDialog";

    private LengthLimitedEditText mInputPage;

    private TextView mOk;

    private Activity mActivity;

    private TextView mTotalPage;

    private InputMethodManager inputMethodManager;

    private LoadingDialogHelper mLoadingDialogHelper;

    /**
     * Reused buffer for getLocationOnScreen results as [x, y]. It is filled when the listener is
     * attached and overwritten on every later layout of the decor view.
     */
    private int decorViewOutLocation[] = new int[2];
    /**
     * One third of the decor view's screen Y at the moment the listener is attached. For example,
     * a Y of 900 gives 300.
     */
    private int dialogMinOffset;

    public DocumentInputDialog(Context context, Activity activity) {
        super(context, R.style.AboveInputDialog);
        mActivity = activity;
        // The content view must be set before initDialog, because findViewById searches it and
        // would otherwise return null views.
        setContentView(R.layout.dialog_document_input);
        initDialog();
        // Window gravity, width and animation are set here, before the dialog is first shown.
        updateWindow();
        this.setCancelable(true);
        // 禁止点击dialog外区域，消失
        this.setCanceledOnTouchOutside(false);
        // Used by showInputMethod and hideInputMethod. It is created after the views exist, so the
        // focus and dismiss paths can rely on it.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLoadingDialogHelper = new LoadingDialogHelper(mActivity);
    }

    private void initDialog() {
        mInputPage = findViewById(R.id.et_input_page);
        mOk = findViewById(R.id.tv_right_btn);
        mTotalPage = findViewById(R.id.tv_total_page);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.d(TAG, "onWindowFocusChanged " + "hasFocus = " + hasFocus);
        // Detaching before anything else keeps the layout listener registered only while the
        // dialog holds focus. Otherwise repeated focus gains would stack registrations.
        clearInputMethodStatusListener();
        // Focus loss and a missing window both hide the keyboard, using the edit text's window
        // token.
        if (!hasFocus || getWindow() == null) {
            hideInputMethod(getEditText());
        } else {
            View view = getWindow().getDecorView();
            // The keyboard request and the listener registration run on the decor view's queue
            // after 100 ms, not inside this callback.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(getEditText());
                    listenInputMethodStatus();
                }
            }, 100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // isOutOfBounds also returns true when there is no window, so such a touch dismisses the
        // dialog too.
        if (isOutOfBounds(getContext(), event)) {
            dismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden and the loading indicator closed before super.dismiss, while the
        // edit text is still attached to the window.
        hideInputMethod(getEditText());
        mLoadingDialogHelper.dismissLoading();
        super.dismiss();
    }

    /**
     * 监听输入法弹出状态
     */
    private void listenInputMethodStatus() {
        if (getWindow() == null) {
            return;
        }

        View view = getWindow().getDecorView();
        view.getLocationOnScreen(decorViewOutLocation);
        // Integer division: a screen Y of 1000 gives 333.
        dialogMinOffset = decorViewOutLocation[1] / 3;
        view.addOnLayoutChangeListener(this);
    }

    /**
     * 清除输入法状态监听
     */
    private void clearInputMethodStatusListener() {
        if (getWindow() != null) {
            getWindow().getDecorView().removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Runs on every layout pass of the decor view while attached. It refreshes
     * decorViewOutLocation with the view's current screen position.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        int decorViewY = decorViewOutLocation[1];
        v.getLocationOnScreen(decorViewOutLocation);
    }

    private void updateWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Bottom gravity with MATCH_PARENT width makes the dialog span the screen width and
            // sit at the bottom edge.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.AboveDialogAnimBottom);
        }
    }

    /**
     * 拖到区域外判断
     *
     * @param context
     * @param event
     * @return 是否移出边界
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        // Coordinates are relative to the dialog window. With a slop of 16 and a decor width of
        // 1080, x = 1100 is outside (above 1096) but x = 1090 is inside.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        Window window = getWindow();
        if (window == null) {
            return true;
        }

        final View decorView = window.getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    private void showInputMethod(EditText editText) {
        DebugLog.d(TAG, "showInputMethod");
        // Passes -1, all bits set, as the flags argument.
        inputMethodManager.showSoftInput(editText, -1);
    }

    private void hideInputMethod(EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setEditContent(String content) {
        mInputPage.setText(content);
    }

    /**
     * TextView.setText(int) treats the argument as a string resource id, not a number to display.
     */
    public void setRightBtnText(int right) {
        this.mOk.setText(right);
    }

    public LengthLimitedEditText getEditText() {
        return mInputPage;
    }

    public TextView getTotalPageView() {
        return mTotalPage;
    }

    public void setRightBtnOnClickListener(View.OnClickListener clickListener) {
        mOk.setOnClickListener(clickListener);
    }
    /**
     * Fetches a fresh InputMethodManager from the dialog context instead of using the stored
     * field, with the same hide call as hideInputMethod.
     */
    public void hideSoftKeyboard(){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mInputPage.getWindowToken(), 0);
    }

    public TextView getOk() {
        return mOk;
    }
}
