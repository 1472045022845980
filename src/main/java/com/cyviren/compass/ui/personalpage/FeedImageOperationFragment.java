/*
 * Shows the save and download footer for the image open in the feed image pager and sends its
 * button taps to a share file-operation presenter. onCreateView reads a FeedImageBean from the
 * arguments, builds a ShareFileOpPresenter from its share id, album id, uk and secret key, and
 * seeds the picker's start folder from the presenter's save path. The file the buttons act on
 * comes from setCurrentFile, which the pager activity calls as pages change, or is fetched from
 * that activity on first use. The getSavePath callback opens a folder picker, and onActivityResult
 * passes the chosen folder back to the presenter to create.
 */
package com.cyviren.compass.ui.personalpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.files.provider.SelectFolderLauncher;
import com.cyviren.compass.module.sharelink.IFileOpPresenter;
import com.cyviren.compass.module.sharelink.IFileOpView;
import com.cyviren.compass.module.sharelink.ShareFileOpPresenter;
import com.cyviren.compass.preview.model.FeedImageBean;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.util.LivePhotoHelper;

import java.util.ArrayList;

public class FeedImageOperationFragment extends BaseFragment implements IFileOpView {
    private static final String TAG = "FeedImageOperationFragmentView";

    /**
     * Request code for the folder picker started in getSavePath; onActivityResult ignores results
     * that carry any other code.
     */
    private static final int REQUEST_CODE = 10001;

    /**
     * Argument key that newInstance stores the bean under; onCreateView reads the same literal
     * string, and the pager activity reads its intent extra with this key.
     */
    public static final String EXTRA_IMAGE_BEAN = "extra_image_bean";

    /**
     * Folder preselected in the picker. It starts at root, is replaced by the presenter's save
     * path in onCreateView, and is replaced again by each folder the user picks.
     */
    private CloudFile mCurrentSelPath = new CloudFile("/");

    private View mSave;

    private View mDownload;

    private LinearLayout mFooterOerationLayout;

    /**
     * File the buttons act on, set through setCurrentFile or filled by getCurrentFile; once it is
     * non-null, getCurrentFile no longer asks the activity.
     */
    private CloudFile mFile;

    private IFileOpPresenter mFileOpPresenter;

    private FeedImageBean mImageBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_feed_imagepager_footer, null, false);
        // The bean's fields are read right after this, so it must be non-null. Without arguments
        // or a stored bean, a bean of empty strings stands in.
        if (null != getArguments()) {
            mImageBean = getArguments().getParcelable("extra_image_bean");
        }
        if (null == mImageBean) {
            mImageBean = new FeedImageBean("", "", "", "");
        }
        mSave = view.findViewById(R.id.layout_save);
        mDownload = view.findViewById(R.id.layout_download);
        mFooterOerationLayout = view.findViewById(R.id.layout_footer_operation);
        // The presenter must exist before the listeners can fire, and its save path becomes the
        // picker's starting folder.
        mFileOpPresenter = new ShareFileOpPresenter(mImageBean.mShareId, mImageBean.mAlbumId,
                mImageBean.mUk, mImageBean.mSecKey, this);
        mCurrentSelPath = new CloudFile(mFileOpPresenter.getSavePath());
        initListener();
        // Runs after the views are bound because setVisible touches both mSave and the footer
        // layout and also decides whether save is shown.
        setVisible(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initListener() {
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudFile file = getCurrentFile();
                // With no file, for example when the host is not a FeedImagePagerActivity or has
                // no current page, the tap does nothing, not even the statistics count.
                if (null == file) {
                    return;
                }
                StatisticsLog.countEvent("mtj_w_04");
                StatisticsLogForMutilFields.getInstance().updateCount("PersonalPage_Category_Download_Click", file.filename);
                // Without a dlink only a toast appears and nothing is queued; the download starts
                // only on a tap when the file already carries a link.
                if (TextUtils.isEmpty(file.dlink)) {
                    ToastUtils.show(R.string.getting_link);
                } else {
                    ArrayList<CloudFile> files = new ArrayList<>();
                    files.add(file);
                    // ShareFileOpPresenter.saveFiles is the one that downloads to the device
                    // (startDownload); downloadFiles saves into the drive (the save button below).
                    mFileOpPresenter.saveFiles(files);
                    // Reported only after the download was requested, using the same one-item
                    // list.
                    LivePhotoHelper.reportLivePhotoDownloads(getActivity(), files, true);
                }
            }
        });

        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudFile file = getCurrentFile();
                if (null == file) {
                    return;
                }
                // Saving into the drive happens only when the bean's mFrom is 101; for any other
                // source the tap is ignored.
                if (101 == mImageBean.mFrom) {
                    ArrayList<CloudFile> files = new ArrayList<>();
                    files.add(file);
                    mFileOpPresenter.downloadFiles(files);
                }
            }
        });
    }

    /**
     * True only when mUk is non-empty, the expire time is non-negative, and mUk equals that
     * time's decimal digits.
     */
    private boolean isMyselfFile() {
        if (TextUtils.isEmpty(mImageBean.mUk)) {
            return false;
        }
        if (Account.INSTANCE.getExpireTime() >= 0) {
            return mImageBean.mUk.equals(String.valueOf(Account.INSTANCE.getExpireTime()));
        }
        return false;
    }

    /**
     * The bean may be null; onCreateView then falls back to a bean of empty strings.
     */
    public static FeedImageOperationFragment newInstance(@Nullable FeedImageBean bean) {
        FeedImageOperationFragment fragment = new FeedImageOperationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_IMAGE_BEAN, bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns null when mFile is unset and the host is not a FeedImagePagerActivity or has no
     * current file; a null result is not cached, so the next call asks again.
     */
    public CloudFile getCurrentFile() {
        if (mFile == null) {
            FragmentActivity context = getActivity();
            if (context instanceof FeedImagePagerActivity) {
                FeedImagePagerActivity albumImagePager = ((FeedImagePagerActivity) context);
                mFile = albumImagePager.getCurrentFile();
            }
        }

        return mFile;
    }

    @Override
    public void getSavePath() {
        // Started from this fragment so the result returns to its onActivityResult under
        // REQUEST_CODE, opening at the last chosen folder.
        SelectFolderLauncher.startSelectFolderForFragment(this, 105, mCurrentSelPath, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results for other requests are ignored, as is an OK result with no
        // data.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CloudFile selectedPath = data.getParcelableExtra("SELECT_PATH");
                mCurrentSelPath = selectedPath;
                // The picked folder becomes the next picker start and is passed to the presenter
                // as a path string.
                mFileOpPresenter.createSaveDirectory(selectedPath.getFilePath());
            }
        }
    }

    @Override
    public void onSaveFileSuccess(@Nullable Bundle data) {
    }

    @Override
    public void onSaveFileFailed() {
    }

    @Override
    public void onSaveFileOperating(int totalToSaveFileCount) {
    }

    @Override
    public void onDownloadFileSuccess() {
        ToastUtils.showToast(getContext(), R.string.add_download_success);
    }

    @Override
    public void onDownloadFileFailed() {
    }

    /**
     * Called by the pager activity whenever the shown file changes; it replaces any file cached by
     * getCurrentFile.
     */
    public void setCurrentFile(@NonNull CloudFile file) {
        String logInfo = "set File:" + file.getFilePath();
        this.mFile = file;
    }

    /**
     * The flag toggles only the whole footer; the save button is recomputed on each call and
     * hidden whenever isMyselfFile is true.
     */
    public void setVisible(boolean visible) {
        if (isMyselfFile()) {
            mSave.setVisibility(View.GONE);
        } else {
            mSave.setVisibility(View.VISIBLE);
        }

        mFooterOerationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
