/*
 * Shows a PIN lock screen that holds the app until the user enters the account's lock password on
 * an on-screen numeric keyboard. Key presses go from the keyboard into the numeric edit text, and
 * its finish callback passes the typed code to handleInputFinish, which checks it against the
 * account session. A match finishes the activity and saves success in preferences. Each mismatch
 * lowers a static retry counter, and running out clears the lock password and sends the user to
 * login. The forgot-password row offers the same reset through a two-button dialog, and lifecycle
 * overrides route any throwable to the crash handler.
 */
package com.jaldevel.drive.ui.account;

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

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.imageloader.ImageLoader;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.LoginNavigator;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager;
import com.jaldevel.drive.ui.widget.NumericEditText;
import com.jaldevel.drive.ui.widget.NumericKeyboard;
import com.jaldevel.drive.util.ScreenShotListenManager;

/**
 * Listens to both the keyboard (digit, delete, cancel) and the edit text (finish), so all input
 * passes through this class.
 */
public class VerifyCodedLockActivity extends BaseActivity implements NumericEditText.OnNumericEditTextListener,
        NumericKeyboard.OnNumericKeyboardListener {
    /**
     * Starting value of the retry counter. Counting down from 4, wrong entries show 4, 3, 2 and 1
     * remaining tries, and the fifth wrong entry, with the counter at 0, clears the lock password
     * and logs out.
     */
    public static final int MAX_RETRY_TIMES = 4;
    private static final String TAG = "VerifyCodedLockActivity";

    /**
     * Static, so the count is shared by every instance and survives the activity being finished
     * and reopened while the process lives; a correct entry or a logout resets it to the maximum.
     */
    private static int sRetryTimes = MAX_RETRY_TIMES;
    /**
     * Read by logoutAndInitErrorTimes to choose the login navigation flag: 1 when set, 0
     * otherwise.
     */
    private static boolean sIsStartAppFromWapPage = false;

    private TextView mPrompt;
    private View mInputRl;
    private NumericKeyboard mKeyboard;
    private NumericEditText mNumericEditText;
    private TextView mErrorPrompt;
    private Context mContext;
    private Activity mActivity;
    private ScreenShotListenManager mScreenShotListenManager;
    /**
     * True from each onResume until the first digit press, so the lock usage event is counted at
     * most once per resume.
     */
    private boolean mIsNeedStatistics = false;

    @Override
    protected void onCreate(Bundle arg0) {
        try {
            // Android requires window features to be requested before any content view is added,
            // so this comes ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContext = this;
            mActivity = this;
            super.onCreate(arg0);

            // The listener is created once here and only listens between onResume and onStop.
            mScreenShotListenManager = ScreenShotListenManager.getInstance(this.getApplicationContext());
            mScreenShotListenManager.setOnScreenShotListener(mScreenShotListenManager.createListener());
        } catch (Throwable e) {
            try {
                // If the crash handler itself throws, that throwable is rethrown unchecked so it
                // is not swallowed; the other lifecycle overrides follow the same pattern.
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    protected void onResume() {
        try {
            // Re-armed on every resume so the next first key press is counted again.
            mIsNeedStatistics = true;
            super.onResume();

            mScreenShotListenManager.startListen();
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_coded_lock;
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();

            mScreenShotListenManager.stopListen();
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            mIsNeedStatistics = false;
            super.onDestroy();
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    protected void initView() {
        mPrompt = findViewById(R.id.prompt);
        mErrorPrompt = findViewById(R.id.error_prompt);
        mInputRl = findViewById(R.id.input_rl);

        View diagviewright = findViewById(R.id.diagviewright);

        View repwdLayout = findViewById(R.id.repwd_layout);
        repwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showTowButtonDialog(mActivity, mContext,R.string.surecancel ,
                        R.string.surecreatepwd ,R.string.createpwd , null);
            }
        });
        ImageView portraitView = findViewById(R.id.portrait);
        TextView nickTextView = findViewById(R.id.nick);
        int screenHeight = DeviceInfoUtils.getScreenHeight();
        // Screens at most 1280 tall hide the avatar panel; on taller ones, for example 1920, the
        // avatar and name are loaded into it.
        if (screenHeight <= 1280) {
            diagviewright.setVisibility(View.GONE);
        } else {
            diagviewright.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(AccountManager.AccountSession.getAvatarUrl(),
                    R.drawable.file_list_head_not_portrait, portraitView);
            String nickName = AccountManager.AccountSession.getDisplayName();
            // Falls back to the uid when the display name is null or empty.
            if (TextUtils.isEmpty(nickName)) {
                nickTextView.setText(AccountManager.AccountSession.getUid());
            } else {
                nickTextView.setText(nickName);
            }
        }

        // Created only once, so a repeated initView reuses the same keyboard and edit text; the
        // keyboard listener is reattached each time, the edit text listener only at creation.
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
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Replacing the stored intent makes later getIntent calls see the newest launch
            // instead of the one that created the activity.
            setIntent(intent);
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    public void onNumericClick(int keyCode) {
        DebugLog.d(TAG, "onNumericClick:");
        // Any new digit hides the error left by the previous wrong attempt.
        mErrorPrompt.setVisibility(View.INVISIBLE);
        if (mIsNeedStatistics) {
            JaldevelStatisticsLog.countEvent("total_code_lock");
            mIsNeedStatistics = false;
        }
        mNumericEditText.onNumericClick(keyCode);
    }

    @Override
    public void onDeleteClick() {
        DebugLog.d(TAG, "onDeleteClick:");

        mNumericEditText.onDeleteClick();
    }

    @Override
    public void onCancleClick() {
        DebugLog.d(TAG, "onCancleClick:");
        // Cancel sends the whole task to the background instead of finishing, so the lock screen
        // remains in place when the app returns.
        moveTaskToBack(true);
    }

    @Override
    public void onNumericEditTextFinish(String text) {
        DebugLog.d(TAG, "onNumericEditTextFinish:");
        handleInputFinish(text);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Holding menu produces events with a repeat count above zero; those are consumed here,
        // while the first press and all other keys go through normal dispatch.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * 输入完成后，校验锁屏密码并处理剩余重试次数
     */
    private void handleInputFinish(String input) {
        DebugLog.d(TAG, "handleInputFinish:");
        // A null code is ignored, leaving the counter and the screen unchanged.
        if (input == null) {
            return;
        }
        String uid = AccountManager.AccountSession.getUid();
        DebugLog.d(TAG, "handleInputFinish:uid::" + uid);
        boolean has = AccountManager.AccountSession.hasLockPassword();
        DebugLog.d(TAG, "handleInputFinish:has::" + has);
        // Without a uid or a stored lock password there is nothing to check against, so the user
        // sees an error toast and is sent to login.
        if (!TextUtils.isEmpty(uid) && has) {
            boolean uniformity = AccountManager.AccountSession.isPasswordMatch(String.valueOf(input));
            DebugLog.d(TAG, "handleInputFinish:uniformity::" + uniformity);
            if (uniformity) {
                // A correct code restores the full retry budget before leaving.
                sRetryTimes = MAX_RETRY_TIMES;
                finish();
                saveInputPassWorStatus(true);
            } else {
                DebugLog.d(TAG, "handleInputFinish:sRetryTimes::" + sRetryTimes);
                // On the last remaining try a warning dialog is shown along with the usual error
                // text.
                if (sRetryTimes == 1) {
                    DialogManager dialogManager = new DialogManager();
                    dialogManager.showDialog(this, getString(R.string.surecancel),
                            getString(R.string.wrongrepwd), getString(R.string.ok));
                }
                // Zero means the last try was already used: the lock password is cleared, the user
                // is logged out and nothing below runs.
                if (sRetryTimes == 0) {
                    setLockpasswordDisabled(mActivity);
                    finish();
                    return;
                }
                mNumericEditText.reset();
                mPrompt.setText(R.string.inputrepwd);
                mErrorPrompt.setVisibility(View.VISIBLE);
                // The count shown is taken before the decrement; for example 4 is shown on the
                // first mistake, after which the counter drops to 3.
                String errorText = String.format(getResources().getString(R.string.retryrepwd), sRetryTimes);
                mErrorPrompt.setText(errorText);
                sRetryTimes--;
                CodedLockManagerkActivity.showAnimation(mInputRl, this, true);
            }

        } else {
            ToastUtils.showToast(mContext, R.string.error_tips);
            logoutAndInitErrorTimes(mActivity, true);
            finish();

        }
    }

    private static void saveInputPassWorStatus(boolean status) {
        // Stored under is_inputpassword_correct, and commit writes it out at once.
        AppConfig.getPreferences().putBoolean("is_inputpassword_correct",status);
        AppConfig.getPreferences().commit();
    }

    private static void setLockpasswordDisabled(final Activity context) {
        // Marks the check as failed and removes the stored lock password, then logs out, which
        // also resets both retry counters.
        saveInputPassWorStatus(false);
        AccountManager.AccountSession.clearLockPassword();
        logoutAndInitErrorTimes(context, true);
    }

    private static void logoutAndInitErrorTimes(final Activity activity, final boolean isAttachedToWindow) {
        LoginNavigator.navigateToLogin(activity, isAttachedToWindow,
                isStartAppFromWapPage() ? 1 : 0);
        // Resets this class's counter and the one kept by CodedLockManagerkActivity, so a fresh
        // login starts with full retries.
        sRetryTimes = MAX_RETRY_TIMES;
        CodedLockManagerkActivity.initTimes();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: the task goes to the background and the lock is not dismissed.
        moveTaskToBack(true);
    }

    /**
     * 显示2个按钮的dialog
     */
    public static void showTowButtonDialog(final Activity activity, final Context context, final int title,
            final int text, final int right, final DialogCtrListener listener) {
        // Uses no instance state; the given activity is used only to build the dialog and to log
        // out from.
        final DialogManager dialogManager = new DialogManager();

        final Dialog dialog = dialogManager.createDialog(activity, title, text, right, R.string.cancel);
        // Confirming dismisses the dialog, disables the lock and logs out before the caller's
        // listener runs. Cancel only forwards to the listener, which may be null, as it is from
        // the forgot-password row.
        dialogManager.setDialogCtrListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                dialog.dismiss();
                setLockpasswordDisabled(activity);
                if (listener != null) {
                    listener.onOkBtnClick();
                }
            }

            @Override
            public void onCancelBtnClick() {
                if (listener != null) {
                    listener.onCancelBtnClick();
                }
            }
        });
    }

    public static boolean isStartAppFromWapPage() {
        return sIsStartAppFromWapPage;
    }

    public static void setStartAppFromWapPage(final boolean isStartAppFromWapPage) {
        VerifyCodedLockActivity.sIsStartAppFromWapPage = isStartAppFromWapPage;
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        try {
            super.onPostCreate(bundle);
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            try {
                GaeaExceptionCatcher.handler(e);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    // Rethrows any Throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates with its own type;
        // the RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
