/*
 * Sets, changes or turns off a four-digit passcode lock, with the mode chosen by an int extra.
 * Digits from the NumericKeyboard go into a NumericEditText, whose finish callback leads to
 * handleInputFinish. That method dispatches on mActivityType: set (enter twice and match), close
 * (check against Account), or reset (check the old code, then enter a new one twice). Wrong
 * entries count down static retry counters, so the counts outlive the activity. Running out clears
 * the secret and logs out, while a correct check or initTimes puts both counters back to 4.
 * Screenshot listening runs only between onResume and onPause.
 */
package com.cyviren.compass.ui.account;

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

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.login.AccountChangeHandler;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.widget.NumericEditText;
import com.cyviren.compass.ui.widget.NumericKeyboard;
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar;
import com.cyviren.compass.util.ScreenShotListenManager;

/**
 * 密码锁设置页, 包括初始化同重新设置
 */
public class CodedLockManagerkActivity extends BaseActivity implements
        NumericKeyboard.OnNumericKeyboardListener, NumericEditText.OnNumericEditTextListener {

    private static final String TAG = "CodedLockManagerkActivity";

    /**
     * 密码锁设置入口intent的key值
     */
    public static final String SET_CODEDLOCK_TYPE = "SetCodedLockType";

    /**
     * 重新设置密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_RESET = 0;

    /**
     * 初始化密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_INIT = 1;

    /**
     * 关闭密码锁
     */
    public static final int CODEDLOCK_MANAGER_TYPE_CLOSE = 2;

    /**
     * 验证密码锁
     */
    public static final int TYPE_RESET_CHECK = 3;

    /**
     * 修改密码锁
     */
    public static final int TYPE_RESET_CHANGE = 4;


    /**
     * 关闭密码锁成功后发送的消息
     */
    public static final int CODEDLOCK_FINISH = 1095;

    // 默认重试次数
    private static int mRetryTimesResetLock = 4;
    /**
     * Both retry counters are static, so every instance shares them and they keep their value
     * after the page finishes. Each starts at 4 and is decremented by freshErrorPrompt after a
     * wrong entry.
     */
    private static int mRetryTimesCloseLock = 4;

    private Context mContext;
    private Activity mActivity;
    // 密码锁设置页的类型
    private int mActivityType;
    // 密码锁重置时的类型
    private int mResetType;
    // 布局的密码锁提示文字
    private TextView mPrompt;
    // 错误信息的展示
    private TextView mErrorPrompt;
    // 解释性文字展示
    private TextView mExplainPrompt;
    // 密码锁输入框展示
    private NumericEditText mNumericEditText;
    // 虚拟密码键盘
    private NumericKeyboard mKeyboard;

    /**
     * Holds the first entry of a new passcode while it is set or changed. Empty means the next
     * four digits count as a first entry, and a non-matching second entry puts it back to empty.
     */
    private String mCodeLock = "";

    private CommonTitleBar titlebar;
    private View mInputRl;
    private View mTvForget;

    /**
     * Configured in onCreate, started in onResume and stopped in onPause, so listening happens
     * only while the page is in the foreground.
     */
    private ScreenShotListenManager mScreenShotListenManager;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            mContext = this;
            mActivity = this;
            // The entry type and mResetType are both set before super.onCreate runs.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing key yields 0, which equals CODEDLOCK_MANAGER_TYPE_RESET.
                mActivityType = bundle.getInt(SET_CODEDLOCK_TYPE);
            } else {
                // finish only schedules the close, so the rest of onCreate still runs with
                // mActivityType left at 0.
                finish();
            }
            // 重置密码锁时 原密码校对情况
            if (mActivityType == CODEDLOCK_MANAGER_TYPE_RESET) {
                // A reset starts in the check phase, where the old passcode must be confirmed
                // before a new one can be entered.
                mResetType = TYPE_RESET_CHECK;
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            mScreenShotListenManager = ScreenShotListenManager.getInstance(getApplicationContext());
            mScreenShotListenManager.setConfig(mScreenShotListenManager.getDefaultConfig());
        } catch (Throwable e) {
            // Any Throwable from setup goes to GaeaExceptionCatcher.handler instead of
            // propagating. The other lifecycle overrides here use the same pattern.
            GaeaExceptionCatcher.handler(e);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_coded_lock;
    }

    /**
     * 初始化界面控制参数
     */
    @Override
    protected void initView() {
        titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        mPrompt = (TextView) findViewById(R.id.set_coded_lock_prompt);
        mErrorPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_error);
        mExplainPrompt = (TextView) findViewById(R.id.set_codedlock_tv_prompt_explain);
        mInputRl = findViewById(R.id.include_set_coded_lock_et);
        mTvForget = findViewById(R.id.tv_forget);
        mTvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetClick(v);
            }
        });
        startmInputAnimation(mInputRl, this);
        initParam();
    }

    /**
     * Shows the title for the mode and attaches the keyboard and input listeners. If an earlier
     * visit left a counter below 4, it also shows the remaining tries. For example, after one
     * wrong reset the message showed 4 and the counter dropped to 3, so re-entering the page shows
     * 3 + 1 = 4, the same number seen last time.
     */
    private void initParam() {
        initTitle(mActivityType);
        if (mKeyboard == null) {
            mKeyboard = new NumericKeyboard(this);
        }

        mKeyboard.setOnNumericKeyboardListener(this);
        initmNumericEditText();

        // 初始化或者修改密码 而且有错误提示 展示错误提示
        if (mErrorPrompt.isShown()) {
            return;
        }
        if (mActivityType == CODEDLOCK_MANAGER_TYPE_RESET
                && mRetryTimesResetLock < 4) {
            mErrorPrompt.setVisibility(View.VISIBLE);
            String msg = String.format(getResources().getString(R.string.coded_lock_tips_f),
                    mRetryTimesResetLock + 1);
            mErrorPrompt.setText(msg);
        } else if (mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE
                && mRetryTimesCloseLock < 4) {
            mErrorPrompt.setVisibility(View.VISIBLE);
            String msg = String.format(getResources().getString(R.string.coded_lock_tips_f),
                    mRetryTimesCloseLock + 1);
            mErrorPrompt.setText(msg);
        }
    }

    public static void initTimes() {
        mRetryTimesResetLock = 4;
        mRetryTimesCloseLock = 4;
    }

    /**
     * Only the reset mode asks for the original code, and only the set mode shows the explanatory
     * text. Reset and close offer the forget link, which set hides. Any other type leaves the
     * layout defaults.
     */
    private void initTitle(int type) {
        switch (type) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                titlebar.setTitleTxtRes(R.string.coded_lock_title_modify);
                mPrompt.setText(R.string.coded_lock_enter_original_code);
                mTvForget.setVisibility(View.VISIBLE);
                break;
            case CODEDLOCK_MANAGER_TYPE_INIT:
                titlebar.setTitleTxtRes(R.string.coded_lock_open);
                mTvForget.setVisibility(View.GONE);
                mExplainPrompt.setVisibility(View.VISIBLE);
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                titlebar.setTitleTxtRes(R.string.coded_lock_title_close);
                mTvForget.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initmNumericEditText() {
        // Created once and bound to this activity, so onNumericEditTextFinish is delivered here.
        if (mNumericEditText == null) {
            mNumericEditText = new NumericEditText(this);
            mNumericEditText.setOnNumericEditTextListener(this);
        }
    }

    @Override
    public void onNumericClick(int value) {
        // Hides the error prompt as soon as typing resumes after a wrong entry.
        mErrorPrompt.setVisibility(View.INVISIBLE);
        mNumericEditText.onNumericClick(value);
    }

    @Override
    public void onDeleteClick() {
        mNumericEditText.onDeleteClick();

    }

    /**
     * Leaves the page without changing the stored passcode.
     */
    @Override
    public void onCancleClick() {
        finish();
    }

    @Override
    public void onNumericEditTextFinish(String mPasscode) {
        // 根据密码锁设置页不同的入口进入不同的操作
        handleInputFinish(mPasscode);
    }

    /**
     * 密码长度为4(位)是, 处理不同入口不同的输入完成事件
     *
     * @param passcode 用户输入的四位密码
     */
    private void handleInputFinish(String passcode) {
        // 满足输入4位密码才可进行验证
        if (passcode.length() != 4) {
            // Only a complete four-digit entry is handled; shorter ones are ignored.
            return;
        }
        switch (mActivityType) {
            // 初始化密码锁
            case CODEDLOCK_MANAGER_TYPE_INIT:
                handleCodedLockInit(passcode, CODEDLOCK_MANAGER_TYPE_INIT);
                break;
            // 重新设置
            case CODEDLOCK_MANAGER_TYPE_RESET:
                handleCodedLockReset(passcode, CODEDLOCK_MANAGER_TYPE_RESET);
                break;
            // 关闭密码锁
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                handleCodedLockClose(passcode, CODEDLOCK_MANAGER_TYPE_CLOSE);
                break;
            default:
                break;
        }
    }

    /**
     * In the check phase the old code goes through the close path with type RESET. Success there
     * switches mResetType to TYPE_RESET_CHANGE, so the next entries go through the set path, still
     * tagged RESET.
     */
    private void handleCodedLockReset(String passcode, int type) {
        if (mResetType == TYPE_RESET_CHANGE) {
            // 1、重置设置
            handleCodedLockInit(passcode, type);
        } else {
            // 2、进入重置界面前加入密码验证
            handleCodedLockClose(passcode, type);
        }
    }

    /**
     * 处理关闭密码锁输入事件
     *
     * @param passcode 用户输入四位密码
     * @param type     设置密码锁的类型
     */
    private void handleCodedLockClose(String passcode, int type) {
        mErrorPrompt.setVisibility(View.INVISIBLE);
        // Without an access token the entry is dropped silently, and the input is not cleared.
        String accountToken = Account.INSTANCE.getAccessToken();
        if (TextUtils.isEmpty(accountToken)) {
            return;
        }
        boolean isEquals = Account.INSTANCE.checkPassword(String.valueOf(passcode));
        if (isEquals) {
            // A correct old code during reset keeps the page open. It asks for the new code,
            // clears the input and slides it back in.
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                mPrompt.setText(R.string.coded_lock_set_new_code);
                mErrorPrompt.setVisibility(View.INVISIBLE);
                mResetType = TYPE_RESET_CHANGE;
                // 还原用户输入布局
                mNumericEditText.clear();
                startmInputAnimation(mInputRl, this);
            } else {
                StatisticsLog.updateCount("close_code_lock");
                ToastUtils.showToast(this,
                        R.string.safe_codedlock_close_success);
                if (mActivityType == CODEDLOCK_MANAGER_TYPE_CLOSE) {
                    // 密码锁关闭成功，清除本地的密码
                    Account.INSTANCE.clearSecret();
                    // Closing the lock clears the stored secret and posts CODEDLOCK_FINISH and
                    // 5001 through actionTracker. The same 5001 message is also sent after a
                    // successful set.
                    MessageDispatcher.actionTracker.sendMessage(
                            CODEDLOCK_FINISH, 0, 0, null);
                    MessageDispatcher.actionTracker.sendMessage(5001, 0, 0, null);
                }
                finish();
            }
            // 密码正确后错误次数重置
            initTimes();
        } else {
            // 密码错误
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                // trigger once only when got second-last chance
                if (mRetryTimesResetLock == 1) {
                    // The counter is read before freshErrorPrompt decrements it. Starting from 4,
                    // wrong entries see 4, 3, 2 and 1, so this warning appears on the fourth wrong
                    // entry.
                    DialogBuilder builder = new DialogBuilder();
                    builder.showAlertDialog(this, getString(R.string.coded_lock_const_notice),
                            getString(R.string.coded_lock_error_solve), getString(R.string.iknown));
                }
                if (mRetryTimesResetLock == 0) {
                    // A fifth wrong entry finds the counter at 0. forgetPassword resets the
                    // counters, clears the secret and logs out, and then the page closes without
                    // the shake or prompt below.
                    forgetPassword();
                    finish();
                    return;
                }
            } else {
                // close
                if (mRetryTimesCloseLock == 1) {
                    // Same count and warning for closing, which uses its own separate counter.
                    DialogBuilder builder = new DialogBuilder();
                    builder.showAlertDialog(this, getString(R.string.coded_lock_const_notice),
                            getString(R.string.coded_lock_error_solve), getString(R.string.iknown));
                }
                if (mRetryTimesCloseLock == 0) {
                    forgetPassword();
                    finish();
                    return;
                }
            }
            // A wrong entry shakes the input and clears it. freshErrorPrompt then shows the
            // current count and decrements it, so it must run after the checks above.
            freshPrompt();
            showAnimation(mInputRl, this, true);
            mNumericEditText.clear();
            mErrorPrompt.setVisibility(View.VISIBLE);
            freshErrorPrompt();
        }
    }

    /**
     * 处理设置密码锁流程
     *
     * @param passcode 用户输入的四位密码
     * @param type     密码锁设置的类型
     */
    private void handleCodedLockInit(String passcode, int type) {
        // 用户第一次输入密码，记录
        if (mCodeLock != null && "".equals(mCodeLock)) {
            // The first entry is stored, the input is cleared, and the prompt changes to ask for
            // confirmation.
            mCodeLock = passcode;
            // 输入完成，用户输入隐藏，提示变化
            changePage();
            showAnimation(mInputRl, this, false);
        } else if (mCodeLock != null && mCodeLock.equals(passcode)) {
            // 用户第二次输入正确
            if (type == CODEDLOCK_MANAGER_TYPE_RESET) {
                ToastUtils.showToast(this,
                        R.string.safe_codedlock_reset_success);
            } else {
                StatisticsLog.updateCount("open_code_lock");
                ToastUtils.showToast(this,
                        R.string.safe_codedlock_init_success);
                MessageDispatcher.actionTracker.sendMessage(
                        5001, 0, 0, null);
            }
            // The passcode is saved only after two matching entries, both when it is first set and
            // when it is changed.
            Account.INSTANCE.setPassword(passcode);
            finish();
        } else {
            // On a mismatch the first entry is discarded, so the following input starts the
            // two-entry sequence over, with a shake and an error message.
            mCodeLock = "";
            // 输入完成，用户输入隐藏，提示变化
            changePage();
            showAnimation(mInputRl, this, true);
            mNumericEditText.clear();
            mErrorPrompt.setVisibility(View.VISIBLE);
            if (mExplainPrompt.isShown()) {
                mExplainPrompt.setVisibility(View.GONE);
            }
            mErrorPrompt.setText(R.string.error_second);
            mPrompt.setText(R.string.please_input_new);
        }
    }

    private void changePage() {
        mNumericEditText.clear();
        freshPrompt();
    }

    /**
     * 切换page, 错误数字提醒不展示，并根据操作类型显示不同的提示信息
     */
    private void freshPrompt() {
        // Sets the prompt for the current mode. During a reset, the check phase asks for the
        // existing code and the change phase asks for the new one.
        switch (mActivityType) {
            // 初始化和重置均需要调用
            case CODEDLOCK_MANAGER_TYPE_INIT:
                mPrompt.setText(R.string.coded_lock_requset);
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                mPrompt.setText(R.string.coded_lock_enter_code);
                break;
            case CODEDLOCK_MANAGER_TYPE_RESET:
                if (mResetType == TYPE_RESET_CHECK) {
                    mPrompt.setText(R.string.coded_lock_enter_code);
                } else {
                    mPrompt.setText(R.string.coded_lock_set_new_code_prompt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 输入框动画, isShake 为 true 时震动, 否则滑入
     *
     * @param view 输入view
     */
    public static void showAnimation(View view, Context context, boolean isShake) {
        if (isShake) {
            startmInputShakeAnimation(view, context);
        } else {
            startmInputAnimation(view, context);
        }
    }

    /**
     * 输入框滑入
     */
    public static void startmInputAnimation(View view, Context context) {
        Animation inputAnimation = AnimationUtils.loadAnimation(context,
                R.anim.push_left_in);
        view.startAnimation(inputAnimation);
    }

    /**
     * 输入框震动
     */
    private static void startmInputShakeAnimation(View view, Context context) {
        Animation inputAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        view.startAnimation(inputAnimation);
    }

    /**
     * 展示剩余重试次数并减少对应的重试次数
     */
    private void freshErrorPrompt() {
        String msg = "";
        switch (mActivityType) {
            case CODEDLOCK_MANAGER_TYPE_RESET:
                msg = String.format(getResources().getString(R.string.coded_lock_tips_f),
                        mRetryTimesResetLock);
                mRetryTimesResetLock--;
                break;
            case CODEDLOCK_MANAGER_TYPE_CLOSE:
                msg = String.format(getResources().getString(R.string.coded_lock_tips_f),
                        mRetryTimesCloseLock);
                mRetryTimesCloseLock--;
                break;
            case CODEDLOCK_MANAGER_TYPE_INIT:
                break;
            default:
                break;
        }
        mErrorPrompt.setText(msg);
        String logMsg = "mRetryTimesCloseLock::" + mRetryTimesCloseLock;
    }

    /**
     * The counters are reset before logout, so the next visit starts again with 4 tries.
     */
    private void forgetPassword() {
        // 重置容错次数的信息
        initTimes();
        Account.INSTANCE.clearSecret();
        AccountChangeHandler.logout(this, true, 0);
    }

    /**
     * Confirming the dialog resets both retry counters, and cancelling does nothing.
     */
    public void onForgetClick(View view) {
        VerifyCodedLockActivity.showTowButtonDialog(mActivity, mContext,
                R.string.coded_lock_const_notice,
                R.string.coded_lock_const_apply_reset, R.string.coded_lock_const_apply,
                new DialogCtrListener() {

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
     * 拦截Menu事件，不导致activity销毁，重建
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Swallows repeated MENU key events (repeat count above 0); the first press still reaches
        // the default handling.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page directly and reports the key as not handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            mScreenShotListenManager.stopListen();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            mScreenShotListenManager.startListen();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

}
