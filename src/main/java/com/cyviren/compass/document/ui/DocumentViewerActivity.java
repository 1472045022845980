/*
 * Shows a local PDF, Word, Excel or PowerPoint file inside a fragment chosen by file type. Around
 * the fragment it draws a title bar, a bottom action bar and, for paged views, a seek bar with a
 * thumbnail strip. initParams reads the local path, an optional cloud file and a source tag from
 * the launch intent. switchFragment then builds the fragment, makes this activity its control and
 * load callback, and restores the last reading position. The fragment reports back through
 * onLoadSucceed, onLoadFailed, onPageChanged and the play and click callbacks, which drive
 * mLoadSucceed, mIsHideBarMode and every bar's visibility. onPause stores the position again, and
 * one DocumentOpenStats instance shared with the fragment collects open and reading-time
 * statistics.
 */
package com.cyviren.compass.document.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.transfer.contract.TransferContract;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.GlobalSettingsHolder;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.containerimpl.bottombar.IOptionBarView;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.document.office.DocTinyFragment;
import com.cyviren.compass.document.office.ui.ExcelFragment;
import com.cyviren.compass.document.pdf.PDFFragment;
import com.cyviren.compass.document.statistics.DocumentConverterLoader;
import com.cyviren.compass.document.statistics.DocumentOpenStats;
import com.cyviren.compass.document.ui.adapter.CenterLayoutManager;
import com.cyviren.compass.document.ui.adapter.ItemOffsetDecoration;
import com.cyviren.compass.document.ui.adapter.SeekBarThumbAdapter;
import com.cyviren.compass.document.ui.view.IControlCallback;
import com.cyviren.compass.document.ui.view.IFileOpView;
import com.cyviren.compass.document.ui.view.ILoadCallback;
import com.cyviren.compass.document.ui.view.IRecyViewThumbListener;
import com.cyviren.compass.document.ui.widget.DocumentInputDialog;
import com.cyviren.compass.dynamic.base.BaseDynamicActivity;
import com.cyviren.compass.extension.ActivityViewModelKt;
import com.cyviren.compass.files.ui.cloudfile.viewmodel.CloudFileViewModel;
import com.cyviren.compass.files.ui.localfile.selectpath.SelectFolderActivity;
import com.cyviren.compass.files.ui.preview.SubShareDirectorOrFileInfoDialog;
import com.cyviren.compass.preview.apprecommend.ui.AppRecommendDialog;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.TransferTask;
import com.cyviren.compass.transferdb.query.TransferTaskQuery;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.cyviren.compass.util.receiver.FailedViewManager;

import app.position.FilePositionStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

/**
 * 文档浏览界面
 */
public class DocumentViewerActivity extends BaseDynamicActivity implements View.OnClickListener, IControlCallback, ILoadCallback, IOptionBarView, IFileOpView {

    /**
     * Local broadcast action the receiver below listens for; on receipt it opens the folder picker
     * under REQUEST_CODE_SAVE_SELECT_PATH.
     */
    public static final String ACTION_DOCUMENT_GET_SAVE_DIR = "action_document_get_save_dir";
    /**
     * Broadcast sent instead of a direct download when the source tag is "file_link_share"; it
     * carries the cloud file under KEY_CLOUD_FILE.
     */
    public static final String ACTION_DOCUMENT_DOWNLOAD = "action_document_download";
    /**
     * Broadcast sent by onDeleteSuccess just before the activity finishes.
     */
    public static final String ACTION_DOCUMENT_DELETE_SUCCESS = "action_document_delete_success";
    /**
     * Intent extra holding the CloudFile parcelable; it is absent for purely local documents, so
     * mCloudFile may be null.
     */
    public static final String KEY_CLOUD_FILE = "key_cloud_file";
    
    /**
     * Intent extra with the local file's URI string, as written by getStartIntent and turned back
     * into an RFile in initParams.
     */
    private static final String KEY_LOCAL_PATH = "key_local_path";
    /**
     * Intent extra with the source tag; the code compares it with "file_form_local",
     * "file_form_netdisk", "from_safe_box", "file_link_share" and the fallback
     * "file_from_unknown".
     */
    private static final String KEY_FROM = "key_from";

    /**
     * Optional intent extra, read with default 0 and passed to startTracking.
     */
    private static final String KEY_DOWNLOAD_TIME = "key_download_time";
    private static final String TAG = "pdf2word/DocumentViewerActivity";

    /**
     * A cloud path containing this substring counts as a safe-box file: the share button and the
     * detail-info entry are then hidden.
     */
    private static final String DEFAULT_SAFE_BOX_PATH = "/_pcs_.safebox";


    /**
     * Tag given to the current fragment when it replaces the document container.
     */
    private static final String FRAGMENT_DOCUMENT = "fragment_document";
    /**
     * Request code for the folder picker started from the broadcast receiver; onActivityResult
     * only forwards to super.
     */
    private static final int REQUEST_CODE_SAVE_SELECT_PATH = 10001;

    /**
     * RelativeLayout titleLayout
     */
    private RelativeLayout mTitleLayout;

    /**
     * View mBottomBarLayout
     */
    private View mBottomBarLayout;

    /**
     * View mShareButton
     */
    private View mShareButton;

    /**
     * Button mDeleteButton
     */
    private Button mDeleteButton;

    /**
     * Button mDownloadButton
     */
    private Button mDownloadButton;

    /**
     * Button mDirectoryButton
     */
    private Button mDirectoryButton;

    /**
     * Button mMoreButton
     */
    private Button mMoreButton;
    /**
     * SeekBar mSeekBar
     */
    private SeekBar mSeekBar;
    /**
     * RecyclerView mThumbRecyView
     **/
    private RecyclerView mThumbRecyView;
    /**
     * Handler mMainHandler
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * TextView mTitle
     */
    private TextView mTitle;
    /**
     * SeekBarThumbAdapter
     */
    private SeekBarThumbAdapter mSeekBarAdapter;

    /**
     * Shows the current page 1-based; tapping it opens the page-number input dialog.
     */
    private TextView mInputPage;

    /**
     * Shows the total page count next to the current page.
     */
    private TextView mTotalPage;

    /**
     * 整个Seek bar 的layout
     */
    private View mSeekBarLayout;

    /**
     * 标题栏的文件详情入口
     */
    private View mDetailInfo;

    /**
     * Title icon, set from the file name in updateTitleBar.
     */
    private ImageView mFileType;

    /**
     * 当前文档加载中的动画
     */
    private EmptyView mEmptyView;
    /**
     * 是否隐藏底部栏及title栏
     */
    private boolean mIsHideBarMode = false;
    /**
     * 当前显示view的类型
     */
    private int mType = 0;

    /**
     * 文档加载成功标志
     */
    private boolean mLoadSucceed;

    /**
     * 位置是否恢复成功
     */
    private boolean mPositionRestoreSucceed;

    /**
     * 当前fragment
     */
    private DocumentFragment mCurrentFragment;

    /**
     * Document on disk that is actually shown; the fragment, position key, stats and delete action
     * all work from its URI string.
     */
    private RFile mLocalFile;

    /**
     * Cloud counterpart of the document, may be null; share, download, delete and detail actions
     * return early or change behavior when it is null.
     */
    private CloudFile mCloudFile;

    /**
     * Source tag from the intent; initParams rewrites it to "file_from_unknown" when it is not
     * local and no cloud file was passed.
     */
    private String mFrom;

    /**
     * Extension of the local file name, used only for statistics.
     */
    private String mFileExt;

    /**
     * Statistics tracker created with the activity and handed to the fragment in switchFragment,
     * so both report into the same session.
     */
    private DocumentOpenStats mStaticUtils = new DocumentOpenStats();

    /**
     * Registered in onCreate through LocalBroadcastManager, then unregistered and nulled in
     * onDestroy.
     */
    private BroadcastReceiver mLocalBroadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ACTION_DOCUMENT_GET_SAVE_DIR.equals(intent.getAction())) {
                    BroadcastStat.reportReceived(intent.getAction());

                    // The picker gets two extras: a style value and the cloud root "/" as its
                    // starting folder.
                    Bundle bundle = new Bundle(2);
                    bundle.putInt("STYLE_TYPE", 103);
                    bundle.putParcelable("SELECT_PATH", new CloudFile("/"));

                    Intent selectDirIntent = new Intent(DocumentViewerActivity.this, SelectFolderActivity.class).putExtras(bundle);

                    startActivityForResult(selectDirIntent, REQUEST_CODE_SAVE_SELECT_PATH);
                }
            } catch (Throwable e) {
                // Any throwable in the receiver goes to the shared exception catcher instead of
                // crashing the broadcast dispatch.
                GaeaExceptionCatcher.handler(e);
            }
        }
    };

    /**
     * Created lazily on the first directory-button click and reused after that.
     */
    private BookMarkDialogFragment mBookMarkDialogFragment;

    /**
     * 隐藏缩略图列表
     */
    Runnable mThumbRecyViewRunnable = new Runnable() {
        @Override
        public void run() {
            // Each seek or thumbnail scroll first removes the pending post and then posts this
            // again with a 3000 ms delay, so the strip hides 3 s after the last interaction.
            if (mThumbRecyView != null) {
                mThumbRecyView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_viewer;
    }

    @Override
    protected void initParams() {
        // Runs before the views are built, because initView and switchFragment read the fields set
        // here.
        super.initParams();
        Intent intent = getIntent();

        // With a null intent none of the fields below are set from extras.
        if (intent != null) {
            String path = intent.getStringExtra(KEY_LOCAL_PATH);
            mLocalFile = RFileFactoryKt.toRFile(path);
            mCloudFile = (CloudFile) intent.getParcelableExtra(KEY_CLOUD_FILE);
            mFrom = intent.getStringExtra(KEY_FROM);
            mFileExt = PathUtils.getFileExtension(mLocalFile.name());
            mDownloadTime = intent.getLongExtra(KEY_DOWNLOAD_TIME, 0);
        }

        // A missing local file shows a toast and finishes the activity.
        if (!mLocalFile.exists()) {
            ToastUtils.showToast(R.string.deleting);
            finish();
        }

        // Only PDF or office files are shown; any other type finishes the activity without a
        // message.
        if (!FileType.isPDF(mLocalFile.name()) && !DocumentConverterLoader.isOfficeFile(mLocalFile.name())) {
            finish();
        }

        // Example: source "file_form_netdisk" with no cloud file becomes "file_from_unknown",
        // which updateBottomBar treats like a local file and gives a delete button.
        if (!"file_form_local".equals(mFrom) && mCloudFile == null) {
            mFrom = "file_from_unknown";
        }

        // The file id is reported as "0" when there is no cloud file.
        mStaticUtils.startTracking(mCloudFile == null ? "0" : String.valueOf(mCloudFile.getFileId()), mFileExt,
                mLocalFile.length(), mDownloadTime);

        // The pdf_document_show count is recorded for every PDF and also for any file from a
        // shared link, with the source tag as its field.
        if (FileType.isPDF(mLocalFile.name()) || mFrom.equals("file_link_share")) {
            StatisticsLogForMutilFields.getInstance().reportCount("pdf_document_show", mFrom);
        }
    }

    @Override
    protected void initView() {
        // Order matters: the empty view and title bar exist before switchFragment calls
        // showLoading, and switchFragment sets mCurrentFragment before initSeekBar hands it to the
        // thumbnail adapter.
        initEmptyView();
        initTitleBar();
        switchFragment();
        initBottomBar();
        initSeekBar();
        updateView();
    }


    private void initEmptyView() {
        mEmptyView = findViewById(R.id.empty_view);
        // The refresh button is relabeled and opens the document in another app, so after a failed
        // load it serves as the way out.
        mEmptyView.setRefreshButtonText(R.string.video_text_continue);
        mEmptyView.setRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openByOtherApp();
            }
        });
    }
    
    private void initTitleBar() {
        mTitleLayout = findViewById(R.id.title_bar_layout);
        findViewById(R.id.title_back_button).setOnClickListener(this);
        mDetailInfo = findViewById(R.id.view_detail_info);
        mDetailInfo.setOnClickListener(this);
        mTitle = findViewById(R.id.elliptic_title_text);
        mFileType = findViewById(R.id.title_icon);
        // Called after the three title views above are found, because updateTitleBar writes to all
        // of them.
        updateTitleBar();
    }

    private void initSeekBar() {
        ViewStub viewStub = findViewById(R.id.bottom_seek_bar);
        viewStub.setLayoutResource(R.layout.activity_document_seek_bar_layout);
        // The stub is inflated once; the inflated layout replaces it and is kept in
        // mSeekBarLayout.
        mSeekBarLayout = viewStub.inflate();

        if (mSeekBarLayout != null) {
            mSeekBar = mSeekBarLayout.findViewById(R.id.seekBar);
            mInputPage = mSeekBarLayout.findViewById(R.id.input_page);
            // Needs mSeekBarLayout set, since the recycler view is looked up inside it.
            initRecyclerView();
            // One input dialog is created here and reused on every tap of the page label.
            mInputDialogBuidler = new DocumentInputDialog(DocumentViewerActivity.this,
                    DocumentViewerActivity.this);
            final EditText editText = mInputDialogBuidler.getEditText();
            mInputPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm listener is replaced on each tap, so it always checks against
                    // the current page count.
                    mInputDialogBuidler.setRightBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Input is 1-based. Example: pageCount 12 and "5" gives
                                // jumpToPage(4); "0" or "13" shows the error toast; empty or
                                // non-numeric text throws NumberFormatException and shows the same
                                // toast.
                                int i = Integer.parseInt(editText.getText().toString());
                                if (i <= mCurrentFragment.getPageCount() && i > 0) {
                                    mInputDialogBuidler.dismiss();
                                    jumpToPage(i - 1);
                                } else {
                                    ToastUtils.showToast(R.string.input_page_error);
                                }
                            } catch (NumberFormatException e) {
                                ToastUtils.showToast(R.string.input_page_error);
                            }
                        }
                    });
                    mInputDialogBuidler.getTotalPageView().setText(String.valueOf(mCurrentFragment.getPageCount()));
                    // Limits the input to as many digits as the page count has, e.g. 120 pages
                    // allows 3 digits.
                    mInputDialogBuidler.getEditText().setMaxLength(String.valueOf(mCurrentFragment.getPageCount()).length());
                    mInputDialogBuidler.show();
                }
            });
            mTotalPage = mSeekBarLayout.findViewById(R.id.total_page);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                    // Jumps only while the user presses the bar and the fragment is in paged mode
                    // (page type 1). Progress is 1-based, as set by onPageChanged and
                    // updateSeekBar, so progress - 1 gives the 0-based page.
                    if (seekBar.isPressed() && mCurrentFragment.getPageType() == 1) {
                        jumpToPage(progress - 1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //当拖动SeekBar时，需要取消postDelayed的逻辑，
                    //需要取消的对应的action和msg
                    mMainHandler.removeCallbacks(mThumbRecyViewRunnable);
                    // The thumbnail strip is shown only for PDFs (mType 0).
                    if (mType == 0) {
                        mThumbRecyView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // After release the strip hides 3000 ms later, unless another scroll or drag
                    // resets the timer.
                    if (mType == 0) {
                        mMainHandler.removeCallbacks(mThumbRecyViewRunnable);
                        mMainHandler.postDelayed(mThumbRecyViewRunnable, 3000);
                    }
                }
            });

            // The seek bar, strip and divider start hidden; updateSeekBar shows them once the
            // document loads in paged mode.
            mSeekBarLayout.setVisibility(View.GONE);
            mThumbRecyView.setVisibility(View.GONE);
            findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        mSeekBarAdapter = new SeekBarThumbAdapter(this);
        mThumbRecyView = mSeekBarLayout.findViewById(R.id.recycler_view_id);
        // 这里是将RecyclerView变成HorizontalListView，和标准RecyclerView的使用方式不一样
        CenterLayoutManager mLayoutManager = new CenterLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mThumbRecyView.setLayoutManager(mLayoutManager);
        mThumbRecyView.setAdapter(mSeekBarAdapter);
        mThumbRecyView.setItemAnimator(new DefaultItemAnimator());
        // Spacing between thumbnails comes from the 4dp dimension resource.
        mThumbRecyView.addItemDecoration(new ItemOffsetDecoration(getResources().getDimensionPixelSize(R.dimen.dimen_4dp)));


        // mCurrentFragment is already set here when switchFragment found a fragment; updateSeekBar
        // hands it to the adapter again later.
        if (mCurrentFragment != null && mSeekBarAdapter != null) {
            mSeekBarAdapter.setDocumentFragment(mCurrentFragment);
        }

        mThumbRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any scroll, including the programmatic ones from onPageChanged, restarts the 3 s
                // hide timer.
                mMainHandler.removeCallbacks(mThumbRecyViewRunnable);
                mMainHandler.postDelayed(mThumbRecyViewRunnable, 3000);
            }
        });
    }

    private void initBottomBar() {
        ViewStub viewStub = findViewById(R.id.bottom_view_stub);
        viewStub.setLayoutResource(R.layout.document_bottom_bar);
        mBottomBarLayout = viewStub.inflate();

        if (mBottomBarLayout != null) {
            mDirectoryButton = mBottomBarLayout.findViewById(R.id.btn_to_directory);
            mShareButton = mBottomBarLayout.findViewById(R.id.btn_to_share);
            mMoreButton = mBottomBarLayout.findViewById(R.id.btn_to_more);
            mDeleteButton = mBottomBarLayout.findViewById(R.id.btn_to_delete);
            mDownloadButton = mBottomBarLayout.findViewById(R.id.btn_to_download);
            // All five bottom buttons route to this activity's onClick, which switches on the view
            // id.
            mDirectoryButton.setOnClickListener(this);
            mShareButton.setOnClickListener(this);
            mMoreButton.setOnClickListener(this);
            mDeleteButton.setOnClickListener(this);
            mDownloadButton.setOnClickListener(this);
        }
    }

    private void updateBottomBar() {
        // Every button is hidden first, so each call rebuilds visibility from scratch; before a
        // successful load they all stay hidden.
        mDirectoryButton.setVisibility(View.GONE);
        mShareButton.setVisibility(View.GONE);
        mMoreButton.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.GONE);
        mDownloadButton.setVisibility(View.GONE);

        if (!mLoadSucceed) {
            return;
        }

        // PDFs with at least one bookmark get the directory button, and a bookmark-show event is
        // reported.
        if (mType == 0) {
            if (hasBookmarks()) {
                mDirectoryButton.setVisibility(View.VISIBLE);
                mStaticUtils.reportBookmarkShow();
            }
        }


        // Safe-box source: download is offered and share is hidden.
        if ("from_safe_box".equals(mFrom)) {
            if (mType == 0) {
                if (hasBookmarks()) {
                    mDirectoryButton.setVisibility(View.VISIBLE);
                    mStaticUtils.reportBookmarkShow();
                }
            }
            mDownloadButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.GONE);
        } else if ("file_link_share".equals(mFrom)) {
            if (mType == 0) {
                if (hasBookmarks()) {
                    mDirectoryButton.setVisibility(View.VISIBLE);
                    mStaticUtils.reportBookmarkShow();
                }
            }
            mDownloadButton.setVisibility(View.VISIBLE);
            mShareButton.setVisibility(View.GONE);
        } else if ("file_form_local".equals(mFrom) || "file_from_unknown".equals(mFrom)) {
            if (mType == 0) {
                if (hasBookmarks()) {
                    mDirectoryButton.setVisibility(View.VISIBLE);
                    mStaticUtils.reportBookmarkShow();
                }
            }
            mDeleteButton.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.GONE);
        } else if ("file_form_netdisk".equals(mFrom)) {
            if (mCloudFile.getFilePath() != null && mCloudFile.getFilePath().contains(DEFAULT_SAFE_BOX_PATH)) {
                mShareButton.setVisibility(View.GONE);
            } else {
                mShareButton.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mCloudFile.getFilePath())) {
                mDownloadButton.setVisibility(View.GONE);
            } else {
                mDownloadButton.setVisibility(View.VISIBLE);
            }
            mMoreButton.setVisibility(View.VISIBLE);
        }

        // The red dot is set only when share is visible; onClick reads its visibility back when
        // sharing.
        if (mShareButton.getVisibility() == View.VISIBLE) {
            boolean showRedDot = GlobalSettingsHolder.ShareEarnRedDot.isEnabled();
            findViewById(R.id.share_earn_red).setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        }
    }

    private boolean hasBookmarks() {
        // True only after a successful load with a fragment whose bookmark list is non-null and
        // non-empty.
        return mLoadSucceed && mCurrentFragment != null && mCurrentFragment.getBookmarks() != null
                && mCurrentFragment.getBookmarks().size() > 0;
    }

    private void showMoreOptionDialog() {
        MoreActionDialogBuilder moreActionDialogBuilder = new MoreActionDialogBuilder(DocumentViewerActivity.this);
        // The page-mode option appears only for PDF and PPT (mType 0 or 3); its icon and label
        // follow the current page type, 0 or 1.
        if (mType == 0 || mType == 3) {
            int drawableId = mCurrentFragment.getPageType() == 0 ? R.drawable.bg_dn_ic_option_single_page : R.drawable.bg_dn_ic_option_smooth_mode;
            String typeString = getString(mCurrentFragment.getPageType() == 0 ? 2132279679 : 2132279680);
            try {
                moreActionDialogBuilder.addOption(typeString,
                        getDrawable(drawableId), v -> {
                            // Flips the page type between 0 and 1, then refreshes the seek bar,
                            // which is shown only for page type 1.
                            if (mCurrentFragment != null && mLoadSucceed) {

                                if (mCurrentFragment.getPageType() == 0) {
                                    mCurrentFragment.setPageType(1);
                                } else {
                                    mCurrentFragment.setPageType(0);
                                }
                                updateSeekBar();
                            }
                        }, false);
            } catch (Resources.NotFoundException e) {
                ToastUtils.showToast(R.string.doc_resouce_not_found);
                StatisticsReporter.reportEvent("document_module_res_not_found_exception");
            }
        }


        // Only cloud-drive documents get a download entry: it opens the transfer list when
        // isDownloaded is true, and starts a download otherwise.
        if ("file_form_netdisk".equals(mFrom)) {
            if (isDownloaded()) {
                moreActionDialogBuilder.addOption(getString(R.string.check_download_list),
                        getDrawable(R.drawable.bg_dn_ic_option_downloaded), v -> {
                            if (!DocumentViewerActivity.this.isFinishing()) {
                                startActivity(DriveContext.getTransferListTabIntent(this));
                            }
                        }, false);
            } else {
                moreActionDialogBuilder.addOption(getString(R.string.share_file_download),
                        getDrawable(R.drawable.bg_dn_ic_option_download), v -> {
                            // Does nothing when the permission check returns true.
                            if (DriveContext.isPermissionGroupPermission(this)){
                                return;
                            }
                            if (mCloudFile == null) {
                                return;
                            }

                            ArrayList<CloudFile> list = new ArrayList<>();
                            list.add(mCloudFile);

                            ActivityViewModelKt.activityViewModel(this, CloudFileViewModel.class)
                                    .download(this, list, () -> null);
                        }, false);
            }
        }

        // 删除
        moreActionDialogBuilder.addOption(getString(R.string.delete),
                getDrawable(R.drawable.bg_dn_ic_option_delete), v -> {
                    // The delete option is always added but does nothing without a cloud file. The
                    // view model gets true for safe-box sources, and its completion callback
                    // finishes the activity.
                    if (mCloudFile == null) {
                        return;
                    }
                    ArrayList<CloudFile> list = new ArrayList<>();
                    list.add(mCloudFile);
                    ActivityViewModelKt.activityViewModel(DocumentViewerActivity.this, CloudFileViewModel.class).delete(DocumentViewerActivity.this,
                            list, "from_safe_box".equals(mFrom), () -> {
                                finish();
                                return null;
                            });
                }, false);
        moreActionDialogBuilder.setCancelListener(v -> {

        });
        Dialog dialog = moreActionDialogBuilder.build();
        dialog.show();
    }

    /**
     * 根据文件类型显示不同的fragment
     */
    private void switchFragment() {
        // mType is set as 0 for PDF, 1 for Word, 2 for Excel and 3 for PPT. Word and PPT get a
        // fragment only on API 21 or higher; otherwise fragment stays null.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DocumentFragment fragment = null;
        if (FileType.isPDF(mLocalFile.name())) {
            mType = 0;
            fragment = new PDFFragment();
        } else if (FileType.isWord(mLocalFile.name())) {
            mType = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment = new DocTinyFragment();
            }
        } else if (FileType.isExcel(mLocalFile.name())) {
            mType = 2;
            fragment = new ExcelFragment();
        } else if (FileType.isPpt(mLocalFile.name())) {
            mType = 3;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment = new DocTinyFragment();
            }
        }

        // With no fragment, nothing replaces the container and mCurrentFragment keeps its previous
        // value, but the empty transaction is still committed and the loading view shown.
        if (fragment != null) {
            Bundle bundle = new Bundle();
            // The fragment gets the local URI and type, plus the remote path only when the cloud
            // file has a non-empty one.
            bundle.putString("key_local_path", mLocalFile.getUriString());
            bundle.putInt("key_type", mType);
            if (mCloudFile != null && !TextUtils.isEmpty(mCloudFile.path)) {
                bundle.putString("key_remote_path", mCloudFile.path);
            }
            fragment.setArguments(bundle);
            // Callbacks and the stats object are attached before the commit, so the fragment can
            // report load results as soon as it starts.
            fragment.setControlCallback(this);
            fragment.setLoadCallback(this);
            fragment.setStaticUtils(mStaticUtils);

            //设置上次浏览位置
            final ContentResolver resolver = getContext().getContentResolver();
            // Saved positions are keyed by the account's secret key and the local URI; with no
            // key, restoring is skipped.
            final String did = Account.instance.getSecretKey();

            if (resolver != null && !TextUtils.isEmpty(did)) {
                FilePositionStore savePositionUtil = new FilePositionStore(did);
                String positionInfo = savePositionUtil.loadPosition(resolver, mLocalFile.getUriString());
                if (!TextUtils.isEmpty(positionInfo)) {
                    // The flag is set only when the fragment accepts the stored position;
                    // onLoadSucceed shows the restore toast and clears it.
                    if (fragment.setPositionInfo(positionInfo)) {
                        mPositionRestoreSucceed = true;
                    }
                }
            }

            mCurrentFragment = fragment;
            fragmentTransaction.replace(R.id.document_content, fragment, FRAGMENT_DOCUMENT);
        }
        // commitAllowingStateLoss does not throw when state is already saved, which matters when
        // this runs again from onNewIntent.
        fragmentTransaction.commitAllowingStateLoss();
        // The load flag is reset for every new fragment; it becomes true only through
        // onLoadSucceed.
        mLoadSucceed = false;
        showLoading();
    }

    private void showLoading() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setLoading(R.string.loading_tip);
    }

    private void hideEmptyView() {
        // The failure image is set before hiding, so the next time the view shows it already has
        // it.
        mEmptyView.setEmptyImage(R.drawable.ic_doc_open_failed);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showFailedView(@StringRes int message) {
        mEmptyView.setEmptyImage(R.drawable.ic_doc_open_failed);
        mEmptyView.setEmptyText(message);
        // The refresh button here is the "continue" button that opens the document in another app.
        mEmptyView.setRefreshVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_button) {
            finish();
            StatisticsReporter.reportEvent("click_preview_doc_back");
        } else if (id == R.id.view_detail_info) {
            // The rename receiver is created once and reused for every detail dialog.
            if (mRenameResultView == null) {
                mRenameResultView = new RenameResultReceiver(DocumentViewerActivity.this);
            }
            SubShareDirectorOrFileInfoDialog.Companion.show(this, mCloudFile, new BaseResultReceiver(DocumentViewerActivity.this, mMainHandler, mRenameResultView) {
                @Override
                protected void onSuccess(@NonNull Object ret, @Nullable Bundle bundle) {
                    super.onSuccess(ret, bundle);
                    // A rename result may carry a new name and a new path; each non-empty value is
                    // written into mCloudFile, then the title is refreshed.
                    String newFileName = bundle.getString("rename_newFileName");
                    String newPath = bundle.getString("rename_newPath");

                    if (!TextUtils.isEmpty(newFileName)) {
                        mCloudFile.filename = newFileName;
                    }
                    if (!TextUtils.isEmpty(newPath)) {
                        mCloudFile.path = newPath;
                    }

                    updateTitleBar();
                }
            });

        } else if (id == R.id.btn_to_directory) {
            if (mBookMarkDialogFragment == null) {
                mBookMarkDialogFragment = new BookMarkDialogFragment();
                mBookMarkDialogFragment.setListener(new IRecyViewThumbListener() {
                    @Override
                    public void onPageSelected(int page) {
                        if (mCurrentFragment != null && mLoadSucceed) {
                            jumpToPage(page);
                        }
                        // Choosing a bookmark jumps there only when the document is loaded, and
                        // closes the dialog either way.
                        mBookMarkDialogFragment.dismiss();
                        mBookMarkDialogFragment.onDestroy();
                    }
                });
            }
            // Shown only after a successful load and when not already showing; bookmarks and
            // fragment are handed over again each time.
            if (mLoadSucceed && mCurrentFragment != null && !mBookMarkDialogFragment.isShowing()) {
                mBookMarkDialogFragment.setBookmarks(mCurrentFragment.getBookmarks());
                mBookMarkDialogFragment.setDocumentFragment(mCurrentFragment);
                mBookMarkDialogFragment.show(getSupportFragmentManager(), "BookMarkDialogFragment");
            }
        } else if (id == R.id.btn_to_share) {
            if (mCloudFile == null) {
                return;
            }
            ArrayList<CloudFile> list = new ArrayList<>();
            list.add(mCloudFile);

            // The red-dot state shown to the user is passed along with the share request.
            boolean showRedDot = findViewById(R.id.share_earn_red).getVisibility() == View.VISIBLE;

            ActivityViewModelKt.activityViewModel(this, CloudFileViewModel.class)
                    .share(this, list, showRedDot, () -> null);

        } else if (id == R.id.btn_to_more) {
            showMore();
        } else if (id == R.id.btn_to_delete) {
            // The local delete removes matching download-task rows only when deleting the file
            // succeeded, then toasts and finishes; otherwise a failure toast is shown.
            if (mLocalFile.deleteFile(this)) {
                deleteLocalFile();
                ToastUtils.showToast(R.string.delete_file_success);
                finish();
            } else {
                ToastUtils.showToast(R.string.failed_delete_file);
            }

        } else if (id == R.id.btn_to_download) {
            if (mCloudFile == null) {
                return;
            }
            // Shared-link documents send ACTION_DOCUMENT_DOWNLOAD as a broadcast; all others
            // download through the cloud file view model.
            if ("file_link_share".equals(mFrom)) {
                Intent it = new Intent(ACTION_DOCUMENT_DOWNLOAD);
                it.putExtra(KEY_CLOUD_FILE, mCloudFile);
                LocalBroadcastManager.getInstance(this).sendBroadcast(it);
                BroadcastStat.reportSent(ACTION_DOCUMENT_DOWNLOAD);
            } else {
                ArrayList<CloudFile> list = new ArrayList<>();
                list.add(mCloudFile);
                ActivityViewModelKt.activityViewModel(this, CloudFileViewModel.class)
                        .download(this, list, () -> null);
            }
        }
    }

    private void openByOtherApp() {
        // cloudFile可能为null 做下保护
        AppRecommendDialog.startActivityByFilePath(this,
                mCloudFile != null ? String.valueOf(mCloudFile.getFileId()) : "",
                mLocalFile.getUriString(), 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Reports the orientation after every configuration change.
            mStaticUtils.reportOrientation(this);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOCUMENT_GET_SAVE_DIR);
            // The receiver is registered after super.onCreate and stays registered until
            // onDestroy.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalBroadReceiver, intentFilter);
            mStaticUtils.reportOrientation(this);
            // Reports "local" or "cloud" depending on whether a cloud file is present.
            mStaticUtils.onPathChanged(mCloudFile == null ? "local" : "cloud");

            // The extension here is taken from the raw intent extra, not from mLocalFile.
            StatisticsReporter.reportEventWithValue("click_doc_preview",
                    PathUtils.getExtensionFromPath(getIntent().getStringExtra(KEY_LOCAL_PATH)));
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            // Lifecycle overrides in this class wrap super in try/catch and route throwables to
            // the exception catcher.
            super.onPostCreate(savedInstanceState);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    public void startDownloadLoading() {

    }

    public void stopDownloadLoading() {

    }

    @Override
    public void onBackPressed() {
        // Back first leaves play mode; only outside play mode does it close the activity. The
        // statistics event is reported in both cases.
        if (mCurrentFragment != null && mCurrentFragment.isPlayMode()) {
            mCurrentFragment.exitPlay();
        } else {
            super.onBackPressed();
        }
        StatisticsReporter.reportEvent("click_preview_doc_back");
    }

    @Override
    protected void onDestroy() {
        try {
            // dismissAllowingStateLoss avoids the state-loss exception when the dialog is still up
            // during destruction.
            if (mBookMarkDialogFragment != null && mBookMarkDialogFragment.isShowing()) {
                mBookMarkDialogFragment.dismissAllowingStateLoss();
            }
            if (mLocalBroadReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalBroadReceiver);
                mLocalBroadReceiver = null;
            }
            // Ends the reading session started in initParams.
            mStaticUtils.reportReadEnd();
            if (null != mMainHandler) {
                // Removes every pending callback, including the thumbnail-hide runnable, so
                // nothing runs after destruction.
                mMainHandler.removeCallbacksAndMessages(null);
            }
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onEnterPlay() {
        // Entering play mode hides the bars; changeBarHideMode also hides the seek bar.
        mIsHideBarMode = true;
        changeBarHideMode();
    }

    @Override
    public void onExitPlay() {
        mIsHideBarMode = false;
        changeBarHideMode();
    }

    @Override
    public void onSingleClick() {
        // A single tap toggles between showing and hiding the title and bottom bars.
        mIsHideBarMode = !mIsHideBarMode;
        changeBarHideMode();
    }

    private void changeBarHideMode() {
        if (!mIsHideBarMode) {
            mTitleLayout.setVisibility(View.VISIBLE);
            mBottomBarLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mBottomBarLayout.setVisibility(View.GONE);
        }
        // The seek bar follows the bar mode: updateSeekBar hides it whenever mIsHideBarMode is
        // true.
        updateSeekBar();
    }

    @Override
    public void onLoadFailed(@StringRes int msg, long costTime) {
        // The flag is cleared before updateBottomBar, which then hides every button.
        mLoadSucceed = false;
        showFailedView(msg);
        updateBottomBar();
        mStaticUtils.reportOpenFailed();
        if (mCloudFile != null) {
            // Failure details with cost time are reported only when a cloud file id exists.
            mStaticUtils.reportOpenFailedDetail(String.valueOf(mCloudFile.getFileId()), costTime);
        }
    }

    @Override
    public void onLoadSucceed() {
        // The flag is set first because updateBottomBar and hasBookmarks check it.
        mLoadSucceed = true;
        hideEmptyView();
        updateView();
        updateBottomBar();
        updateSeekBar();

        // The restore toast appears once per restored position; clearing the flag stops it from
        // repeating on a later load.
        if (mPositionRestoreSucceed) {
            ToastUtils.showToast(R.string.restore_last_viewed_position);
            mPositionRestoreSucceed = false;
        }
        mStaticUtils.reportOpenSucceed();
        StatisticsReporter.reportEvent("preview_doc_load_success");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // A new intent replaces the stored intent and reruns parameter parsing (which also
            // restarts stats tracking), the title and a fresh fragment.
            super.onNewIntent(intent);
            setIntent(intent);
            initParams();
            updateTitleBar();
            switchFragment();
            updateView();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (mCurrentFragment != null) {
                // The position is saved under the same account key and local URI that
                // switchFragment reads on the next open.
                String positionInfo = mCurrentFragment.getPositionInfo();
                if (!TextUtils.isEmpty(positionInfo)) {
                    final ContentResolver resolver = getContext().getContentResolver();
                    final String did = Account.instance.getSecretKey();

                    if (resolver != null && !TextUtils.isEmpty(did)) {
                        FilePositionStore savePositionUtil = new FilePositionStore(did);
                        savePositionUtil.savePosition(resolver, mLocalFile.getUriString(), positionInfo);
                    }
                }
            }
            // Pairs with resumeReading in onResume, so reading time covers only the foreground
            // periods.
            mStaticUtils.pauseReading();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            mStaticUtils.resumeReading();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onPageChanged(int curPage, int pageCount) {
        // curPage is 0-based. Example: curPage 0 and pageCount 10 show "1" and "10", with max 10
        // and progress 1.
        mInputPage.setText(String.valueOf(curPage + 1));
        mTotalPage.setText(String.valueOf(pageCount));
        mSeekBar.setMax(pageCount);
        mSeekBar.setProgress(curPage + 1);
        if (null != mSeekBarAdapter) {
            mSeekBarAdapter.setCurrentPage(curPage);
        }
        // scrollToPosition moves the strip to the page at once, then smoothScrollToPosition
        // animates it into place through the custom layout manager.
        mThumbRecyView.scrollToPosition(curPage);
        mThumbRecyView.smoothScrollToPosition(curPage);
    }

    private String getFileName() {
        String fileName;
        // The cloud file name is preferred; the local name is used when there is no cloud file or
        // its name is empty.
        if (mCloudFile == null || TextUtils.isEmpty(mCloudFile.getFileName())) {
            fileName = mLocalFile.name();
        } else {
            fileName = mCloudFile.getFileName();
        }
        return fileName;
    }

    private void updateTitleBar() {
        String fileName = getFileName();
        // The detail entry is hidden for no cloud file, a local source or a safe-box path; nothing
        // here makes it visible again.
        if (mCloudFile == null || "file_form_local".equals(mFrom) || (mCloudFile.getFilePath() != null && mCloudFile.getFilePath().contains(DEFAULT_SAFE_BOX_PATH))) {
            mDetailInfo.setVisibility(View.GONE);
        } 
        mTitle.setText(fileName);
        mFileType.setVisibility(View.VISIBLE);
        // The icon resource is chosen from the file name.
        mFileType.setImageResource(FileType.getTsBgType(fileName, false));
    }

    private void updateSeekBar() {
        // 播放模式 隐藏seekbar
        if (mCurrentFragment.isPlayMode() || mIsHideBarMode) {
            mSeekBarLayout.setVisibility(View.GONE);
            findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            return;
        }

        // Only PDF and PPT in paged mode (page type 1) show the seek bar; every other case hides
        // it.
        if (mType == 0 || mType == 3) {
            // 只有分页模式才显示seekbar
            if (mCurrentFragment.getPageType() == 1) {
                mSeekBarLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
                // Labels and progress are 1-based, matching onPageChanged.
                mInputPage.setText(String.valueOf(mCurrentFragment.getCurrentPage() + 1));
                mTotalPage.setText(String.valueOf(mCurrentFragment.getPageCount()));
                mSeekBar.setMax(mCurrentFragment.getPageCount());
                mSeekBar.setProgress(mCurrentFragment.getCurrentPage() + 1);
                if (mCurrentFragment != null && mSeekBarAdapter != null) {
                    mSeekBarAdapter.setDocumentFragment(mCurrentFragment);
                    // The thumbnail listener is replaced on each refresh, and a tap jumps only
                    // while the fragment is still in paged mode.
                    mSeekBarAdapter.setListener(new IRecyViewThumbListener() {
                        @Override
                        public void onPageSelected(int page) {
                            if (mCurrentFragment != null && mCurrentFragment.getPageType() == 1) {
                                jumpToPage(page);
                            }
                        }
                    });
                }
            } else {
                mSeekBarLayout.setVisibility(View.GONE);
                findViewById(R.id.bottom_divider).setVisibility(View.GONE);
            }
        } else {
            mSeekBarLayout.setVisibility(View.GONE);
            findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        }
    }

    private void jumpToPage(int page) {
        if (null != mSeekBarAdapter) {
            // Page is 0-based; the adapter highlight is updated before the fragment jumps.
            mSeekBarAdapter.setCurrentPage(page);
        }
        mCurrentFragment.jumpToPage(page);
    }


    public FragmentActivity getActivity() {
        return this;
    }

    public void getSavePath() {

    }

    public void showMore() { // 更多

        // The more button opens the options dialog built in showMoreOptionDialog.
        showMoreOptionDialog();
    }

    public void cancelEditMode() {

    }

    public boolean isSelectAllFiles() {
        return false;
    }

    public EmptyView getEmptyView() {
        return null;
    }

    public void onDeleteSuccess(int count) {
        // Announces the delete, shows a moved-to-safe-box toast only when exactly one file was
        // deleted, then finishes.
        Intent it = new Intent(ACTION_DOCUMENT_DELETE_SUCCESS);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);
        BroadcastStat.reportSent(ACTION_DOCUMENT_DELETE_SUCCESS);
        if (count == 1) {
            ToastUtils.showApplicationToast(getApplicationContext(),R.string.file_have_moved_to_safe_box);

        }
        finish();
    }

    /**
     * Created in initSeekBar and reused by the page-label click handler.
     */
    private DocumentInputDialog mInputDialogBuidler;

    public void onDeleteFailed(int errno) {
    }

    @Override
    public void onMoveFinished(int errno) {

    }

    public void onCollectionSuccess(int count) {

    }

    public void cancelCollectionSuccess(int count) {

    }

    public void onDownloadFileSuccess() {

    }

    public void onDownloadFileFailed() {

    }

    @Override
    public void onRenameSuccess(int rename) {

    }

    @Override
    public void onRenameSuccess(String oldFileName, String newFileNama, String path) {

    }

    private class RenameResultReceiver extends ActivityResultReceiver {
        private RenameResultReceiver(@NonNull Activity owner) {
            super(owner);
        }

        @Override
        protected void dispatchResult(@NonNull Activity owner, @NonNull final FailedViewManager mFailedViewManager) {
            // Failures of the rename request use the default failed handler.
            mFailedViewManager.setFailedHandler(new FailedViewManager.DefaultFailedHandler());
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onFailed(Bundle resultData) {
            super.onFailed(resultData);
            // A failed rename shows a duplicate-file-name toast.
            ToastUtils.showApplicationToast(getApplicationContext(),R.string.duplicated_file_name);
        }

        @Override
        protected void onRestoreState(Bundle savedInstanceState) {
            super.onRestoreState(savedInstanceState);

        }

        @Override
        protected String getErrorMessage(final ErrorType type, final int errno, @NonNull Bundle resultData, @NonNull Activity owner) {
            // No error text is produced; onFailed shows its own toast instead.
            return "";
        }
    }

    /**
     * Created lazily in onClick for the detail dialog.
     */
    private RenameResultReceiver mRenameResultView;

    public void showProcessingDialog(int titleId) {

    }

    public void dismissProcessingDialog() {

    }

    public void handleCannotMoveFiles(HashSet<CloudFile> cannotMoveFiles) {

    }

    public void onSaveFileSuccess(ArrayList<String> files, String filePath) {

    }

    public void onSaveFileFailed() {

    }

    /**
     * Set from KEY_DOWNLOAD_TIME, 0 when absent, and passed to startTracking.
     */
    private long mDownloadTime;

    /**
     * 获取本地文件Intent
     */
    public static Intent getStartIntent(final Context context, final RFile localFile,
                                        CloudFile cloudFile, String from) {
        Intent intent = new Intent(context, DocumentViewerActivity.class);
        // The extras use the same keys that initParams reads: local URI, cloud file (may be null)
        // and source tag.
        intent.putExtra(KEY_LOCAL_PATH, localFile.getUriString());
        intent.putExtra(KEY_CLOUD_FILE, cloudFile);
        intent.putExtra(KEY_FROM, from);

        JSONObject params = new JSONObject();
        try {
            params.put("suffix", PathUtils.getFileExtension(localFile.name()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return intent;
    }

    private void deleteLocalFile() {
        final String did = Account.instance.getSecretKey();
        // Removes this account's download-task rows, with the local URI string as the selection
        // argument.
        BaseApplication.getInstance2().getContentResolver().delete(TransferContract.DownloadTasks.buildDownloadTasksUri(did, true),
                "1=?", new String[]{String.valueOf(mLocalFile.getUriString())});
    }

    public boolean isDownloaded() {
        if (mCloudFile == null) {
            return false;
        }

        // Looks up the transfer task by cloud path and account credentials; the result is false
        // without a cloud file or a task.
        TransferTask dbTask = TransferTaskQuery.findTask(mCloudFile.getFilePath(), Account.instance.getSecretKey(),
                Account.instance.getAccessToken());
        if (dbTask == null) {
            return false;
        }
        // Counts as downloaded only when the task's status is 110.
        return dbTask.status == 110;
    }

    public boolean hasEnterprisePrivilege() {
        return false;
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    public Context getViewContext() {
        return getContext();
    }

    public int getCurrentCategory() {
        return 4;
    }

    public String getCurrentPath() {
        return null;
    }

    public ArrayList<String> getAudioItemListId(List<CloudFile> list) {
        return null;
    }

    public List<CloudFile> getSelectedFiles() {
        List<CloudFile> list = new ArrayList<>();
        // Returns a one-element list holding mCloudFile, which may be null.
        list.add(mCloudFile);
        return list;
    }

    private void updateView() {}

}
