/*
 * Drives a four-digit passcode screen in one of three modes, chosen by the SET_CODEDLOCK_TYPE
 * extra: setting a new code (INIT), changing it (RESET) or turning it off (CLOSE). Digits flow
 * from the NumericKeyboard into the NumericEditText, whose finish callback routes a complete value
 * to the handler for the mode. Setting needs the code entered twice and saves it through
 * AccountManager.AccountSession when both entries match, while turning off checks the code and
 * clears it. Changing first checks the old code, then switches mResetType and reuses the setting
 * flow. Failed checks count down static retry counters shared by every instance, and running out
 * clears the lock and opens login.
 */
package com.jaldevel.drive.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.LoginNavigator;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.widget.NumericEditText;
import com.jaldevel.drive.ui.widget.NumericKeyboard;
import com.jaldevel.drive.ui.widget.titlebar.CommonTitleBar;
import com.jaldevel.drive.util.ScreenShotListenManager;

/**
 * 密码锁界面管理类,设置密码锁，关闭密码锁修改密码都用这个
 */
public class CodedLockManagerkActivity extends BaseActivity
        implements NumericEditText.OnNumericEditTextListener,
        NumericKeyboard.OnNumericKeyboardListener {

    /**
     * Tag for the DebugLog calls in this class.
     */
    private final String TAG = CodedLockManagerkActivity.class.getSimpleName();

    /**
     * 重置密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_RESET = 0;

    /**
     * 启动密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_INIT = 1;

    /**
     * 关闭密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_CLOSE = 2;

    /**
     * Event id sent to PerformanceTracker when close mode clears the stored lock.
     */
    public static final int CODEDLOCK_FINISH = 0x447;

    /**
     * Phases of reset mode: CHECK sends input to the close handler to verify the old code, and
     * CHANGE sends it to the set-and-confirm flow.
     */
    public static final int TYPE_RESET_CHECK = 3;
    public static final int TYPE_RESET_CHANGE = 4;
    /**
     * Intent extra key that holds one of the three mode constants.
     */
    public static final String SET_CODEDLOCK_TYPE = "SetCodedLockType";
    private int mResetType;
    private int mActivityType;

    private Context mContext;
    private Activity mActivity;

    private NumericKeyboard mKeyboard;

    private CommonTitleBar titlebar;

    private View mTvForget;

    private TextView mErrorPrompt;
    private TextView mExplainPrompt;

    private ScreenShotListenManager mScreenShotListenManager;
    private NumericEditText mNumericEditText;

    private TextView mPrompt;
    private View mInputRl;

    /**
     * First entry of the set flow; "" means no entry yet, and any other value is waiting to be
     * confirmed by a second entry.
     */
    private String mCodeLock = "";
    /**
     * Failed attempts left; static, so the counts carry over to later instances until initTimes
     * restores both to 4.
     */
    private static int mRetryTimesResetLock = 4;
    private static int mRetryTimesCloseLock = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            mContext = this;
            mActivity = this;

            // The mode is read before super.onCreate so the fields are set early. With no extras
            // the activity finishes, and mActivityType keeps its default 0, the reset value.
            if (getIntent().getExtras() != null) {
                mActivityType = getIntent().getExtras().getInt(SET_CODEDLOCK_TYPE);
            } else {
                finish();
            }

            // Reset mode always starts by checking the old code.
            if (mActivityType == CODEDLOCK_MANAGER_TYPE_RESET) {
                mResetType = TYPE_RESET_CHECK;
            }

            // Requested before super.onCreate, since window features must be requested before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The listener is created here, started in onResume and stopped in onPause, so this
            // must run first.
            mScreenShotListenManager = ScreenShotListenManager.getInstance(getApplicationContext());
            mScreenShotListenManager.setListener(mScreenShotListenManager.createListener());
        } catch (Throwable e) {
            // Any Throwable thrown in this callback goes to GaeaExceptionCatcher instead of
            // propagating; the other lifecycle overrides follow the same pattern.
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            mScreenShotListenManager.startListening();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            mScreenShotListenManager.stopListening();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {

        titlebar = findViewById(R.id.title_bar);
        mPrompt = findViewById(R.id.prompt);
        mErrorPrompt = findViewById(R.id.error_prompt);
        mExplainPrompt = findViewById(R.id.explain_prompt);
        mInputRl = findViewById(R.id.layout_mInput);
        mTvForget = findViewById(R.id.tv_forget);
        mTvForget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onForgetClick(view);
            }
        });
        startmInputAnimation(mInputRl, this);
        // Runs after the views are found, because initTitle and the error prompt logic use them.
        initParam();
    }

    private void initParam() {
        //设置标题title
        initTitle(mActivityType);
        if (mKeyboard == null) {
            mKeyboard = new NumericKeyboard(this);
        }
        mKeyboard.setOnNumericKeyboardListener(this);
        initmNumericEditText();
        //错误提示信息
        if (!mErrorPrompt.isShown()) {
            if (mActivityType == CODEDLOCK_MANAGER_TYPE_RESET &&
                    (mRetryTimesResetLock < 4)) {
                mErrorPrompt.setVisibility(View.VISIBLE);
                String format = getResources()
                        .getString(2132282864);
                String error = String.format(format, mRetryTimesResetLock + 1);
                mErrorPrompt.setText(error);
            } else if (mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE &&
                    (mRetryTimesCloseLock < 4)) {
                mErrorPrompt.setVisibility(View.VISIBLE);
                String format = getResources()
                        .getString(2132282864);
                String error = String.format(format, mRetryTimesCloseLock + 1);
                mErrorPrompt.setText(error);
            }
        }
    }

    /**
     * Per mode, sets the title and which helper views show. The forget link appears only in the
     * modes that check an existing code, and the explanation text only in INIT.
     */
    private void initTitle(int type) {
        switch (type) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                titlebar.setTitleTxtRes(2132279820);
                mPrompt.setText(2132279819);
                mTvForget.setVisibility(View.VISIBLE);
                break;
            case CODEDLOCK_MANAGER_TYPE_INIT:
                titlebar.setTitleTxtRes(2132282147);
                mTvForget.setVisibility(View.GONE);
                mExplainPrompt.setVisibility(View.VISIBLE);
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                titlebar.setTitleTxtRes(2132279813);
                mTvForget.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Created once. It collects the digits and reports the complete value back through
     * onNumericEditTextFinish.
     */
    private void initmNumericEditText() {
        if (mNumericEditText == null) {
            mNumericEditText = new NumericEditText(this);
            mNumericEditText.setOnNumericEditTextListener(this);
        }
    }

    @Override
    public void onNumericClick(int number) {
        // INVISIBLE hides the old error as soon as typing resumes but keeps its layout space.
        mErrorPrompt.setVisibility(View.INVISIBLE);
        mNumericEditText.onNumericClick(number);
    }

    @Override
    public void onDeleteClick() {
        mNumericEditText.onDeleteClick();
    }

    @Override
    public void onCancleClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns false instead of passing the event to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNumericEditTextFinish(String value) {
        handleInputFinish(value);
    }

    private void handleInputFinish(String value) {

        // Only values of exactly four characters are acted on; shorter or longer ones are ignored.
        if (value.length() != 4) {
            return;
        }

        switch (mActivityType) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                // The reset handler picks the phase from mResetType.
                handleCodedLockReset(value, CODEDLOCK_MANAGER_TYPE_RESET);
                break;
            case CODEDLOCK_MANAGER_TYPE_INIT:
                handleCodedLockInit(value, CODEDLOCK_MANAGER_TYPE_INIT);
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                handleCodedLockClose(value, CODEDLOCK_MANAGER_TYPE_CLOSE);
                break;
            default:
                break;
        }
    }


    /**
     * Two-step entry. On the first step the value is stored and the input is cleared for a repeat.
     * On the second step a match saves the code and finishes, while a mismatch restarts from the
     * first step with a shake and an error. type only changes the toast and the statistics events.
     */
    private void handleCodedLockInit(String value, int type) {

        // An empty mCodeLock means this is the first entry.
        if (mCodeLock != null && mCodeLock.equals("")) {
            mCodeLock = value;
            changePage();
            showAnimation(mInputRl, CodedLockManagerkActivity.this,
                    false);
        } else if (mCodeLock != null && mCodeLock.equals(value)) {
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                ToastUtils.showToast(this, 2132279816);
            } else {
                JaldevelStatisticsLog.logEvent("open_code_lock");
                ToastUtils.showToast(this, 2132282146);
                PerformanceTracker.instance.sendEvent(5001, 0, 0,
                        null);
            }
            // The code is saved only after both entries match.
            AccountManager.AccountSession.saveCodedLock(value);
            finish();
        } else {
            // Clearing the stored entry sends the next input back to the first step.
            mCodeLock = "";
            changePage();
            showAnimation(mInputRl, CodedLockManagerkActivity.this,
                    true);
            mNumericEditText.reset();
            mErrorPrompt.setVisibility(View.VISIBLE);
            if (mExplainPrompt.isShown()) {
                mExplainPrompt.setVisibility(View.GONE);
            }
            mErrorPrompt.setText(2132279822);
            mPrompt.setText(2132279823);
        }
    }

    /**
     * In the CHECK phase the old code is verified by the close handler. On success that handler
     * sets mResetType to CHANGE, so later input goes to the set flow.
     */
    private void handleCodedLockReset(String value, int type) {
        if (mResetType == TYPE_RESET_CHANGE) {
            handleCodedLockInit(value, type);
        } else {
            handleCodedLockClose(value, type);

        }

    }

    /**
     * Compares the entered code with the stored one. With no uid it returns early, leaving the
     * error hidden and the input as it is.
     */
    private void handleCodedLockClose(String value, int type) {
        mErrorPrompt.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(AccountManager.AccountSession.getUid())) {
            return;
        }
        if (AccountManager.AccountSession.checkCodedLock(String.valueOf(value))) {
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                //进入设置新密码界面，清空密码输入框
                mPrompt.setText(2132279817);
                mErrorPrompt.setVisibility(View.INVISIBLE);
                // Switching the phase here routes the next four digits to handleCodedLockInit.
                mResetType = TYPE_RESET_CHANGE;
                mNumericEditText.reset();
                startmInputAnimation(mInputRl, this);
            } else {
                JaldevelStatisticsLog.logEvent("close_code_lock");
                ToastUtils.showToast(this,
                        2132279814);
                if (mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE) {
                    AccountManager.AccountSession.clearCodedLock();
                    PerformanceTracker.instance.sendEvent(CODEDLOCK_FINISH,
                            0, 0, null);
                    PerformanceTracker.instance.sendEvent(5001,
                            0, 0, null);
                }
                finish();
            }
            // A success restores both counters. This still runs after finish(), which does not
            // stop the method.
            initTimes();
        } else {
            // Trace: each counter starts at 4, and freshErrorPrompt shows 4, 3, 2, 1 on successive
            // failures, decrementing each time. On the fourth failure the counter is 1, so a
            // warning dialog also appears. The fifth failure finds 0 and calls forgetPassword.
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                if (mRetryTimesResetLock == 1) {
                    DialogManager dialog = new DialogManager();
                    dialog.show(this, getString(2132279443), getString(
                            2132282862),
                            getString(2132279681));
                }
                if (mRetryTimesResetLock == 0) {
                    forgetPassword();
                    finish();
                    return;
                }
            } else {
                if (mRetryTimesCloseLock == 1) {
                    DialogManager dialog = new DialogManager();
                    dialog.show(this, getString(2132279443), getString(
                            2132282862),
                            getString(2132279681));
                }
                if (mRetryTimesCloseLock == 0) {
                    forgetPassword();
                    finish();
                    return;
                }
            }
            // Restores the prompt, shakes the input, clears it, then shows the remaining count.
            freshPrompt();
            showAnimation(mInputRl, CodedLockManagerkActivity.this,
                    true);
            //清除密码输入框
            mNumericEditText.reset();
            mErrorPrompt.setVisibility(View.VISIBLE);
            freshErrorPrompt();
        }

    }

    /**
     * Clears the input and sets the prompt for the current mode and phase.
     */
    private void changePage() {
        //清除密码输入框
        mNumericEditText.reset();
        freshPrompt();
    }

    /**
     * Reset mode picks its prompt from mResetType; the other modes use a fixed prompt.
     */
    private void freshPrompt() {
        switch (mActivityType) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                // 根据重置状态设置提示，是修改密码界面，还是输入旧密码的初始状态
                if (mResetType == TYPE_RESET_CHECK) {
                    mPrompt.setText(2132282863);
                } else {
                    //第二次是重复密码输入界面
                    mPrompt.setText(2132279818);
                }
                break;
            case CODEDLOCK_MANAGER_TYPE_INIT:
                mPrompt.setText(2132279824);
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                mPrompt.setText(2132282863);
                break;
            default:
                break;
        }
    }

    /**
     * Formats the count before decrementing it, so the first failure shows 4 and leaves 3. INIT
     * matches no case and leaves the text empty.
     */
    private void freshErrorPrompt() {
        String error = "";
        switch (mActivityType) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                String format = getResources()
                        .getString(2132282864);
                error = String.format(format, mRetryTimesResetLock);
                mRetryTimesResetLock--;
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                String formatClose = getResources()
                        .getString(2132282864);
                error = String.format(formatClose, mRetryTimesCloseLock);
                mRetryTimesCloseLock--;
                break;
            default:
                break;
        }

        mErrorPrompt.setText(error);
        // Logs the close counter whatever the mode.
        DebugLog.d(TAG, "mRetryTimesCloseLock::" + mRetryTimesCloseLock);
    }

    /**
     * The shake marks a wrong entry, and the regular animation marks moving on to the next step.
     */
    public static void showAnimation(View v, Context context, boolean mShake) {
        if (mShake) {
            startmInputShakeAnimation(v, context);
        } else {
            startmInputAnimation(v, context);
        }
    }

    public static void startmInputAnimation(View v, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context,
                2130772035);
        v.startAnimation(animation);
    }

    private static void startmInputShakeAnimation(View v, Context context) {
        Animation animation = AnimationUtils.loadAnimation(context,
                2130772040);
        v.startAnimation(animation);
    }


    /**
     * The dialog's OK button only restores both retry counters; cancel does nothing.
     */
    public void onForgetClick(View pv) {
        DebugLog.d(TAG, "onForgetClick:");
        VerifyCodedLockActivity.showTowButtonDialog(mActivity, mContext,
                2132279443, 2132282860,
                2132279889, new DialogCtrListener() {
                    @Override
                    public void onOkBtnClick() {
                        initTimes();
                    }

                    @Override
                    public void onCancelBtnClick() {
                    }
                });

    }

    /**
     * Restores the counters, clears the stored lock, then opens login; the caller finishes this
     * screen.
     */
    private void forgetPassword() {
        initTimes();
        AccountManager.AccountSession.clearCodedLock();

        LoginNavigator.navigateToLogin(this, true, 0);

    }

    /**
     * 初始化重试次数
     */
    public static void initTimes() {
        // Also reached from the forget dialog's OK button, after a successful check and from
        // forgetPassword.
        mRetryTimesResetLock = 4;
        mRetryTimesCloseLock = 4;
    }

    @Override
    protected int getLayoutId() {
        return 2131951711;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows auto-repeated MENU key events (repeat count above zero); the first press is
        // still dispatched.
        if (event.getRepeatCount() > 0 && event.getKeyCode() ==
                KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

}
