/*
 * Fragment screen where the user picks a cloud folder as the save target for shared files, then
 * watches a loading box and finally sees where the files went. The newInstance factories pack
 * arguments into a Bundle. onCreateView reads them back, picks one of three CopyByUserPresenter
 * constructors and wires the path button to the presenter. After that the presenter drives the
 * screen through showCurrentTargetPath, onPathSelectEnd, showLoading, showError and showSuccess.
 * onActivityResult hands results to that presenter. Because mPresenter is only set in
 * onCreateView, these callbacks rely on the view having been created first.
 */
package com.cyviren.compass.offlinedownload.ui.view;

import android.content.Context;
import android.content.Intent;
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
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.component.base.ErrorDialogHelper;
import com.cyviren.compass.offlinedownload.presenter.CopyByUserPresenter;
import com.cyviren.compass.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.cyviren.compass.ui.view.IPathSelectTaker;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.RotateImageView;
import com.cyviren.compass.vip.VipInfoManager;

import java.util.ArrayList;

public class CopyByUserFragmentView extends BaseFragment implements ICopyByUserView, View.OnClickListener, Wap2NetdiskConstant,
        IPathSelectTaker {
    public static final String TAG = "CopyByUserFragmentView";

    /**
     * Created in onCreateView from the fragment arguments. Every later callback dereferences it
     * without a null check.
     */
    private CopyByUserPresenter mPresenter;

    private LinearLayout mSelectLayout;
    /**
     * Hidden until showSuccess fills it with the save location. showLoading and handleAfterError
     * hide it again.
     */
    private TextView mDonePathLayout;

    private View mPathSelectBtn;

    private Button mCopyBtn;
    private LinearLayout       mLoadingBox;
    private RotateImageView    mLoadingIcon;
    private TextView           mLoadingText;
    private TextView dirTv;

    @Override
    public Context getContext() {
        if (getActivity() == null) {
            return null;
        }
        return getActivity();
    }

    /**
     * Stores operateType 1 and no privateKey. onCreateView therefore sees an empty key and uses
     * the constructor without key or file size.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths, String requestId,
                                                     String shareId, int openFrom, ArrayList<String> fileIds) {
        CopyByUserFragmentView view = new CopyByUserFragmentView();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", requestId);
        bundle.putString("shareId", shareId);
        bundle.putInt("operateType", 1);
        bundle.putInt("open_from", openFrom);
        bundle.putStringArrayList("FILE_ID", fileIds);
        view.setArguments(bundle);

        return view;
    }
    
    /**
     * The only factory that stores operateType 3 and extra_filename. Only type 3 makes
     * onCreateView pass filename and size to the presenter.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths, String requestId, 
            String shareId, long fileId, String filename, int openFrom, ArrayList<String> fileIds, long size) {
        CopyByUserFragmentView view = new CopyByUserFragmentView();
        
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", requestId);
        bundle.putString("shareId", shareId);
        bundle.putString("FILE_ID", String.valueOf(fileId));
        bundle.putInt("operateType", 3);
        bundle.putString("extra_filename", filename);
        bundle.putInt("open_from", openFrom);
        bundle.putStringArrayList("FILE_ID", fileIds);
        bundle.putLong("extra_filesize", size);
        view.setArguments(bundle);
        
        return view;
    }

    /**
     * Also stores type 1, but with a privateKey. A non-empty key sends onCreateView to the
     * constructor that takes the key and extra_filesize. An empty key drops the size, because the
     * keyless constructor is used instead.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths, String requestId,
                                                     String shareId, int openFrom, String privateKey, ArrayList<String> fileIds, long size) {
        CopyByUserFragmentView view = new CopyByUserFragmentView();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", requestId);
        bundle.putString("shareId", shareId);
        bundle.putString("privateKey", privateKey);
        bundle.putInt("operateType", 1);
        bundle.putInt("open_from", openFrom);
        bundle.putStringArrayList("FILE_ID", fileIds);
        bundle.putLong("extra_filesize", size);
        view.setArguments(bundle);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on without filtering by request code, so the presenter decides
        // what to act on.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container's layout params are not applied. mLayoutView
        // is assigned before any findViewById call below.
        mLayoutView = inflater.inflate(R.layout.copy_by_user_fragment_view, null, false);

        mSelectLayout = (LinearLayout) findViewById(R.id.layout_select);
        mDonePathLayout = (TextView) findViewById(R.id.save_done_path_show);

        mPathSelectBtn = findViewById(R.id.upload_path);
        dirTv = (TextView) findViewById(R.id.dirTv);

        // getArguments() is dereferenced directly, so the fragment must be built through a
        // newInstance factory. Any type other than 3 takes the else branch.
        int operateType = getArguments().getInt("operateType");
        if (3
                == operateType) {
            mPresenter = new CopyByUserPresenter(this, this,
                    operateType,
                    getArguments().getStringArrayList("serverPaths"),
                    getArguments().getString("userKey"),
                    getArguments().getString("shareId"),
                    getArguments().getString("extra_filename"),
                    getArguments().getInt("open_from"),
                    getArguments().getStringArrayList("FILE_ID"),
                    getArguments().getLong("extra_filesize"));
        } else {
            String privateKey = getArguments().getString("privateKey");
            // TextUtils.isEmpty treats a missing (null) key and "" the same. The first factory,
            // which never stores privateKey, lands here.
            if (TextUtils.isEmpty(privateKey)) {
                mPresenter = new CopyByUserPresenter(this, this,
                        operateType,
                        getArguments().getStringArrayList("serverPaths"),
                        getArguments().getString("userKey"),
                        getArguments().getString("shareId"),
                        getArguments().getInt("open_from"),
                        getArguments().getStringArrayList("FILE_ID"));
            } else {
                mPresenter = new CopyByUserPresenter(this, this,
                        operateType,
                        getArguments().getStringArrayList("serverPaths"),
                        getArguments().getString("userKey"),
                        getArguments().getString("shareId"),
                        getArguments().getInt("open_from"),
                        privateKey,
                        getArguments().getStringArrayList("FILE_ID"),
                        getArguments().getLong("extra_filesize"));
            }
        }

        mPathSelectBtn.setOnClickListener(v -> mPresenter.selectPath());
        // The path button stays inert until onPathSelectEnd enables it.
        mPathSelectBtn.setEnabled(false);
        mPathSelectBtn.setClickable(false);

        mSelectLayout.setBackgroundDrawable(null);
        mDonePathLayout.setVisibility(View.GONE);

        mCopyBtn = (Button) findViewById(R.id.button_select_ok);
        mLoadingBox = (LinearLayout) findViewById(R.id.loading_box);
        mLoadingIcon = (RotateImageView) findViewById(R.id.loading_icon);
        mLoadingText = (TextView) findViewById(R.id.loading_text);

        // Starts disabled with the save-done label. The empty onClick means a tap does nothing
        // here.
        mCopyBtn.setText(R.string.save_done);
        mCopyBtn.setEnabled(false);
        mCopyBtn.setOnClickListener(this);
        mLoadingBox.setVisibility(View.GONE);

        String titleText;
        // VIP users get a hint that has the share label formatted into it. Others get a fixed
        // hint. Either way it becomes the loading text.
        if (VipInfoManager.isVip()) {
            titleText = getString(R.string.copy_file_hint_with_vip, getString(R.string.share));
        } else {
            titleText = getString(R.string.copy_file_hint_without_vip);
        }
        mLoadingText.setText(titleText);
        // Shows the presenter's initial target as soon as the view exists.
        showCurrentTargetPath(mPresenter.getTargetPath());

        return mLayoutView;
    }

    @Override
    public void onClick(View v) {}

    /**
     * Swaps the picker and done text for a spinning loading box. showSuccess and handleAfterError
     * reverse this.
     */
    public void showLoading() {
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon.startRotate();
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    public boolean showServerBan(RemoteExceptionInfo errorInfo) {
        // The helper's boolean is returned to the caller unchanged.
        return new ErrorDialogHelper().show(getActivity(), errorInfo);
    }

    @Override
    public void showError(int errorStringID) {

    }

    @Override
    public void showError(String error) {
        // A null or empty message skips the toast, but the layout is still restored.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(getContext(), error);
        }
        handleAfterError();
    }
    
    /**
     * Puts the screen back into the picking state: stops the spinner, hides the loading box and
     * shows the select layout so the user can try again.
     */
    private void handleAfterError() {
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSuccess(ArrayList<String> serverPaths, boolean showSureDialog) {
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);

        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.VISIBLE);

        // Two or more saved paths show the presenter's target folder. Exactly one shows that path
        // itself. An empty list shows the done view without setting its text.
        if (serverPaths.size() > 1) {
            mDonePathLayout.setText(getResources().getString(
                    R.string.copy_done_path_description_new, mPresenter.getTargetPath()
                            ));
        } else if (serverPaths.size() == 1) {
            mDonePathLayout.setText(getResources().getString(
                    R.string.copy_done_path_description_new,
                    serverPaths.get(0)));
        }
    }

    @Override
    public void onPathSelectBegin(CloudFile targetPath) {
    }

    @Override
    public void onPathSelectEnd(CloudFile targetPath) {
        // The targetPath argument is ignored and the presenter's current target is read again.
        // This is also the only place the path button is enabled.
        showCurrentTargetPath(mPresenter.getTargetPath());
        mPathSelectBtn.setEnabled(true);
        mPathSelectBtn.setClickable(true);
    }

    @Override
    public void showCurrentTargetPath(CloudFile targetPath) {
        // Skips the update when the fragment is detached or its activity is finishing, since
        // getString needs an attached fragment.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String serverPath = targetPath.getFilePath();
        String stringDisplay = serverPath;
        // The root path shows the file label and "/apps" shows the app name. Any other path shows
        // its last segment. With "/" as separator, "/docs/work/" first loses the trailing "/" and
        // then shows "work".
        if (serverPath.equalsIgnoreCase(PathUtils.SEPARATOR)) {
            stringDisplay = getString(R.string.file);
        } else if (serverPath.equals("/apps")) {
            stringDisplay = getString(R.string.app_name);
        } else {
            if(stringDisplay.endsWith(PathUtils.SEPARATOR)) {
                stringDisplay = serverPath.substring(0, stringDisplay.length() - 1);
            }
            int pos = stringDisplay.lastIndexOf(PathUtils.SEPARATOR);
            if(pos != -1) {
                stringDisplay = stringDisplay.substring(pos + 1);
            }
        }
        dirTv.setText(stringDisplay);
    }
}
