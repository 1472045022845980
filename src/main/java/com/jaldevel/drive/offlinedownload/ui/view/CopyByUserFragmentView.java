/*
 * Shows the destination folder for saving shared files and shows the progress of a copy that
 * CopyByUserPresenter runs. Each newInstance factory packs its arguments into a Bundle.
 * onCreateView reads them back, picks one of three presenter constructors, looks up the views and
 * keeps the path button disabled. The presenter then drives the screen through the ICopyByUserView
 * callbacks, which switch between three states: selecting (select block visible), loading (spinner
 * box visible) and done (result text visible). Activity results are passed on to the presenter,
 * and onPathSelectEnd is the only place that enables the path button.
 */
package com.jaldevel.drive.offlinedownload.ui.view;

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

import com.valnetec.drive.app.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.component.base.ErrorDialogHelper;
import com.jaldevel.drive.kernel.android.util.file.FileNameUtils;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteExceptionInfo;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.offlinedownload.presenter.CopyByUserPresenter;
import com.jaldevel.drive.sharelink.ui.presenter.view.Wap2NetdiskConstant;
import com.jaldevel.drive.ui.view.IPathSelectTaker;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.RotateImageView;
import com.jaldevel.drive.vip.VipManager;

import java.util.ArrayList;

/**
 * 设置转存目录的View
 */
public class CopyByUserFragmentView extends BaseFragment
        implements View.OnClickListener, ICopyByUserView, Wap2NetdiskConstant, IPathSelectTaker {

    public static final String TAG = "CopyByUserFragmentView";

    /**
     * Null until onCreateView builds it; the click listener, activity-result forwarding and
     * onPathSelectEnd all dereference it.
     */
    private CopyByUserPresenter mPresenter;

    /**
     * Visible while choosing a folder and after an error; hidden while loading and after success.
     */
    private LinearLayout mSelectLayout;

    /**
     * Hidden in every state except the one set by showSuccess.
     */
    private TextView mDonePathLayout;

    /**
     * Holds only the last segment of the target path, or a localized label for the root and the
     * apps folder.
     */
    private TextView dirTv;

    /**
     * Disabled in onCreateView; only onPathSelectEnd enables it.
     */
    private View mPathSelectBtn;

    /**
     * Created disabled; its click handler, onClick, does nothing.
     */
    private Button mCopyBtn;

    // 转存的loading图标
    private LinearLayout mLoadingBox;

    /**
     * Rotation starts in showLoading and stops in showSuccess and in handleAfterError.
     */
    private RotateImageView mLoadingIcon;

    // 转存的提示语
    private TextView mLoadingText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d("CopyByUserFragmentView", "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d("CopyByUserFragmentView", "onCreateView()");
        // With a null parent, the layout_* attributes on the XML root are not applied.
        mLayoutView = inflater.inflate(R.layout.copy_fail_user_select_path_layout, null, false);
        mSelectLayout = (LinearLayout) findViewById(R.id.selectParent);
        mDonePathLayout = (TextView) findViewById(R.id.doneParent);
        mPathSelectBtn = findViewById(R.id.select_other_dir_text);
        dirTv = (TextView) findViewById(R.id.curpath);

        // The fragment must be created through a newInstance factory; without arguments the bundle
        // is null and the next line throws.
        final Bundle bundle = getArguments();
        int operateType = bundle.getInt("operateType");
        // Only the third factory sets operateType to 3; that branch also passes the file name and
        // the file size.
        if (3 == operateType) {
            mPresenter = new CopyByUserPresenter(this, this, operateType,
                    bundle.getStringArrayList("serverPaths"), bundle.getString("userKey"),
                    bundle.getString("shareId"), bundle.getString("extra_filename"), bundle.getInt("open_from"),
                    bundle.getStringArrayList("FILE_ID"), bundle.getLong("extra_filesize"));
        } else {
            String privateKey = bundle.getString("privateKey");
            // TextUtils.isEmpty is true for both null and "". The first factory, which stores no
            // key, lands here, and so does the second factory when it is given an empty key; in
            // that case its file size is not passed on.
            if (TextUtils.isEmpty(privateKey)) {
                mPresenter = new CopyByUserPresenter(this, this, operateType,
                        bundle.getStringArrayList("serverPaths"),
                        bundle.getString("userKey"), bundle.getString("shareId"),
                        bundle.getInt("open_from"), bundle.getStringArrayList("FILE_ID"));
            } else {
                mPresenter = new CopyByUserPresenter(this, this, operateType,
                        bundle.getStringArrayList("serverPaths"),
                        bundle.getString("userKey"), bundle.getString("shareId"),
                        bundle.getInt("open_from"), privateKey,
                        bundle.getStringArrayList("FILE_ID"), bundle.getLong("extra_filesize"));
            }
        }

        // The listener is attached now, but the two lines below keep the button inert until
        // onPathSelectEnd.
        mPathSelectBtn.setOnClickListener(view -> mPresenter.openPathSelector());
        mPathSelectBtn.setEnabled(false);
        mPathSelectBtn.setClickable(false);
        mSelectLayout.setBackgroundDrawable(null);
        mDonePathLayout.setVisibility(View.GONE);

        mCopyBtn = (Button) findViewById(R.id.copy_btn);
        mLoadingBox = (LinearLayout) findViewById(R.id.loading_box);
        mLoadingIcon = (RotateImageView) findViewById(R.id.loading_icon);
        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mCopyBtn.setText(R.string.hp_copy);
        mCopyBtn.setEnabled(false);
        mCopyBtn.setOnClickListener(this);

        mLoadingBox.setVisibility(View.GONE);
        // VIP users get a message with the sync-folder string formatted into it; everyone else
        // gets the plain message. The text is set once and appears when showLoading reveals the
        // box.
        String loadingMessageFormat = VipManager.isVip()
                ? getString(R.string.hp_copy_to_netdisk_confirm_message_vip,
                getString(R.string.hp_copy_to_netdisk_confirm_syncfolder))
                : getString(R.string.hp_copy_to_netdisk_confirm_message);
        mLoadingText.setText(loadingMessageFormat);

        // Shows the presenter's initial selection right away, before any path selection has ended.
        CloudFile pathSelectFile = mPresenter.getCurrentSelPath();
        // 设置初始路径
        showCurrentTargetPath(pathSelectFile);
        return mLayoutView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that reaches this fragment goes to the presenter after the base handling.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context getContext() {
        // Returns null while the fragment is detached.
        if (getActivity() == null) {
            return null;
        }
        return getActivity();
    }

    @Override
    public void showError(String msg) {
        // A null or empty message skips the toast, but the screen still goes back to the selecting
        // state.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getContext(), msg);
        }
        handleAfterError();
    }

    @Override
    public void showError(int errorNo) {

    }

    /**
     * Restores the selecting state: the spinner stops, the loading box hides, the select block
     * shows and the done text hides.
     */
    private void handleAfterError() {
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.VISIBLE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves only the progress box visible by hiding both the select block and the done text.
     */
    @Override
    public void showLoading() {
        mLoadingBox.setVisibility(View.VISIBLE);
        mLoadingIcon.startRotate();
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new helper on each call and returns whatever it reports for this activity and
     * exception.
     */
    public boolean showServerBan(RemoteExceptionInfo remoteExceptionInfo) {
        ErrorDialogHelper mErrorHelper = new ErrorDialogHelper();
        return mErrorHelper.showServerBan(getActivity(), remoteExceptionInfo);
    }

    /**
     * Switches to the done state. With two or more records, the message is formatted with the
     * presenter's current selection object. With exactly one record, it uses that record, for
     * example ["x"] gives the message for "x". With an empty list, the done view shows the text it
     * already had.
     */
    @Override
    public void showSuccess(ArrayList<String> records, boolean isAddShare) {
        mLoadingIcon.stopRotate();
        mLoadingBox.setVisibility(View.GONE);
        mSelectLayout.setVisibility(View.GONE);
        mDonePathLayout.setVisibility(View.VISIBLE);
        if (records.size() > 1) {
            mDonePathLayout.setText(getResources().getString(R.string.copy_massage_to, mPresenter.getCurrentSelPath()));
            return;
        }
        if (records.size() == 1) {
            mDonePathLayout.setText(getResources().getString(R.string.copy_massage_to, records.get(0)));
        }
    }

    @Override
    public void showCurrentTargetPath(CloudFile pathSelectFile) {
        // getString needs an attached fragment, so the method does nothing when the fragment is
        // detached or the activity is finishing.
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A path equal to SEPARATOR (compared ignoring case) maps to the root label, and exactly
        // "/apps" maps to the app-data label. Any other path loses one trailing separator and
        // keeps only the text after the last one. With a slash separator, "a/b/c/" becomes "a/b/c"
        // and then "c". A path with no separator is kept whole.
        String newpath = pathSelectFile.getFilePath();
        if (newpath.equalsIgnoreCase(FileNameUtils.SEPARATOR)) {
            newpath = getString(R.string.cloudfile_disk_root_dir);
        } else if (newpath.equals("/apps")) {
            newpath = getString(R.string.cloudfile_app_data_dir);
        } else {
            if (newpath.endsWith(FileNameUtils.SEPARATOR)) {
                newpath = newpath.substring(0, newpath.length() - 1);
            }
            int index = newpath.lastIndexOf(FileNameUtils.SEPARATOR);
            if (index != -1) {
                newpath = newpath.substring(index + 1);
            }
        }
        dirTv.setText(newpath);
    }

    @Override
    public void onPathSelectBegin(CloudFile pathSelectFile) {
    }

    @Override
    public void onPathSelectEnd(CloudFile curSelTargetPath) {
        // Ignores the argument and reads the selection again from the presenter, then enables the
        // path button.
        CloudFile pathSelectFile = mPresenter.getCurrentSelPath();
        showCurrentTargetPath(pathSelectFile);
        mPathSelectBtn.setEnabled(true);
        mPathSelectBtn.setClickable(true);
    }

    /**
     * Sets operateType 1 without a privateKey or file size, so onCreateView uses the short
     * presenter constructor.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths,
                                                     String userKey, String shareId, int from,
                                                     ArrayList<String> fileId) {
        CopyByUserFragmentView fragment = new CopyByUserFragmentView();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        bundle.putInt("operateType", 1);
        bundle.putInt("open_from", from);
        bundle.putStringArrayList("FILE_ID", fileId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets operateType 1 with a key and file size; onCreateView uses the keyed constructor only
     * when the key is non-empty.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths,
                                                     String userKey, String shareId,
                                                     int from, String privateKey, ArrayList<String> fileId, long fileSize) {
        CopyByUserFragmentView fragment = new CopyByUserFragmentView();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        bundle.putString("privateKey", privateKey);
        bundle.putInt("operateType", 1);
        bundle.putInt("open_from", from);
        bundle.putStringArrayList("FILE_ID", fileId);
        bundle.putLong("extra_filesize", fileSize);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets operateType 3 and adds the file name and file size, which only the type-3 branch in
     * onCreateView reads.
     */
    public static CopyByUserFragmentView newInstance(ArrayList<String> serverPaths,
                                                     String userKey, String shareId, long serverFileId, String fileName,
                                                     int from, ArrayList<String> fileId, long fileSize) {
        CopyByUserFragmentView fragment = new CopyByUserFragmentView();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("serverPaths", serverPaths);
        bundle.putString("userKey", userKey);
        bundle.putString("shareId", shareId);
        bundle.putString("FILE_ID", String.valueOf(serverFileId));
        bundle.putInt("operateType", 3);
        bundle.putString("extra_filename", fileName);
        bundle.putInt("open_from", from);
        bundle.putStringArrayList("FILE_ID", fileId);
        bundle.putLong("extra_filesize", fileSize);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // ignore
    }
}
