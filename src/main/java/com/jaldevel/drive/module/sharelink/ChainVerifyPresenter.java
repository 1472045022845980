/*
 * Runs the share-link password check for an IView: it sends the password, plus a captcha when one
 * is needed, to ShareLinkService and turns the results into view calls. Three result receivers,
 * each given a Handler on the main looper, handle the password check, the captcha fetch and the
 * sharer's profile. A result code of -62 from the check triggers a captcha request. The captcha
 * receiver stores the captcha id in verifyCode, which every later check sends, and sets
 * hasVerifyCodeError, so a retry without a typed captcha is refused locally. autoVerifyPending
 * lets the first automatic check run without a loading dialog.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.io.model.UserInfoBean;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.sharelink.io.model.GetCaptchaResponse;
import com.jaldevel.drive.sharelink.service.ShareLinkService;
import com.jaldevel.drive.ui.view.IBaseView;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.util.ArrayList;

/**
 * 链接验证的Presenter
 */
public class ChainVerifyPresenter {

    private final String mShareId;

    private final String mShareUk;

    private final IView view;

    /**
     * Written just before an error view is shown on check failure, and read only by that same
     * callback.
     */
    private String errorMessage;  // 提取码、验证码错误时错误信息

    /**
     * Captcha id from the last GetCaptchaResponse; it is null until a captcha arrives and is sent
     * with every later check.
     */
    private String verifyCode;  // 获取验证码时返回的验证码标识

    /**
     * Set true once any captcha result arrives, whether success or failure. It is cleared by a
     * successful check and by password-type failures, but kept on network errors.
     */
    private boolean hasVerifyCodeError;  // 是否已经出现验证码验证错误过了

    private ExtractionResultReceiver extractionReceiver;

    private VerifyCodeResultReceiver verifyCodeReceiver;

    private GetUserInfoResultReceiver userInfoReceiver;

    /**
     * Cleared by the first verifyExtraction call that gets past the local checks, so only that one
     * call skips startLoading.
     */
    private boolean autoVerifyPending;  // 为true时首次验证不显示loading

    public ChainVerifyPresenter(IView view, String mShareId, String mShareUk, boolean autoVerifyPending) {
        this.view = view;
        this.mShareId = mShareId;
        // Each receiver posts to its own Handler on the main looper.
        this.extractionReceiver = new ExtractionResultReceiver(this, new Handler(Looper.getMainLooper()));
        this.userInfoReceiver = new GetUserInfoResultReceiver(this, new Handler(Looper.getMainLooper()));
        this.verifyCodeReceiver = new VerifyCodeResultReceiver(this, new Handler(Looper.getMainLooper()));
        this.hasVerifyCodeError = false;
        this.mShareUk = mShareUk;
        this.autoVerifyPending = autoVerifyPending;
    }

    /**
     * 获取分享文件用户信息
     */
    public void fetchUserInfo() {
        // The uk is parsed to a long for the request; an unparsable or null value is sent as -1.
        ShareLinkService.getShareUserInfo(view.getActivity(), userInfoReceiver, new long[]{parseShareUk()}, true);
    }

    /**
     * 获取验证码操作
     */
    public void requestVerifyCode() {
        // Uses the application context; the result goes to verifyCodeReceiver.
        ShareLinkService.requestCaptcha(BaseApplication.getApp(), verifyCodeReceiver, "shareverify");
    }

    /**
     * 验证提取码操作
     */
    public void verifyExtraction(String password, String captcha) {
        // Logs only; a missing captcha does not stop the request at this point.
        if (TextUtils.isEmpty(captcha)) {
            DebugLog.debug("ChainVerifyActivity", "没有验证码");
        }
        // 如果没有提取码, 提示需要提取码, 无需请求
        if (TextUtils.isEmpty(password)) {
            view.showExtractionErrView(view.getActivity().getString(R.string.err_no_extraction));
            return;
        }

        // 如果已经出错过了, 但是用户依然没有补充验证码的操作, 直接进行提示, 而不是请求
        if (hasVerifyCodeError && TextUtils.isEmpty(captcha)) {
            // Example: after a -62 result, submitting with the captcha field empty ends here and
            // shows the required-captcha message with no network call. The null img keeps the
            // current captcha image.
            view.showVerifyCodeErrView(view.getActivity().getString(R.string.err_verify_code_required), null);
            return;
        }

        // In auto mode, the first request after construction skips the dialog and clears the flag;
        // every later request shows it.
        if (!autoVerifyPending) {
            view.startLoading();
        } else {
            autoVerifyPending = false;
        }
        DebugLog.debug("ChainVerifyActivity", "提交验证的提取码为：***");
        DebugLog.debug("ChainVerifyActivity", "提交验证的验证码为：" + captcha);
        // verifyCode is null on the first attempt and holds the stored captcha id once a captcha
        // has been fetched.
        ShareLinkService.verifyShareCode(view.getActivity(), extractionReceiver,
                mShareId, mShareUk, password, captcha, verifyCode);
    }

    private long parseShareUk() {
        // Example: "123" gives 123, while "abc" or null throws NumberFormatException, which is
        // logged, and -1 is returned.
        long uk = -1;
        try {
            uk = Long.parseLong(mShareUk);
        } catch (Exception e) {
            DebugLog.error("ChainVerifyPresenter", "number format:" + e.getMessage());
        }
        return uk;
    }

    /**
     * 验证提取码结果
     */
    private static class ExtractionResultReceiver extends
            BaseResultReceiver<ChainVerifyPresenter> {

        ExtractionResultReceiver(ChainVerifyPresenter tar, Handler handler) {
            super(tar, handler, null);
        }

        @Override
        protected boolean onInterceptResult(ChainVerifyPresenter target, int resultCode, Bundle resultData) {
            DebugLog.debug("Chain", "提取码验证回调中，intercept");
            // When the activity is gone or finishing, the base class decision is inverted;
            // otherwise it is passed through unchanged.
            if (target.view.getActivity() == null || target.view.getActivity().isFinishing()) {
                return !super.onInterceptResult(target, resultCode, resultData);
            }
            return super.onInterceptResult(target, resultCode, resultData);
        }

        @Override
        protected void onSuccess(ChainVerifyPresenter target, Bundle resultData) {
            super.onSuccess(target, resultData);
            DebugLog.debug("Chain", "提取码验证回调中，success");
            // A call that reached success clears the captcha state even if the key below turns out
            // to be missing.
            target.hasVerifyCodeError = false;
            target.view.dismissLoading();
            // resultData may be null; secKey is then null and the empty-key branch reports
            // failure.
            final String secKey = resultData == null
                    ? null : resultData.getString("com.jaldevel.drive.share.extra.SHARE_SEC_KEY");
            // A success with no key is treated as a failed check and shows the password error.
            if (TextUtils.isEmpty(secKey)) {
                DebugLog.error("ChainVerifyPresenter", "sec key is null");
                target.view.showExtractionErrView(target.view.getActivity().getString(R.string.err_verify_failed));
                DebugLog.debug("Chain", "提取码验证回调中，success，验证势失败请重试");
                return;
            }
            target.view.showVerifySuccessView(target.mShareId, target.mShareUk, secKey);
        }

        @Override
        protected boolean onFailed(ChainVerifyPresenter target, ErrorType errorType,
                                   int resultCode, Bundle resultData) {
            // -62 asks for a captcha. Loading is left up here and dismissed by the captcha
            // receiver's onInterceptResult; that receiver's result then shows the captcha row.
            if (resultCode == -62) {  // 验证码错误
                target.requestVerifyCode();
                DebugLog.debug("Chain", "提取码验证回调中，fail，验证码错误，需要获取验证码图片");
            } else {
                // Marks the check as failed so the fragment will show its layout.
                target.view.onAutoVerifyFailed();
                final Activity activity = target.view.getActivity();

                if (errorType == ErrorType.NETWORK_ERROR) {  // 网络异常
                    target.errorMessage = activity.getString(R.string.network_error);
                    DebugLog.debug("Chain", "提取码验证回调中，fail，网络异常");
                } else if (resultCode == 2) {   // 提取密码验证失败
                    target.errorMessage = activity.getString(R.string.err_verify_failed);
                    target.hasVerifyCodeError = false;
                    DebugLog.debug("Chain", "提取码验证回调中，fail，提取密码验证失败");
                } else {  // 提取密码错误
                    target.errorMessage = activity.getString(R.string.extraction_code_err_tips);
                    target.hasVerifyCodeError = false;
                    DebugLog.debug("Chain", "提取码验证回调中，fail，提取密码错误");
                }

                target.view.dismissLoading();
                // 如果当前有验证码错误了的情况，直接展示验证码错误界面
                if (target.hasVerifyCodeError) {
                    target.view.showVerifyCodeErrView(target.errorMessage, null);
                    DebugLog.debug("Chain", "提取码验证回调中，fail，显示验证码错误view");
                } else {  // 否则显示原来的提取码错误view
                    target.view.showExtractionErrView(target.errorMessage);
                    DebugLog.debug("Chain", "提取码验证回调中，fail，显示密码错误view");
                }
            }
            return !super.onFailed(target, errorType, resultCode, resultData);
        }
    }

    /**
     * 获取验证码结果
     */
    private static class VerifyCodeResultReceiver extends
            BaseResultReceiver<ChainVerifyPresenter> {

        VerifyCodeResultReceiver(ChainVerifyPresenter tar, Handler handler) {
            super(tar, handler, null);
        }

        @Override
        protected boolean onInterceptResult(ChainVerifyPresenter target, int resultCode, Bundle resultData) {
            DebugLog.debug("Chain", "验证码验证回调中，intercept");
            // Same inversion as the password receiver. With a live activity the loading dialog is
            // dismissed first, which covers the -62 path that left it open.
            if (target.view.getActivity() == null || target.view.getActivity().isFinishing()) {
                return !super.onInterceptResult(target, resultCode, resultData);
            }
            target.view.dismissLoading();
            return super.onInterceptResult(target, resultCode, resultData);
        }

        @Override
        protected void onSuccess(ChainVerifyPresenter target, Bundle resultData) {
            DebugLog.debug("Chain", "验证码验证回调中，success");
            final Bundle resultBundle = resultData == null ? Bundle.EMPTY : resultData;
            // A missing response leaves verifyCode and hasVerifyCodeError unchanged and shows
            // nothing.
            final GetCaptchaResponse response = resultBundle.getParcelable("com.jaldevel.drive.RESULT");
            if (response == null) {
                return;
            }
            target.verifyCode = response.mVCode;
            final String image = response.mImg;

            final Activity activity = target.view.getActivity();
            // Reported as a failed check so that a hidden layout becomes visible with the captcha
            // row.
            target.view.onAutoVerifyFailed();
            // The first captcha shows the required message; a later one means the typed captcha
            // was wrong and shows the wrong-captcha message.
            if (target.hasVerifyCodeError) {  // 之前有验证码错误的情况
                DebugLog.debug("Chain", "验证码验证回调中，success，上次是验证码错误");
                target.view.showVerifyCodeErrView(activity.getString(R.string.err_verify_code), image);
            } else {  // 之前没有验证码错误的情况
                DebugLog.debug("Chain", "验证码验证回调中，success，第一次验证码错误");
                target.view.showVerifyCodeErrView(activity.getString(R.string.err_verify_code_required), image);
            }
            // Set after the message is chosen, so the choice reflects the state before this
            // captcha.
            target.hasVerifyCodeError = true;
            super.onSuccess(target, resultBundle);
        }

        @Override
        protected boolean onFailed(ChainVerifyPresenter target, ErrorType errorType,
                                   int resultCode, Bundle resultData) {
            final Activity activity = target.view.getActivity();
            // A failure still shows the captcha row, with no image, and sets the same flag, so the
            // next submit without a captcha is refused locally; verifyCode keeps its old value.
            target.view.onAutoVerifyFailed();
            if (target.hasVerifyCodeError) {  // 之前有验证码错误的情况
                DebugLog.debug("Chain", "验证码验证回调中，fail，上次是验证码错误");
                target.view.showVerifyCodeErrView(activity.getString(R.string.err_verify_code), null);
            } else {  // 之前没有验证码错误的情况
                DebugLog.debug("Chain", "验证码验证回调中，fail，第一次验证码错误");
                target.view.showVerifyCodeErrView(activity.getString(R.string.err_verify_code_required), null);
            }
            target.hasVerifyCodeError = true;
            return super.onFailed(target, errorType, resultCode, resultData);
        }
    }

    /**
     * 获取分享文件用户信息
     */
    private static class GetUserInfoResultReceiver extends
            BaseResultReceiver<ChainVerifyPresenter> {

        public GetUserInfoResultReceiver(ChainVerifyPresenter target, Handler handler) {
            super(target, handler, null);
        }

        @Override
        protected void onSuccess(ChainVerifyPresenter target, Bundle resultData) {
            super.onSuccess(target, resultData);
            if (resultData != null) {
                ArrayList<UserInfoBean> infoList = resultData.getParcelableArrayList("com.jaldevel.drive.RESULT");
                // Only the first entry is shown; a null bundle or an empty list leaves the name
                // unchanged.
                if (CollectionUtils.isNotEmpty(infoList)) {
                    target.view.updateUserInfo(infoList.get(0));
                }
            }
        }
    }

    /**
     * Callbacks the presenter drives. getActivity comes from IBaseView and is used for strings and
     * for the activity checks in the receivers.
     */
    public interface IView extends IBaseView {

        void startLoading();

        void dismissLoading();

        void showExtractionErrView(String tip);

        void showVerifyCodeErrView(String tip, String img);

        void showVerifySuccessView(String shareId, String shareUK, String secKey);

        /**
         * Called on non-captcha check failures and on every captcha result; the fragment then lets
         * onResume show its layout.
         */
        void onAutoVerifyFailed();  // 自动验证失败

        void updateUserInfo(UserInfoBean info);
    }
}
