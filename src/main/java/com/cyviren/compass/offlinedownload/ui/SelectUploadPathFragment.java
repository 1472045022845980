/*
 * Lets the user view a cloud folder as the upload target and confirm it. newInstance puts the
 * start path and an optional button label into the fragment arguments. Tapping the path tells the
 * registered IPathSelectTaker to begin selection from the current path, and callers push a new
 * path back through showCurrentTargetPath. The done button starts disabled. Confirming disables it
 * and relabels it as downloading until showSuccess or showError call stopLoading, which re-enables
 * it.
 */
package com.cyviren.compass.offlinedownload.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.offlinedownload.ui.view.IUploadPathSelectView;
import com.cyviren.compass.ui.view.IPathSelectTaker;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.RotateImageView;

public class SelectUploadPathFragment extends BaseFragment implements View.OnClickListener, IUploadPathSelectView {

    public static final String TAG = "SelectUploadPathFragment";

    private static final String EXTRA_CURRENT_PATH = "extra_current_path";
    private static final String EXTRA_DONE_TEXT = "extra_done_text";

    private LinearLayout mSelectLayout; // 路径编辑控件
    private TextView mDonePathLayout; // 显示最新路径的TextView
    private View mPathSelectBtn;
    private TextView dirTv;
    private Button mDoneBtn; // 确定按钮
    private LinearLayout mLoadingBox; // 加载框
    private RotateImageView mLoadingIcon; // 加载Icon
    private TextView mLoadingText; // 加载提示语
    private CloudFile mUploadPath;
    private IPathSelectTaker mSelectTaker;

    public static SelectUploadPathFragment newInstance(CloudFile path, String doneText) {
        SelectUploadPathFragment fragment = new SelectUploadPathFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CURRENT_PATH, path);
        args.putString(EXTRA_DONE_TEXT, doneText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty message skips the toast. The selection views are restored and the button is
     * relabelled with the standard done text, replacing any custom label passed in the arguments.
     */
    private void stopLoading(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(
                    getContext(), message);
        }
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
        mDonePathLayout.setVisibility(View.VISIBLE);

        mDoneBtn.setText(getString(R.string._done));
        mDoneBtn.setEnabled(true);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_path) {
            if (mSelectTaker != null) {
                mSelectTaker.onPathSelectBegin(mUploadPath);
            }
        } else if (id == R.id.button_select_ok) {
            // Without a registered taker, confirming does nothing. With one, the button is
            // disabled and relabelled before the taker receives the current path, which guards
            // against double confirmation.
            if (mSelectTaker != null) {
                mDoneBtn.setText(getString(R.string.downloading));
                mDoneBtn.setEnabled(false);
                mSelectTaker.onPathSelectEnd(mUploadPath);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must come from newInstance; a null path later fails in
        // showCurrentTargetPath.
        mUploadPath = args.getParcelable(EXTRA_CURRENT_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.copy_by_user_fragment_view, null, false);
        mSelectLayout = (LinearLayout) mLayoutView.findViewById(R.id.layout_select);
        mDonePathLayout = (TextView) mLayoutView.findViewById(R.id.save_done_path_show);

        mPathSelectBtn = findViewById(R.id.upload_path);
        dirTv = (TextView) findViewById(R.id.dirTv);
        mPathSelectBtn.setOnClickListener(view -> {
            if (mSelectTaker != null) {
                mSelectTaker.onPathSelectBegin(mUploadPath);
            }
        });

        mDoneBtn = (Button) mLayoutView.findViewById(R.id.button_select_ok);
        mLoadingBox = (LinearLayout) mLayoutView.findViewById(R.id.loading_box);
        mLoadingIcon = (RotateImageView) mLayoutView.findViewById(R.id.loading_icon);
        mLoadingText = (TextView) mLayoutView.findViewById(R.id.loading_text);

        mDonePathLayout.setVisibility(View.GONE);
        // The button stays disabled until setDoneBtnEnabled(true) or stopLoading enables it.
        mDoneBtn.setEnabled(false);
        String doneText = getArguments().getString(EXTRA_DONE_TEXT);
        if (!TextUtils.isEmpty(doneText)) {
            mDoneBtn.setText(doneText);
        }
        mDoneBtn.setOnClickListener(this);

        mLoadingBox.setVisibility(View.GONE);
        mLoadingText.setText(R.string.loading_user_info_tips);
        // Must run after dirTv is looked up, since it writes the folder name there.
        showCurrentTargetPath(mUploadPath);

        return mLayoutView;
    }

    /**
     * The taker is held strongly until unregisterActionTaker clears it.
     */
    public void registerActionTaker(IPathSelectTaker selectTaker) {
        mSelectTaker = selectTaker;
    }

    public void setDoneBtnEnabled(boolean enabled) {
        mDoneBtn.setEnabled(enabled);
    }

    /**
     * 设置加载内容
     */
    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * Stores the path for later clicks and shows only its last segment. "/" or an empty path shows
     * the root label, and "/apps" shows the my-app label. "/a/b/" has its trailing separator
     * stripped and shows "b".
     */
    public void showCurrentTargetPath(CloudFile path) {
        mUploadPath = path;
        String filePath = path.getFilePath();
        if (TextUtils.isEmpty(filePath) || filePath.equalsIgnoreCase(PathUtils.SEPARATOR)) {
            filePath = getString(R.string.root_dir);
        } else {
            if (filePath.equals("/apps")) {
                filePath = getString(R.string.myapp);
            } else {
                if (filePath.endsWith(PathUtils.SEPARATOR)) {
                    filePath = filePath.substring(0, filePath.length() - 1);
                }
                int index = filePath.lastIndexOf(PathUtils.SEPARATOR);
                if (index != -1) {
                    filePath = filePath.substring(index + 1);
                }
            }
        }

        dirTv.setText(filePath);
    }

    @Override
    public void showError(String message) {
        stopLoading(message);
    }

    /**
     * Swaps the selection views for the spinning loading box; stopLoading reverses this.
     */
    public void showLoading() {
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon.startRotate();
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSuccess(String message) {
        stopLoading(message);

    }

    public void unregisterActionTaker() {
        mSelectTaker = null;
    }

}
