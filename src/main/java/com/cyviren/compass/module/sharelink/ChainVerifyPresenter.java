/*
 * Runs the share-link check for the screen. It starts service requests through
 * ShareServiceLauncher and gets their replies through three BaseResultReceiver subclasses, each
 * built with this presenter and a main-looper Handler. The user-info reply fills the view's name.
 * The extraction reply either hands a sec key to the view or shows an error. The captcha reply
 * stores vCode and shows the captcha row. needVerifyCode is state shared by verifyExtraction and
 * the receivers: a served captcha sets it, so the next submit must include a captcha.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.sharelink.io.model.GetCaptchaResponse;
import com.cyviren.compass.sharelink.service.ShareServiceLauncher;
import com.cyviren.compass.ui.view.IBaseView;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.util.ArrayList;

/**
 * 处理业务逻辑的类
 */
public class ChainVerifyPresenter {
    /**
     * Handles the reply to verifyChainExtraction.
     */
    private static class ExtractionResultReceiver extends BaseResultReceiver<ChainVerifyPresenter> {
        /**
         * construct a BaseResultReceiver instance.
         *
         * @param obj     presenter
         * @param handler handler
         */
        ExtractionResultReceiver(@NonNull ChainVerifyPresenter obj, @NonNull Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull ChainVerifyPresenter obj, @NonNull ErrorType errorType, int resultCode,
                                   @NonNull Bundle resultData) {
            // For -62 a fresh captcha is fetched instead of an error being shown. The loading
            // dialog is not dismissed on this path; the captcha receiver dismisses it in
            // onInterceptResult.
            if (resultCode == -62) {
                obj.refreshCaptcha();
            } else {
                obj.view.onAutoVerifyFailed();
                Activity context = obj.view.getActivity();
                // A network error leaves needVerifyCode as it was, so after a captcha round its
                // text appears in the captcha row. Code 2 and every other code clear the flag and
                // use the extraction row.
                if (errorType == ErrorType.NETWORK_ERROR) {
                    obj.extractionError = context.getString(R.string.network_exception_message);
                } else {
                    if (resultCode == 2) {
                        obj.extractionError = context.getString(R.string.share_link_error);
                        obj.needVerifyCode = false;
                    } else {
                        obj.extractionError = context.getString(R.string.share_link_no_exist);
                        obj.needVerifyCode = false;
                    }
                }
                obj.view.dismissLoading();
                if (obj.needVerifyCode) {
                    obj.view.showVerifyCodeErrView(obj.extractionError, null);
                } else {
                    obj.view.showExtractionErrView(obj.extractionError);
                }
            }
            return !super.onFailed(obj, errorType, resultCode, resultData);
        }

        @Override
        protected boolean onInterceptResult(@NonNull ChainVerifyPresenter obj,
                                            int resultCode, @Nullable Bundle resultData) {
            if (obj.view.getActivity() == null || obj.view.getActivity().isFinishing()) {
                return !super.onInterceptResult(obj, resultCode, resultData);
            }
            return super.onInterceptResult(obj, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull ChainVerifyPresenter obj, @Nullable Bundle resultData) {
            super.onSuccess(obj, resultData);
            // Cleared before the key is checked, so even a reply with an empty key drops the
            // captcha requirement.
            obj.needVerifyCode = false;
            obj.view.dismissLoading();
            // A missing bundle or empty key is shown as a link error, so showVerifySuccessView
            // only ever receives a non-empty key.
            String mSecKey = resultData == null ? null
                    : resultData.getString("com.jaldevel.drive.share.extra.SHARE_SEC_KEY");
            if (TextUtils.isEmpty(mSecKey)) {
                obj.view.showExtractionErrView(obj.view.getActivity().getString(R.string.share_link_error));
                return;
            }
            obj.view.showVerifySuccessView(obj.shareId, obj.shareUk, mSecKey);
        }
    }

    /**
     * Handles replies to refreshCaptcha. Every path except a reply with no captcha object leaves
     * needVerifyCode set to true.
     */
    private static class VerifyCodeResultReceiver extends BaseResultReceiver<ChainVerifyPresenter> {
        /**
         * construct a BaseResultReceiver instance.
         *
         * @param obj     presenter
         * @param handler handler
         */
        VerifyCodeResultReceiver(@NonNull ChainVerifyPresenter obj, @NonNull Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected boolean onFailed(@NonNull ChainVerifyPresenter obj, @NonNull ErrorType errorType, int resultCode,
                                   @NonNull Bundle resultData) {
            Activity context = obj.view.getActivity();
            obj.view.onAutoVerifyFailed();
            // A failed fetch shows the captcha row with no image. The text is "wrong code" if a
            // captcha was already required, otherwise "empty code".
            if (obj.needVerifyCode) {
                obj.view.showVerifyCodeErrView(context.getString(R.string.verify_code_error), null);
            } else {
                obj.view.showVerifyCodeErrView(context.getString(R.string.null_verify_code), null);
            }
            obj.needVerifyCode = true;
            return super.onFailed(obj, errorType, resultCode, resultData);
        }

        @Override
        protected boolean onInterceptResult(@NonNull ChainVerifyPresenter obj,
                                            int resultCode, @Nullable Bundle resultData) {
            if (obj.view.getActivity() == null || obj.view.getActivity().isFinishing()) {
                return !super.onInterceptResult(obj, resultCode, resultData);
            }
            // Here the dialog is closed before success or failure is handled. The extraction
            // receiver instead closes it inside its own handlers.
            obj.view.dismissLoading();
            return super.onInterceptResult(obj, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull ChainVerifyPresenter obj, @Nullable Bundle resultData) {
            // A null bundle is read as Bundle.EMPTY, so the lookup yields null and the method
            // returns with no change to the view.
            Bundle data = resultData == null ? Bundle.EMPTY : resultData;
            GetCaptchaResponse getCaptchaResponse = data.getParcelable("com.jaldevel.drive.RESULT");
            if (getCaptchaResponse == null) {
                return;
            }
            // vCode is sent with every later verifyChainExtraction call, along with the typed
            // code.
            obj.vCode = getCaptchaResponse.mVCode;
            String mImgLink = getCaptchaResponse.mImg;
            Activity context = obj.view.getActivity();
            obj.view.onAutoVerifyFailed();
            // Example: the first -62 finds needVerifyCode false, so the image is shown with the
            // "empty code" text and the flag becomes true. If the typed captcha is rejected with
            // -62 again, the next reply finds the flag true and shows "wrong code".
            if (obj.needVerifyCode) {
                obj.view.showVerifyCodeErrView(context.getString(R.string.verify_code_error), mImgLink);
            } else {
                obj.view.showVerifyCodeErrView(context.getString(R.string.null_verify_code), mImgLink);
            }
            obj.needVerifyCode = true;
            super.onSuccess(obj, data);
        }
    }

    private static class GetUserInfoResultReceiver extends BaseResultReceiver<ChainVerifyPresenter> {

        public GetUserInfoResultReceiver(@NonNull ChainVerifyPresenter obj, @NonNull Handler handler) {
            super(obj, handler, null);
        }

        @Override
        protected void onSuccess(@NonNull ChainVerifyPresenter obj, @Nullable Bundle resultData) {
            super.onSuccess(obj, resultData);
            if (resultData != null) {

                // Only the first entry of the list is shown; an absent bundle or an empty list
                // leaves the view unchanged.
                ArrayList<UserInfoBean> userInfos = resultData.getParcelableArrayList(
                        "com.jaldevel.drive.RESULT");
                if (CollectionUtils.isNotEmpty(userInfos)) {
                    obj.view.updateUserInfo(userInfos.get(0));
                }
            }

        }
    }

    /**
     * The screen this presenter drives; the static receivers reach it through obj.view.
     */
    private final IView view;

    private ExtractionResultReceiver extractionReceiver;

    private VerifyCodeResultReceiver verifyCodeReceiver;

    private GetUserInfoResultReceiver userInfoReceiver;

    private final String shareId;

    private final String shareUk;

    /**
     * Last error text built by ExtractionResultReceiver.onFailed, which is also the only place
     * that reads it.
     */
    private String extractionError;

    /**
     * Captcha value from the latest captcha reply; it is null until such a reply arrives.
     */
    private String vCode;

    /**
     * True once a captcha has been shown, which makes verifyExtraction reject an empty code.
     */
    private boolean needVerifyCode;

    /**
     * When true, the next verifyExtraction skips startLoading and clears this flag.
     */
    private boolean suppressLoading;

    /**
     * construct ChainFragment's Presenter
     *
     * @param chainFragment chain fragment reference.
     * @param shareId       the share id which verify.
     * @param shareUk       the share user id.
     */
    public ChainVerifyPresenter(final IView chainFragment, final String shareId, final String shareUk, boolean suppressLoading) {
        view = chainFragment;
        this.shareId = shareId;
        // Each receiver is built with a Handler on the main looper, the thread that owns the
        // view's widgets.
        this.extractionReceiver = new ExtractionResultReceiver(this, new Handler(Looper.getMainLooper()));
        this.userInfoReceiver = new GetUserInfoResultReceiver(this, new Handler(Looper.getMainLooper()));
        this.verifyCodeReceiver = new VerifyCodeResultReceiver(this, new Handler(Looper.getMainLooper()));
        needVerifyCode = false;
        this.shareUk = shareUk;
        this.suppressLoading = suppressLoading;
    }

    /**
     * Turns the uk string into a long. "123" gives 123, while null or "12a" throws inside
     * parseLong and gives -1.
     */
    private long parseShareUk() {
        long shareUk = -1;
        try {
            shareUk = Long.parseLong(this.shareUk);
        } catch (Exception e) {
            String exceptionMsg = "number format:" + e.getMessage();
        }
        return shareUk;
    }

    /**
     * 刷新验证码
     */
    public void refreshCaptcha() {
        // The reply goes to VerifyCodeResultReceiver, which shows the captcha row.
        ShareServiceLauncher.requestCaptcha(BaseApplication.getInstance(), verifyCodeReceiver, "shareverify");
    }

    /**
     * 加载分享的数据
     */
    public void loadShareInfo() {
        long mUK = parseShareUk();
        // Sends a one-element array with the owner's uk; a malformed uk is sent as -1.
        ShareServiceLauncher.requestUserInfo(view.getActivity(), userInfoReceiver, new long[]{mUK}, true);
    }

    /**
     * 验证口令。
     *
     * @param extraction 分享口令
     */
    public void verifyExtraction(String extraction, String code) {
        boolean hasSetVCode = !TextUtils.isEmpty(code);

        // The checks run in order, first an empty extraction code and then a required but empty
        // captcha. Either one reports through the view and returns without contacting the service.
        if (TextUtils.isEmpty(extraction)) {
            view.showExtractionErrView(view.getActivity().getString(R.string.null_share_extraction));
            return;
        }
        if (needVerifyCode && TextUtils.isEmpty(code)) {
            view.showVerifyCodeErrView(view.getActivity().getString(R.string.null_verify_code), null);
            return;
        }
        // Only the first submit after construction with suppressLoading true runs without the
        // dialog, because the flag is cleared here.
        if (!suppressLoading) {
            view.startLoading();
        }else {
            suppressLoading = false;
        }
        String mMsg = "提交验证的提取码为：" + extraction;
        String mCodeMsg = "提交验证的验证码为：" + code;
        // vCode goes along even when no captcha is pending; it stays null until a captcha reply
        // has been received.
        ShareServiceLauncher.verifyChainExtraction(view.getActivity(), extractionReceiver, shareId, shareUk,
                extraction, code, vCode);
    }


    /**
     * 页面交互接口
     */
    public interface IView extends IBaseView {
        /**
         * Calls the presenter makes into its screen; getActivity comes from IBaseView and supplies
         * strings and the context for service launches.
         */
        void startLoading();

        void dismissLoading();

        void showVerifySuccessView(@NonNull String shareId, @NonNull String shareUk, @NonNull String secKey);

        void showExtractionErrView(@NonNull String extractionError);

        void showVerifyCodeErrView(@NonNull String verifyCodeError, @Nullable String codePicPath);

        void updateUserInfo(UserInfoBean userInfoBean);

        /**
         * Failure paths in the receivers call this before they show an error view.
         */
        void onAutoVerifyFailed();
    }
}
