/*
 * Shows a numeric lock screen that stays until the stored lock password is entered. Presses on
 * NumericKeyboard are passed to NumericEditText, which calls onNumericEditTextFinish when input is
 * complete. handleInputFinish then checks the password with Account.instance. Failures are counted
 * in the static sRetryTimes, which lives as long as the process and so survives recreation of the
 * activity. When the count runs out, or the user confirms the forget dialog, the lock password is
 * cleared, the user is logged out and both retry counters are reset. Back and cancel move the task
 * to the background instead of closing the screen.
 */
package com.cyviren.compass.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.ImageLoader;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.login.AccountChangeHandler;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.widget.NumericEditText;
import com.cyviren.compass.ui.widget.NumericKeyboard;
import com.cyviren.compass.util.ScreenShotListenManager;

public class VerifyCodedLockActivity extends BaseActivity
        implements NumericKeyboard.OnNumericKeyboardListener, NumericEditText.OnNumericEditTextListener {

    /**
     * 最大失败次数
     */
    public static final int MAX_RETRY_TIMES = 4;

    private static final String TAG = "VerifyCodedLockActivity";

    /**
     * Process-wide flag set from outside through setStartAppFromWapPage. It is read only at
     * logout, where it becomes the third argument of AccountChangeHandler.logout (1 when set, 0
     * otherwise).
     */
    private static boolean sIsStartAppFromWapPage = false;
    /**
     * Static so that failures still count when a new instance of this activity is created. It is
     * reset to MAX_RETRY_TIMES on success and on every logout.
     */
    private static int sRetryTimes = MAX_RETRY_TIMES;
    private Context mContext;
    private Activity mActivity;
    private NumericKeyboard mKeyboard;
    private NumericEditText mNumericEditText;
    private View mInputRl;
    private TextView mPrompt;
    private TextView mErrorPrompt;
    private ScreenShotListenManager mScreenShotListenManager;
    /**
     * Set on each onResume and cleared by the first digit press, so "total_code_lock" is counted
     * at most once per resume.
     */
    private boolean mIsNeedStatistics = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Requested before super.onCreate, because Android requires window features to be set
            // before any content is added to the window.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContext = this;
            mActivity = this;
            super.onCreate(savedInstanceState);

            // Created here, started in onResume and stopped in onStop, so screenshots are watched
            // only while the screen is visible.
            mScreenShotListenManager = ScreenShotListenManager.newInstance(getApplicationContext());
            mScreenShotListenManager.setListener(mScreenShotListenManager.createDefaultListener());
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity. The whole task goes to the background and the lock
        // screen stays on top when the app returns.
        moveTaskToBack(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_coded_lock;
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only repeated events from a held key are affected. A repeated menu key event is
        // consumed, while the first press and all other keys go through normally.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initView() {
        mPrompt = findViewById(R.id.verify_coded_lock_pw_prompt);
        mErrorPrompt = findViewById(R.id.verify_codedlock_tv_prompt_error);
        mInputRl = findViewById(R.id.include_set_coded_lock_et);
        View llHeader = findViewById(R.id.ll_header);
        findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming this dialog disables the lock password and logs out, as wired in
                // showTowButtonDialog. No extra callback is passed.
                showTowButtonDialog(mActivity, mContext, R.string.coded_lock_tip, R.string.coded_lock_forget_tip,
                        R.string.coded_lock_button_logout, null);
            }
        });
        ImageView imgAvatar = findViewById(R.id.avatar_image);
        TextView tvNickName = findViewById(R.id.tv_nickname);
        // 小屏幕上不显示头像和昵称
        if (DeviceInfoUtils.getScreenHeight() <= 1280) {
            llHeader.setVisibility(View.GONE);
        } else {
            llHeader.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Account.instance.getEmail(), R.drawable.default_user_head_icon,
                    imgAvatar);
            String userName = Account.instance.getUserId();
            // The nickname falls back to the value of Account.instance.getAccessToken() when
            // getUserId() is empty.
            if (TextUtils.isEmpty(userName)) {
                tvNickName.setText(Account.instance.getAccessToken());
            } else {
                tvNickName.setText(userName);
            }
        }

        // Both widgets are created only once per instance. The keyboard listener is assigned again
        // on every call.
        if (mKeyboard == null) {
            mKeyboard = new NumericKeyboard(this);
        }
        mKeyboard.setOnNumericKeyboardListener(this);

        if (mNumericEditText == null) {
            mNumericEditText = new NumericEditText(this);
            mNumericEditText.setOnNumericEditTextListener(this);
        }

        CodedLockManagerkActivity.startmInputAnimation(mInputRl, this);

    }

    @Override
    public void onNumericClick(int keyCode) {
        String log = "keyCode:" + keyCode;
        // Any new digit hides the error text left by the last failed attempt.
        mErrorPrompt.setVisibility(View.INVISIBLE);
        if (mIsNeedStatistics) {
            StatisticsLog.countEvent("total_code_lock");
            mIsNeedStatistics = false;
        }
        mNumericEditText.onNumericClick(keyCode);
    }

    @Override
    public void onDeleteClick() {
        mNumericEditText.onDeleteClick();
    }

    @Override
    public void onCancleClick() {
        moveTaskToBack(true);
    }

    @Override
    public void onNumericEditTextFinish(String text) {
        String log = "text::" + text;
        handleInputFinish(text);
    }

    /**
     * Three outcomes are possible: no account or no stored password forces a logout; a correct
     * password unlocks the app; a wrong password uses up one retry.
     */
    private void handleInputFinish(String text) {
        String log = "handleInputFinish:input::" + text;
        if (text == null) {
            return;
        }
        String uid = Account.instance.getAccessToken();
        String uidlog = "handleInputFinish:uid::" + uid;

        boolean has = Account.instance.hasPassword();
        String haslog = "handleInputFinish:has::" + has;

        // When no account is present or no lock password is stored, there is nothing to check
        // against, so the user is logged out and the screen closes.
        if (TextUtils.isEmpty(uid) || !has) {
            ToastUtils.showToast(mContext, R.string.not_login);
            logoutAndInitErrorTimes(mActivity, true);
            finish();
            return;
        }

        boolean uniformity = Account.instance.checkPassword(String.valueOf(text));
        String uniformityLog = "handleInputFinish:uniformity::" + uniformity;

        // Calling finish() does not stop this method, so the success flag is still saved after it.
        if (uniformity) {
            sRetryTimes = MAX_RETRY_TIMES;
            finish();
            saveInputPassWorStatus(true);
        } else {
            // Trace from 4: wrong attempts one to three show 4, 3 and 2 and lower the count to 1.
            // The fourth shows the last-chance dialog, shows 1 and lowers the count to 0. The
            // fifth wrong attempt reaches the branch at 0, which disables the lock and closes the
            // screen.
            String sRetryTimesLog = "handleInputFinish:sRetryTimes::" + sRetryTimes;
            if (sRetryTimes == 1) {
                final DialogBuilder dialogBuilder = new DialogBuilder();
                dialogBuilder.showOneButtonDialog(this, getString(R.string.coded_lock_tip),
                        getString(R.string.coded_lock_last_chance),
                        getString(R.string.coded_lock_button_ok));
            }
            if (sRetryTimes == 0) {
                setLockpasswordDisabled(mActivity);
                finish();
                return;
            }
            // The input is cleared before the next attempt. The message shows the count before the
            // decrement below.
            mNumericEditText.clear();
            mPrompt.setText(R.string.coded_lock_pw_error_retry);
            mErrorPrompt.setVisibility(View.VISIBLE);
            String errorText = String.format(getResources().getString(R.string.codedlock_prompt_error_pw), sRetryTimes);
            mErrorPrompt.setText(errorText);
            sRetryTimes--;
            CodedLockManagerkActivity.showAnimation(mInputRl, this, true);
        }
    }

    /**
     * 密码输入错误，禁用密码时调用
     */
    private static void setLockpasswordDisabled(Activity context) {
        // Order: store the incorrect-input flag, clear the stored secret, then log out, which also
        // resets both retry counters.
        saveInputPassWorStatus(false);

        Account.instance.clearSecret();
        //登出当前用户
        logoutAndInitErrorTimes(context, true);
    }

    private static void saveInputPassWorStatus(boolean flag) {
        // The flag is committed at once, so other readers see the result right after this call.
        ConfigManager3.getInstance().putBoolean("is_inputpassword_correct", flag);
        ConfigManager3.getInstance().commit();
    }

    /**
     * 切换账号并且初始化错误次数
     */
    private static void logoutAndInitErrorTimes(Activity context, boolean hasNewPass) {
        // The wap-page flag is read at the moment of logout, so it must be set before this runs.
        AccountChangeHandler.logout(context, hasNewPass,
                VerifyCodedLockActivity.isStartAppFromWapPage() ? 1 : 0);
        //初始化为最多次数
        sRetryTimes = MAX_RETRY_TIMES;
        // The retry count kept by CodedLockManagerkActivity is reset together with this one.
        CodedLockManagerkActivity.initTimes();
    }

    /**
     * 显示两个按钮的对话框
     */
    public static void showTowButtonDialog(Activity activity, Context context,
    int titleResId, int msgResId, int okResId, final DialogCtrListener callback) {
        final DialogBuilder dialogBuilder = new DialogBuilder();
        // The OK button uses okResId and the cancel button always uses coded_lock_button_cancel.
        final Dialog dialog = dialogBuilder.showTwoButtonDialog(activity, titleResId, msgResId, okResId,
                R.string.coded_lock_button_cancel);

        dialogBuilder.setOnDialogCtrListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                // On OK the dialog is dismissed, the lock password is disabled and the user is
                // logged out, all before the optional callback runs. A null callback is skipped.
                dialog.dismiss();
                setLockpasswordDisabled(activity);
                if (callback != null) {
                    callback.onOkBtnClick();
                }
            }

            @Override
            public void onCancelBtnClick() {
                // Cancel only forwards to the callback. It does not disable anything here.
                if (callback != null) {
                    callback.onCancelBtnClick();
                }
            }
        });
    }

    public static void setStartAppFromWapPage(boolean isStartAppFromWapPage) {
        VerifyCodedLockActivity.sIsStartAppFromWapPage = isStartAppFromWapPage;
    }

    public static boolean isStartAppFromWapPage() {
        return VerifyCodedLockActivity.sIsStartAppFromWapPage;
    }

    @Override
    protected void onResume() {
        try {
            // Set before super.onResume, so the first digit press after each resume is counted.
            mIsNeedStatistics = true;
            super.onResume();
            mScreenShotListenManager.startListen();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Replaces the stored intent, so later getIntent() calls see the newest launch rather
            // than the first.
            setIntent(intent);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            mScreenShotListenManager.stopListen();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            mIsNeedStatistics = false;
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

}
