/*
 * Bottom action bar with download and save buttons for an image opened from a personal share page.
 * onCreateView reads a FeedImageBean from the arguments, builds a ShareFileOpPresenter from its
 * share fields and wires the buttons. The presenter calls back through the IFileOpView methods;
 * for example, getSavePath opens a folder picker whose answer returns in onActivityResult. The
 * file acted on comes from the hosting FeedImagePagerActivity, either pushed in through
 * setCurrentFile or pulled on first request. setVisible and the click handlers use views bound in
 * onCreateView, so it must have run first.
 */
package com.jaldevel.drive.ui.personalpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.files.provider.FileTaskLauncher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.module.sharelink.IFileOpPresenter;
import com.jaldevel.drive.module.sharelink.IFileOpView;
import com.jaldevel.drive.module.sharelink.ShareFileOpPresenter;
import com.jaldevel.drive.preview.model.FeedImageBean;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.util.TransferUtils;

import java.util.ArrayList;

/**
 * 个人分享主页-图片查看页面-底部按钮操作功能模块
 */
public class FeedImageOperationFragment extends BaseFragment implements IFileOpView {
    public static final String EXTRA_IMAGE_BEAN = "extra_image_bean";

    private static final String TAG = "FeedImageOperationFragmentView";

    private static final int REQUEST_CODE = 10001;

    /**
     * Target folder for saving. onCreateView replaces it with the presenter's current directory,
     * and onActivityResult replaces it with the picked folder.
     */
    private CloudFile mCurrentSelPath = new CloudFile("/");

    private IFileOpPresenter mFileOpPresenter;

    private View mDownload;

    private View mSave;

    private LinearLayout mFooterOerationLayout;

    private FeedImageBean mImageBean;

    private CloudFile mFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed_bottom_fragment, null, false);
        if (getArguments() != null) {
            mImageBean = getArguments().getParcelable(EXTRA_IMAGE_BEAN);
        }
        // A missing argument bundle or bean falls back to a bean built from four empty strings, so
        // the field reads below never meet a null bean.
        if (mImageBean == null) {
            mImageBean = new FeedImageBean("", "", "", "");
        }
        mSave = view.findViewById(R.id.btn_save);
        mDownload = view.findViewById(R.id.btn_download);
        mFooterOerationLayout = (LinearLayout) view.findViewById(R.id.tools_bottom_bar);
        mFileOpPresenter = new ShareFileOpPresenter(mImageBean.mShareId,
                mImageBean.mAlbumId, mImageBean.mUk, mImageBean.mSecKey, this);
        mCurrentSelPath = new CloudFile(mFileOpPresenter.getCurrentDir());

        initListener();
        setVisible(true);
        return view;
    }

    public void setVisible(boolean visible) {
        // The save button is hidden for the viewer's own file, while the footer itself follows the
        // visible flag.
        if (isMyselfFile()) {
            mSave.setVisibility(View.GONE);
        } else {
            mSave.setVisibility(View.VISIBLE);
        }

        mFooterOerationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isMyselfFile() {
        // A null or empty owner uk means the owner is unknown, so the file counts as someone
        // else's.
        if (TextUtils.isEmpty(mImageBean.mUk)) {
            return false;
        }

        if (AccountManager.INSTANCE.getUk() >= 0L) {
            // Matches when mUk equals the decimal text of the account uk. A negative account uk
            // never matches.
            return mImageBean.mUk.equals(String.valueOf(AccountManager.INSTANCE.getUk()));
        }
        return false;
    }

    private void initListener() {
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CloudFile cloudFile = getCurrentFile();
                if (cloudFile == null) {
                    DebugLog.d(TAG, "cloudFile is Null");
                    return;
                }
                JaldevelStatisticsLog.logEvent("mtj_w_04");
                JaldevelStatisticsLogForMutilFields.getInstance().logFileTypeEvent("PersonalPage_Category_Download_Click",
                        cloudFile.filename);
                // Without a download link nothing can be fetched, so the user gets an error toast
                // and no transfer starts. The statistics events above are logged either way.
                if (TextUtils.isEmpty(cloudFile.dlink)) {
                    ToastUtils.showToast(R.string.feed_download_file_error_hint);
                    return;
                }
                ArrayList<CloudFile> files = new ArrayList<>();
                files.add(cloudFile);
                // The presenter is told first, and then the same one-element list is handed to
                // TransferUtils.downloadFiles with the hosting activity.
                mFileOpPresenter.onFilesRemoved(files);
                TransferUtils.downloadFiles(getActivity(), files, true);
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CloudFile cloudFile = getCurrentFile();
                if (cloudFile == null) {
                    DebugLog.d(TAG, "cloudFile is Null");
                    return;
                }

                // Saving acts only when the bean's mFrom is 101. For any other value, the click
                // does nothing after the null check.
                if (101 == mImageBean.mFrom) {
                    ArrayList<CloudFile> files = new ArrayList<>();
                    files.add(cloudFile);
                    mFileOpPresenter.onFilesSelected(files);
                }
            }
        });
    }

    @Override
    public void onDownloadFileFailed() {

    }

    public CloudFile getCurrentFile() {
        // While no file is cached, each call asks the hosting FeedImagePagerActivity, which may
        // answer null. Once a non-null file is cached, it is returned until setCurrentFile
        // replaces it.
        if (mFile == null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof FeedImagePagerActivity) {
                mFile = ((FeedImagePagerActivity)activity).getCurrentFile();
                DebugLog.d(TAG, "getFileByActivity");
            }
        }

        return mFile;
    }

    public void setCurrentFile(CloudFile cloudFile) {
        DebugLog.d(TAG, "set File:" + cloudFile.getFilePath());
        mFile = cloudFile;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The bean travels in the argument bundle under EXTRA_IMAGE_BEAN, so onCreateView can read it
     * again after the fragment is recreated.
     */
    public static FeedImageOperationFragment newInstance(final FeedImageBean imageBean) {
        FeedImageOperationFragment fragment = new FeedImageOperationFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_IMAGE_BEAN, imageBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void getSavePath() {
        // Opens the save-folder picker starting at mCurrentSelPath; its answer arrives in
        // onActivityResult under REQUEST_CODE.
        FileTaskLauncher.selectSavePath(this, 105,
                mCurrentSelPath, REQUEST_CODE);
    }

    @Override
    public void onSaveFileFailed() {

    }

    @Override
    public void onSaveFileSuccess(Bundle result) {

    }

    @Override
    public void onSaveFileOperating(int progress) {

    }

    @Override public void onDownloadFileSuccess() {
        ToastUtils.showToast(getContext(), R.string.add_to_transmit_queue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only an OK result for this request that carries data is used. The folder picked under
        // SELECT_PATH becomes both the next picker start and the presenter's share path.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (result != null) {
                mCurrentSelPath = result.getParcelableExtra("SELECT_PATH");
                mFileOpPresenter.setSharePath(mCurrentSelPath.getFilePath());
            }
        }
    }
}
