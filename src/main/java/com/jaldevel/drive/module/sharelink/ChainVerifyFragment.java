/*
 * Shows the share-link password screen and passes user input to a ChainVerifyPresenter, which
 * replies through the IView methods to change what is shown. onCreate reads the arguments set by
 * getInstance, builds the presenter and starts the sharer's profile fetch. onCreateView wires the
 * views and, when a password came in from outside, submits it at once with no captcha. While that
 * automatic check runs, the root view stays invisible. isAutoCheckFail, set by onAutoVerifyFailed,
 * lets onResume show it again. Error callbacks switch the form between a password-only layout and
 * a password-plus-captcha layout, and success is passed on to the VerifyResultListener.
 */
package com.jaldevel.drive.module.sharelink;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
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

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.io.model.UserInfoBean;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.LoadingDialog;

/**
 * 链接验证
 */
public class ChainVerifyFragment extends BaseFragment implements
        View.OnClickListener, TextView.OnEditorActionListener, ChainVerifyPresenter.IView {

    /**
     * Log tag for this screen's debug output.
     */
    public static final String TAG = "ChainVerifyFragment";

    /**
     * Argument keys written by getInstance and read back in onCreate.
     */
    private static final String SHARE_ID = "share_id";
    private static final String SHARE_PASSWORD = "share_password";
    private static final String SHARE_UK = "share_uk";

    private TextView mUserName;

    // 提取码输入
    private EditText mExtractionText;

    private TextView mExtractionErrMsg;

    // 验证码输入
    private EditText mCodeText;

    private TextView mCodeErrMsg;
    // 验证码
    private ImageView mCodeImage;
    // 更换验证码
    private TextView mCodeImageMsg;

    /**
     * Dialog from LoadingDialog.show; startLoading and dismissLoading both check isShowing, so
     * repeated calls do not stack dialogs.
     */
    private Dialog mLoadingDialog;

    private ChainVerifyPresenter mChainVerifyPresenter;

    private VerifyResultListener mVerifyResultListener;

    /**
     * Password passed in by the caller. Null means the user must type one, while any non-null
     * value, even an empty one, starts the automatic check.
     */
    private String mPassword = null;
    // 是否由外部传入提取码
    private boolean isFromOutside;
    /**
     * True after the presenter reports a failed check; onResume shows the layout only when this is
     * true or no password was passed in.
     */
    private boolean isAutoCheckFail;
    private RelativeLayout mChainHeadView;
    private TextView mUserSignature;
    private ImageView mVipStatus;
    private Button mAddFriend;
    private Button mSendMessage;
    /**
     * Spinner shown in place of the captcha image while a new one is requested.
     */
    private View mCodeProgressBar;

    /**
     * 初始化界面的时候, 是否是从外部外部进行密码检查
     */
    public static ChainVerifyFragment getInstance(String shareId, String shareUK, String password) {
        // Only the three strings go into the arguments; the presenter and the isFromOutside flag
        // are rebuilt from them in onCreate.
        ChainVerifyFragment fragment = new ChainVerifyFragment();
        Bundle args = new Bundle();
        args.putString(SHARE_ID, shareId);
        args.putString(SHARE_UK, shareUK);
        args.putString(SHARE_PASSWORD, password);
        fragment.setArguments(args);
        fragment.isAutoCheckFail = false;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mShareId = null;
        String shareUk = null;

        // Without arguments all three stay null, so the presenter runs in manual mode with a null
        // share id.
        if (getArguments() != null) {
            mShareId = getArguments().getString(SHARE_ID);
            mPassword = getArguments().getString(SHARE_PASSWORD);
            shareUk = getArguments().getString(SHARE_UK);
        }
        // The boolean given to the presenter is its autoVerifyPending flag: in auto mode the first
        // verify request skips the loading dialog, since the hidden layout stands in for it.
        if (mPassword != null) {
            mChainVerifyPresenter = new ChainVerifyPresenter(this, mShareId, shareUk, true);
            isFromOutside = true;
        } else {
            mChainVerifyPresenter = new ChainVerifyPresenter(this, mShareId, shareUk, false);
            isFromOutside = false;
        }
        // The result arrives later through updateUserInfo, which writes into mUserName bound in
        // onCreateView.
        mChainVerifyPresenter.fetchUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // mLayoutView and findViewById come from BaseFragment; the base onCreateView is called
        // last and its result returned.
        mLayoutView = inflater.inflate(R.layout.activity_chain_verify_chain, viewGroup);
        mUserName = (TextView) findViewById(R.id.chain_verify_user_name);
        mExtractionText = (EditText) findViewById(R.id.chain_verify_extract);
        // DONE on either input submits through onEditorAction.
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mExtractionText.setOnEditorActionListener(this);
        mExtractionErrMsg = (TextView) findViewById(R.id.chain_verify_extract_err);
        mCodeText = (EditText) findViewById(R.id.chain_verify_code);
        mCodeText.setOnEditorActionListener(this);
        mCodeErrMsg = (TextView) findViewById(R.id.chain_verify_code_err);
        mCodeImage = (ImageView) findViewById(R.id.chain_verify_code_img);
        mCodeImageMsg = (TextView) findViewById(R.id.vip_share_code_change);
        mCodeImageMsg.setOnClickListener(this);
        mCodeProgressBar = findViewById(R.id.chain_verify_code_progressbar);

        findViewById(R.id.chain_verify_btn).setOnClickListener(this);
        // 如果带有外部传入的密码, 自动提交密码, 然后对验证结果进行自动的跳转和页面的显示
        if (isFromOutside) {
            // Runs after the error and captcha views are bound, because an empty password makes
            // the presenter call showExtractionErrView right away, and that method touches those
            // views.
            autoVerifyExtraction(mPassword);
            // The field is filled after submission, so if the check fails the user sees the same
            // password and can edit it.
            mExtractionText.setText(mPassword);
            DebugLog.debug(TAG, "进行自动判断提取码");
        }
        mVipStatus = (ImageView) findViewById(R.id.user_vip_status);
        mUserSignature = (TextView) findViewById(R.id.chain_verify_user_signature);
        mAddFriend = (Button) findViewById(R.id.btn_add_friend);
        mAddFriend.setOnClickListener(this);
        mSendMessage = (Button)findViewById(R.id.btn_send_msg);
        mSendMessage.setOnClickListener(this);
        // 拦截标题栏的点击事件
        mChainHeadView = (RelativeLayout) findViewById(R.id.chain_title_bar);
        mChainHeadView.setOnClickListener(this);

        return super.onCreateView(inflater, viewGroup, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        //若是从外部进入, 则在请求结果返回前, 隐藏密码输入界面, 若请求结果失败, 则显示密码输入界面
        if (isFromOutside && !isAutoCheckFail) {
            // Hidden until the result decides whether the form is needed.
            mLayoutView.setVisibility(View.INVISIBLE);
        } else {
            mLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submits a password with no captcha; used for the password passed in from outside.
     */
    public void autoVerifyExtraction(final String extractionCode) {
        mChainVerifyPresenter.verifyExtraction(extractionCode, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chain_verify_btn) {
            verifyExtraction();
        } else if (v.getId() == R.id.vip_share_code_change) {
            // 请求新的验证码
            mChainVerifyPresenter.requestVerifyCode();
            // The old image is hidden and the spinner shown until showVerifyCodeErrView receives a
            // new image URL.
            mCodeImage.setVisibility(View.GONE);
            mCodeProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only DONE submits. After a captcha error the password field is switched to NEXT, so from
        // then on only the captcha field's DONE submits.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            verifyExtraction();
            return true;
        }
        return false;
    }

    private void verifyExtraction() {
        // Both fields are read even when the captcha row is hidden. showExtractionErrView empties
        // the captcha text, so in that case the captcha goes out as an empty string.
        Editable password = mExtractionText.getEditableText();
        Editable code = mCodeText.getEditableText();
        mChainVerifyPresenter.verifyExtraction(password.toString(), code.toString());
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_verify_extraction");
    }

    public void setVerifyResultListener(VerifyResultListener mVerifyResultListener) {
        this.mVerifyResultListener = mVerifyResultListener;
    }

    @Override
    public void showVerifySuccessView(String mShareId, String shareUk, String secKey) {
        // Reset so that onResume keeps the layout hidden if the fragment resumes again after
        // success.
        isAutoCheckFail = false;
        DebugLog.debug(TAG, "验证成功，isAutoCheckFail设为false");
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onSuccess(mShareId, shareUk, secKey);
        }

    }

    @Override
    public void onAutoVerifyFailed() {
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }
        // Set after notifying the listener; the error views that follow call onResume, which then
        // makes the layout visible.
        isAutoCheckFail = true;
        DebugLog.debug(TAG, "自动验证失败，isAutoCheckFail设为true");
    }

    @Override
    public void showExtractionErrView(String errorMessage) {
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }

        // Called directly to re-apply the visibility rule, so the form appears once an error needs
        // it.
        onResume();
        DebugLog.debug(TAG, "extraction err:" + errorMessage);
        mExtractionErrMsg.setVisibility(View.VISIBLE);
        mExtractionErrMsg.setText(errorMessage);

        // Hides the whole captcha row and clears its text, returning the form to password only.
        mCodeImage.setVisibility(View.GONE);
        mCodeImageMsg.setVisibility(View.GONE);
        mCodeText.setVisibility(View.GONE);
        mCodeText.setText("");
        mCodeErrMsg.setVisibility(View.GONE);
        // 切换到提取码输入界面, 将底部调整为done
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_no_extraction_code");
    }

    @Override
    public void showVerifyCodeErrView(String errorMessage, String img) {
        if (mVerifyResultListener != null) {
            mVerifyResultListener.onAutoVerifyFail();
        }

        onResume();
        DebugLog.debug(TAG, "code err:" + errorMessage);
        // Shows the captcha input, image and refresh link with the error text, and hides the
        // password error line.
        mExtractionErrMsg.setVisibility(View.INVISIBLE);
        mCodeImage.setVisibility(View.VISIBLE);
        mCodeImageMsg.setVisibility(View.VISIBLE);
        mCodeText.setVisibility(View.VISIBLE);
        mCodeErrMsg.setVisibility(View.VISIBLE);
        mCodeErrMsg.setText(errorMessage);

        // An empty img leaves the current image and spinner as they are, as when only a message
        // needs showing.
        if (!TextUtils.isEmpty(img)) {
            mCodeImage.setVisibility(View.VISIBLE);
            mCodeProgressBar.setVisibility(View.GONE);
            GlideImageLoader.getInstance().displayImage(img, -1, false, mCodeImage, null);
        }

        // 切换到验证码输入界面, 将下边的按钮调整为next, 将验证码的输入调整为done
        mExtractionText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("chain_no_verify_code");
    }

    @Override
    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            DebugLog.debug(TAG, "结束加载fragment的loading");
        }
    }

    @Override
    public void startLoading() {
        // Returns early so that repeated calls keep a single dialog.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        mLoadingDialog = LoadingDialog.show(getActivity());
        DebugLog.debug(TAG, "开始加载fragment的loading");
    }

    @Override
    public void updateUserInfo(UserInfoBean userInfo) {
        // Shows the name from the first entry the presenter received.
        mUserName.setText(userInfo.getName());
    }

    /**
     * 检查结果的接口
     */
    public interface VerifyResultListener {
        /**
         * Called with the secret key after a successful check.
         */
        void onSuccess(String mShareId, String shareUk, String secKey);

        /**
         * Called by every error view, including those reached after a manual submit, not only
         * after the automatic check.
         */
        void onAutoVerifyFail();
    }
}
