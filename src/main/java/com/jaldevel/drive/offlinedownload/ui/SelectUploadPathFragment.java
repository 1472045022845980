/*
 * Lets the user pick a cloud folder as the upload target and confirm it, handing both steps to a
 * registered IPathSelectTaker: the select button starts picking from the current folder, and the
 * done button passes the chosen folder back. The starting folder comes from newInstance arguments,
 * and showCurrentTargetPath displays only its last path segment, with fixed labels for the root
 * and "/apps". showLoading swaps the selection area for a spinner, and showError or showSuccess
 * toast any message and restore the area with the done button enabled again.
 */
package com.jaldevel.drive.offlinedownload.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.offlinedownload.ui.view.IUploadPathSelectView;
import com.jaldevel.drive.ui.view.IPathSelectTaker;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.RotateImageView;

/**
 * 上传目录选择Fragment
 *
 */
public class SelectUploadPathFragment extends BaseFragment implements View.OnClickListener,
        IUploadPathSelectView {
    /** 当前路径 */
    private static final String EXTRA_CURRENT_PATH = "extra_current_path";

    /** 完成按钮文本 */
    private static final String EXTRA_DONE_TEXT = "extra_done_text";

    /** 当前路径 */
    private CloudFile mUploadPath;

    /** 挂载路径选择功能的布局 */
    private LinearLayout mSelectLayout;

    /** 选择上传路径 */
    private TextView mDonePathLayout;

    /** 路径选择器 */
    private IPathSelectTaker mSelectTaker;

    /** 确认按钮 */
    private Button mDoneBtn;

    /** loading组件 */
    private LinearLayout mLoadingBox;

    /** 旋转图片 */
    private RotateImageView mLoadingIcon;

    /** loading文本 */
    private TextView mLoadingText;

    public static final String TAG = "SelectUploadPathFragment";

    private View mPathSelectBtn;

    /**
     * Shows the folder name computed by showCurrentTargetPath.
     */
    private TextView dirTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // 挂载目录
        mUploadPath = bundle.getParcelable(EXTRA_CURRENT_PATH);
    }
    
    /**
     * onCreateView
     * 
     * @param inflater
     *            inflater
     * @param container
     *            container
     * @param savedInstanceState
     *            savedInstanceState
     * @return LayoutView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d(TAG, "onCreateView()");
        mLayoutView = inflater.inflate(R.layout.offline_upload_select_path_activity, null, false);
        mSelectLayout = (LinearLayout) mLayoutView.findViewById(R.id.upload_select_layout);
        mDonePathLayout = (TextView) mLayoutView.findViewById(R.id.selected_path_name);
        mPathSelectBtn = findViewById(R.id.action_select_path);
        dirTv = (TextView) findViewById(R.id.current_path);
        // Picking starts from the folder currently shown; with no taker registered the tap does
        // nothing.
        mPathSelectBtn.setOnClickListener(v -> {
            if (mSelectTaker != null) {
                mSelectTaker.onPathSelectBegin(mUploadPath);
            }
        });
        mDoneBtn = (Button) mLayoutView.findViewById(R.id.btn_done);
        mLoadingBox = (LinearLayout) mLayoutView.findViewById(R.id.top_loading);
        mLoadingIcon = (RotateImageView) mLayoutView.findViewById(R.id.loading_icon);
        mLoadingText = (TextView) mLayoutView.findViewById(R.id.loading_tips);

        // The done button starts disabled until setDoneBtnEnabled or stopLoading enables it; the
        // caller's done text replaces the layout's text only when non-empty.
        mDonePathLayout.setVisibility(View.GONE);
        mDoneBtn.setEnabled(false);
        String doneText = getArguments().getString(EXTRA_DONE_TEXT);
        if (!TextUtils.isEmpty(doneText)) {
            mDoneBtn.setText(doneText);
        }
        mDoneBtn.setOnClickListener(this);
        mLoadingBox.setVisibility(View.GONE);
        mLoadingText.setText(R.string.offline_create_directory);

        // Needs dirTv, so it can only run after the view lookups above.
        showCurrentTargetPath(mUploadPath);
        
        return mLayoutView;
    }

    /**
     * 显示当前路径
     */
    public void showCurrentTargetPath(CloudFile uploadPath) {
        // Also stores the folder, so later select and done taps use it.
        mUploadPath = uploadPath;
        String folderPath = mUploadPath.getFilePath();

        // An empty path or a lone separator shows the my_file label, and exactly "/apps" shows a
        // fixed label.
        if (TextUtils.isEmpty(folderPath) || folderPath.equalsIgnoreCase(FileNameUtils.PATH_SEPARATOR)) {
            folderPath = getString(R.string.my_file);
        } else if (folderPath.equals("/apps")) {
            folderPath = getString(R.string.menu_item_title_recent_bt);
        } else {
            // The trailing separator is stripped before taking the last segment: with "/" as
            // separator, "/a/b/" becomes "/a/b" and then "b"; a path with no separator is shown
            // whole.
            if (folderPath.endsWith(FileNameUtils.PATH_SEPARATOR)) {
                folderPath = folderPath.substring(0, folderPath.length() - 1);
            }
            int pos = folderPath.lastIndexOf(FileNameUtils.PATH_SEPARATOR);
            if (pos != -1) {
                folderPath = folderPath.substring(pos + 1);
            }
        }

        dirTv.setText(folderPath);
    }
    
    public void setDoneBtnEnabled(boolean enabled) {
        mDoneBtn.setEnabled(enabled);
    }

    /**
     * Hides both the selection layout and the selected-path label while the spinner runs;
     * stopLoading reverses each of these changes.
     */
    public void showLoading() {
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon.startRotate();
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // In this class only the done button is registered here, the select button having its own
        // listener. Done relabels and disables itself before handing over, so further taps are
        // ignored until stopLoading re-enables it; without a taker it does nothing.
        switch (v.getId()) {
            case R.id.action_select_path:
                if (mSelectTaker != null) {
                    mSelectTaker.onPathSelectBegin(mUploadPath);
                }
                break;
            case R.id.btn_done:
                if (mSelectTaker != null) {
                    mDoneBtn.setText(getString(R.string.referring_upload));
                    mDoneBtn.setEnabled(false);
                    mSelectTaker.onPathSelectEnd(mUploadPath);
                }
                break;
        }
    }

    /**
     * 注册行为承接者
     * 
     * @param taker
     *            taker
     */
    public void registerActionTaker(IPathSelectTaker taker) {
        // Only one taker is held, and registering replaces any previous one.
        mSelectTaker = taker;
    }

    /**
     * 注销行为承接者
     */
    public void unregisterActionTaker() {
        // With no taker, both buttons do nothing when tapped.
        mSelectTaker = null;
    }

    @Override
    public void showError(String msg) {
        stopLoading(msg);
    }

    @Override
    public void showSuccess(String msg) {
        stopLoading(msg);
    }

    private void stopLoading(String msg) {
        // A null or empty message skips the toast, but the view is restored either way.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getContext(), msg);
        }

        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
        mDonePathLayout.setVisibility(View.VISIBLE);
        // The button comes back with the offline_referring label, not the done text given to
        // newInstance.
        mDoneBtn.setText(getString(R.string.offline_referring));
        mDoneBtn.setEnabled(true);
    }
    
    /**
     * 实例化SelectUploadPathFragment对象
     * 
     * @param currentPath
     *            当前文件路径
     * @param doneBtnText
     *            完成按钮的文本
     * @return 实例化SelectUploadPathFragment对象
     */
    public static SelectUploadPathFragment newInstance(CloudFile currentPath, String doneBtnText) {
        // The folder and done text travel as arguments, which onCreate and onCreateView read back.
        SelectUploadPathFragment fragment = new SelectUploadPathFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_CURRENT_PATH, currentPath);
        arguments.putString(EXTRA_DONE_TEXT, doneBtnText);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setLoadingText(String loadingText) {
        // Replaces the default offline_create_directory text set in onCreateView; it must be
        // called after the view exists.
        mLoadingText.setText(loadingText);
    }
}
