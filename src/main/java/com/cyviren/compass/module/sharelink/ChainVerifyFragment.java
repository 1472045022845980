/*
 * Shows the share-link check screen and passes the outcome to the host. The share id, uk and
 * password arrive as arguments. onCreate builds a ChainVerifyPresenter and at once asks it for the
 * share owner's user info. The presenter answers through the ChainVerifyPresenter.IView methods,
 * which switch between the extraction-code row and the captcha row. When a password was passed in,
 * onCreateView submits it on its own and the layout stays hidden until that check fails; otherwise
 * the user types the code and submits with the button or the keyboard's Done key. Success and
 * failure reach the host through VerifyResultListener.
 */
package com.cyviren.compass.module.sharelink;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.cyviren.compass.account.io.model.UserInfoBean;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.LoadingDialog;

/**
 * covers chain share fragment.
 */
public class ChainVerifyFragment extends BaseFragment implements View.OnClickListener, ChainVerifyPresenter.IView,
        TextView.OnEditorActionListener {

    /**
     * Argument key that getInstance writes and onCreate reads back; whether SHARE_PASSWORD holds a
     * non-null value decides between automatic and manual mode.
     */
    private static final String SHARE_ID = "share_id";

    private static final String SHARE_PASSWORD = "share_password";

    private static final String SHARE_UK = "share_uk";

    public static final String TAG = "ChainVerifyFragment";

    private EditText mExtractionText;

    private TextView mExtractionErrMsg;

    private EditText mCodeText;

    private TextView mCodeErrMsg;

    private ImageView mCodeImage;

    private TextView mCodeImageMsg;

    private View mCodeProgressBar;

    private Dialog mLoadingDialog;

    private ChainVerifyPresenter mChainVerifyPresenter;

    /**
     * Password read from the arguments; it stays null when none was passed, and onCreate then
     * picks manual entry.
     */
    private String mPassword = null;

    private TextView mUserName;

    private ImageView mVipStatus;

    private TextView mUserSignature;

    private Button mAddFriend;

    private Button mSendMessage;

    private RelativeLayout mChainHeadView;

    /**
     * True when a password came with the arguments: onCreateView then submits it at once, and
     * onResume keeps the layout hidden while that check is pending.
     */
    private boolean isFromOutside;

    /**
     * Set by onAutoVerifyFailed and cleared in showVerifySuccessView; together with isFromOutside
     * it decides the layout's visibility in onResume.
     */
    private boolean isAutoCheckFail;

    /**
     * Host callback; it may be null, so every call through it is guarded.
     */
    private VerifyResultListener mVerifyResultListener;

    /**
     * 获取碎片的实例
     *
     * @param shareId       share Id
     * @param shareUk       share Uk
     * @param sharePassWord share PassWord
     * @return fragment
     */

    public static ChainVerifyFragment getInstance(String shareId, String shareUk, String sharePassWord) {
        // The three values go into the arguments so a re-created fragment can read them again in
        // onCreate; the isAutoCheckFail set here is only on this new instance, and a re-created
        // one starts at the field default, which is also false.
        ChainVerifyFragment mFragment = new ChainVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SHARE_ID, shareId);
        bundle.putString(SHARE_UK, shareUk);
        bundle.putString(SHARE_PASSWORD, sharePassWord);
        mFragment.setArguments(bundle);
        mFragment.isAutoCheckFail = false;
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String shareId = null;
        String shareUk = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            shareId = getArguments().getString(SHARE_ID);
            mPassword = getArguments().getString(SHARE_PASSWORD);
            shareUk = getArguments().getString(SHARE_UK);
        }
        // Any non-null password selects automatic mode, and the last presenter argument then skips
        // the loading dialog for its first verify call.
        if (null != mPassword) {
            mChainVerifyPresenter = new ChainVerifyPresenter(this, shareId, shareUk, true);
            isFromOutside = true;
        } else {
            mChainVerifyPresenter = new ChainVerifyPresenter(this, shareId, shareUk, false);
            isFromOutside = false;
        }
        // Asks for the share owner's user info right away; the answer goes to updateUserInfo,
        // which writes to mUserName, a field only assigned in onCreateView.
        mChainVerifyPresenter.loadShareInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.fragment_chain_verify, container);
        mUserName = (TextView) findViewById(R.id.user_name);
        mExtractionText = (EditText) findViewById(R.id.edit_extraction);
        // Done on the extraction field submits through onEditorAction; showVerifyCodeErrView later
        // changes it to Next so focus can move on to the captcha field.
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mExtractionText.setOnEditorActionListener(this);
        mExtractionErrMsg = (TextView) findViewById(R.id.extraction_err_msg);
        mCodeText = (EditText) findViewById(R.id.edit_code);
        // No ime option is set on the captcha field here; showVerifyCodeErrView gives it Done when
        // the captcha row is shown.
        mCodeText.setOnEditorActionListener(this);
        mCodeErrMsg = (TextView) findViewById(R.id.code_err_msg);
        mCodeImage = (ImageView) findViewById(R.id.code_img);
        mCodeImageMsg = (TextView) findViewById(R.id.code_img_msg);
        // Tapping the caption under the captcha image asks for a new captcha; see onClick.
        mCodeImageMsg.setOnClickListener(this);
        mCodeProgressBar = findViewById(R.id.code_img_loading);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // Runs only after the error and captcha views are found, because a failing check can
        // update them during this call: an empty password makes the presenter call
        // showExtractionErrView straight away. The code passed is null, which the presenter
        // accepts while needVerifyCode is still false.
        if (isFromOutside) {
            autoVerifyExtraction(mPassword);
            mExtractionText.setText(mPassword);
        }
        mVipStatus = (ImageView) findViewById(R.id.vip_status);
        mUserSignature = (TextView) findViewById(R.id.user_signature);
        mAddFriend = (Button) findViewById(R.id.add_friends_button);
        mAddFriend.setOnClickListener(this);
        mSendMessage = (Button) findViewById(R.id.send_message_button);
        mSendMessage.setOnClickListener(this);
        mChainHeadView = (RelativeLayout) findViewById(R.id.chain_head);
        mChainHeadView.setOnClickListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAutoVerifyFailed() {
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }
        isAutoCheckFail = true;
    }

    /**
     * 更新view的状态
     *
     * @param v current view.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            verifyExtraction();
        } else if (v.getId() == R.id.code_img_msg) {
            // The old captcha image is hidden and the spinner shown until showVerifyCodeErrView
            // receives a new image link.
            mChainVerifyPresenter.refreshCaptcha();
            mCodeImage.setVisibility(View.GONE);
            mCodeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current text of both fields; an empty captcha field gives "", which the presenter
     * treats the same as no captcha. Each manual submit is also logged as a statistics event.
     */
    private void verifyExtraction() {
        String extraction = mExtractionText.getEditableText().toString();
        String code = mCodeText.getEditableText().toString();
        mChainVerifyPresenter.verifyExtraction(extraction, code);
        StatisticsLogForMutilFields.getInstance().logEvent("chain_verify_extraction");
    }

    /**
     * 自动验证口令
     *
     * @param extraction 口令
     */
    public void autoVerifyExtraction(String extraction) {
        // With a null code, the presenter only rejects this call when a captcha is already
        // required.
        mChainVerifyPresenter.verifyExtraction(extraction, null);
    }

    /**
     * 取消加载条
     */
    @Override
    public void dismissLoading() {
        // Does nothing when no dialog was ever shown, as happens for the first submit while
        // loading is suppressed.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 处理键盘完成事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles Done from either edit text; for Next it returns false, so the system moves focus
        // to the next field.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            verifyExtraction();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden only while an automatic check is pending; the error views call this method
        // directly to apply the rule again once isAutoCheckFail has been set.
        if (isFromOutside && !isAutoCheckFail) {
            mLayoutView.setVisibility(View.INVISIBLE);
        } else {
            mLayoutView.setVisibility(View.VISIBLE);
        }
    }

    public void setVerifyResultListener(VerifyResultListener listener) {
        mVerifyResultListener = listener;
    }

    /**
     * 提示口令错误信息
     *
     * @param extractionError 提示错误信息
     */
    @Override
    public void showExtractionErrView(@NonNull String extractionError) {
        // The host hears onAutoVerifyFail from here as well as from onAutoVerifyFailed, so one
        // failure can reach it twice.
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }
        onResume();
        String errMsg = "extraction err:" + extractionError;
        mExtractionErrMsg.setVisibility(View.VISIBLE);
        mExtractionErrMsg.setText(extractionError);
        // This error concerns the extraction code itself, so the whole captcha row is hidden and
        // any typed captcha is cleared; Done on the extraction field then submits again.
        mCodeImage.setVisibility(View.GONE);
        mCodeImageMsg.setVisibility(View.GONE);
        mCodeText.setVisibility(View.GONE);
        mCodeText.setText("");
        mCodeErrMsg.setVisibility(View.GONE);
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        StatisticsLogForMutilFields.getInstance().logEvent("chain_no_extraction_code");
    }

    /**
     * 提示验证码错误信息
     *
     * @param codeError   提示错误信息
     * @param codePicPath 验证码图片链接
     */
    @Override
    public void showVerifyCodeErrView(@NonNull String codeError, @Nullable String codePicPath) {
        // As in showExtractionErrView, the host is told and the visibility rule is applied again
        // before the captcha row is shown.
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }
        onResume();
        String errMsg = "code err:" + codeError;
        // INVISIBLE hides the extraction message but keeps its space, so the layout does not shift
        // when the captcha row appears.
        mExtractionErrMsg.setVisibility(View.INVISIBLE);
        mCodeImage.setVisibility(View.VISIBLE);
        mCodeImageMsg.setVisibility(View.VISIBLE);
        mCodeText.setVisibility(View.VISIBLE);
        mCodeErrMsg.setVisibility(View.VISIBLE);
        mCodeErrMsg.setText(codeError);
        // Failure paths pass a null link: the image stays visible and the spinner keeps its state.
        // With a link, the spinner is hidden and the new image loads into mCodeImage.
        if (!TextUtils.isEmpty(codePicPath)) {
            mCodeImage.setVisibility(View.VISIBLE);
            mCodeProgressBar.setVisibility(View.GONE);
            GlideImageLoader.getInstance().loadImageWithSize(codePicPath, -1, false, mCodeImage,
                    null);
        }
        // Next on the extraction field moves to the captcha field, and Done there submits both
        // values.
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        StatisticsLogForMutilFields.getInstance().logEvent("chain_no_verify_code");
    }

    @Override
    public void showVerifySuccessView(@NonNull String shareId, @NonNull String shareUk, @NonNull String secKey) {
        // Clearing the flag means a later onResume hides the layout again when the fragment is in
        // automatic mode.
        isAutoCheckFail = false;
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onSuccess(shareId, shareUk, secKey);
        }
    }

    /**
     * 显示加载条
     */
    @Override
    public void startLoading() {
        // Stops a second dialog from being stacked on one that is still showing.
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(getActivity());
    }


    /**
     * 更新用户数据
     *
     * @param userInfoBean 用户数据
     */
    @Override
    public void updateUserInfo(UserInfoBean userInfoBean) {
        // Only the name from the user info is shown.
        mUserName.setText(userInfoBean.getName());
    }

    /**
     * The host's view of the result: onSuccess carries the share id, uk and the sec key from the
     * service reply, and onAutoVerifyFail is raised from the failure paths.
     */
    public interface VerifyResultListener {

        void onSuccess(@NonNull String shareId, @NonNull String shareUk, @NonNull String secKey);

        void onAutoVerifyFail();
    }
}
