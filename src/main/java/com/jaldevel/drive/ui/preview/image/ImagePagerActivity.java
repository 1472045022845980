/*
 * Shows a full-screen pager that previews the images and videos held by an ImagePreviewBeanLoader,
 * with an enter and exit animation tied to the rect of the view that opened it. initView gathers
 * the views and calls initParam, which either builds a loader in a BackgroundTask from the
 * intent's PreviewBeanLoaderParams or takes the loader already held by ImagePreviewIntentFactory;
 * init then binds an ImagePagerAdapter and picks the first page. Page changes, deletions and
 * loader callbacks all update the shared mCurrentPosition, mLastPosition and mCurrentBean, which
 * drive the title, the footer toolbar fragment and the bar visibility. finish releases or hands
 * back the loader before playing the exit animation.
 */
package com.jaldevel.drive.ui.preview.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.jaldevel.drive.ActivityLifecycleManager;
import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.ads.AdManager;
import com.jaldevel.drive.base.tracker.page.PageTracker;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.business.util.BanCodeFormatter;
import com.jaldevel.drive.common.ServiceLocator;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.FileHashUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.login.LoginUtils;
import com.jaldevel.drive.preview.image.AbstractImagePreviewBeanLoader;
import com.jaldevel.drive.preview.image.BackupPreviewBeanLoader;
import com.jaldevel.drive.preview.image.FileImagePreviewBeanLoader;
import com.jaldevel.drive.preview.image.ImagePreviewBeanLoader;
import com.jaldevel.drive.preview.image.ImagePreviewData;
import com.jaldevel.drive.preview.image.PreviewBeanLoaderParams;
import com.jaldevel.drive.preview.image.PreviewLoaderFactory;
import com.jaldevel.drive.preview.image.UrlPreviewLoaderFactory;
import com.jaldevel.drive.statistics.BroadcastStatistics;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.EventTracker;
import com.jaldevel.drive.statistics.StatisticsHelper;
import com.jaldevel.drive.ui.OnImagePagerFooterToolBarFragment;
import com.jaldevel.drive.ui.lottie.DynamicHostLottieView;
import com.jaldevel.drive.ui.preview.ImagePreviewIntentFactory;
import com.torsavio.united.clientmonitor.core.ViewPageMonitor;
import com.torsavio.united.record.domain.IRecord;
import com.torsavio.united.record.model.RecordReport;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the pager callbacks, the activity receives loader callbacks (onLoadSuccess), image load
 * callbacks from the adapter (onImageLoadComplete) and the video hooks getVastView,
 * supportVideoPlay and startPlayVideo.
 */
public class ImagePagerActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener, AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener,
        ImagePagerAdapter.OnImageLoadListener, VideoPlayerView.IVideoPlayListener {

    private static final String TAG = "ImagePagerActivity";

    /**
     * 从云端预览或文件中加载数据时用到的参数，为可选参数
     */
    public static final String EXTRA_LOADER_PARAMS = "loader_params";

    /**
     * Sent as a local broadcast by changeFloatView each time the bars toggle while the current
     * page is a type-1 cloud file that is not zoomable.
     */
    public static final String ACTION_SCREEN_STATE_CHANGE = "action_screen_state_change";

    /**
     * Read by changeFloatView to decide whether the bottom bar shows. It is first set from the
     * source type in initPreviewBeanLoader, then overwritten on every page for source type 7 in
     * updateCurrentFile.
     */
    protected boolean mShowToolsBottomBar = false;

    /**
     * 图片预览的相关数据放在ImagePreviewBeanLoader的实例中.<br/>
     */
    protected ImagePreviewBeanLoader mImagePreviewBeanLoader;

    protected ImagePagerAdapter mAdapter;

    /**
     * Replaced by the loader's hasMore() in initPosition and passed to each new adapter.
     */
    protected boolean cacheDisk = true;

    /**
     * Holds the offset last reported through onLoadSuccess.
     */
    protected int mCurrentOffset = -1;

    /**
     * Source type of the preview, copied from loaderParams.type; it stays -1 when the loader came
     * from the factory. It selects the loader class, bottom bar rules, video support and extra
     * statistics.
     */
    protected int mFrom = -1;

    /**
     * Passed to the footer fragment; initPreviewBeanLoader replaces it with hideViewPosition
     * before initFooterFragment runs.
     */
    private int viewPosition = 273;

    /**
     * Page shown before the latest selection. resetNeighbor and changeDelView compare it with
     * mCurrentPosition to tell which way the user last moved.
     */
    private int mLastPosition = 0;

    /**
     * These values match the loader types 18 (URL loader) and 19 (backup loader) handled in
     * createPreviewBeanLoader.
     */
    public static final int UPLOAD_IMAGE = 18;
    public static final int BACKUP_IMAGE = 19;
    /**
     * Pager index on screen; shifted into mLastPosition on every onPageSelected.
     */
    private int mCurrentPosition = 0;

    /**
     * Bean for the page on screen, refreshed by init and initPageTitle; init finishes the activity
     * when it is still null.
     */
    protected ImagePreviewData mCurrentBean;

    private FrameLayout mImageTools;
    protected ConstraintLayout mTitleLayout;
    protected FrameLayout mToolsBottomBarLayout;
    private TextView mTileView;
    protected ViewPager mPager;
    protected String mNowEditUrl;
    protected String mNowEditTools;

    protected OnImagePagerFooterToolBarFragment mBottomToolBarFragment;

    protected View mLoadingView;
    private boolean isSupportDrawer = true;
    /**
     * Created only on the params path; onDestroy cancels it with false, so a running
     * doInBackground is not interrupted.
     */
    private BackgroundTask<Void, Void, Integer> mLoaderTask;

    /**
     * Target rect for the exit animation in finish; null means a plain finish without animation.
     */
    protected Rect mBackImageToRect;
    /**
     * Passed to the adapter as the enter rect. It also gates the 5013 PerformanceTracker posts;
     * clearTooManyActivities nulls both rects.
     */
    private Rect mInitImageFromRect;
    private View blackBackground;
    /**
     * Registered with PerformanceTracker in onCreate and unregistered in onDestroy.
     */
    private RefreshHandler mRefreshHandler = new RefreshHandler(this);

    /**
     * When true, changeFloatView may hide the bars; when false, it always shows them.
     */
    private boolean isSupportFullScreen = true;
    private ImagePreviewExtras mPreviewExtras;
    /**
     * Reset to false at the end of every onPageSelected.
     */
    private boolean mIsConfigChanged = false;
    private VastView mVastView;
    /**
     * True while the title bar is shown by changeFloatView; exposed through getIsShowMask.
     */
    private boolean mIsShowMask = false;
    protected boolean needReport = true;
    /**
     * Bound to the main looper. It carries the ad preloads posted by onPageSelected; finish clears
     * its pending callbacks on the animated exit path.
     */
    private Handler adHandler = new Handler(Looper.getMainLooper());
    private boolean hasDeletePic;
    /**
     * Last preview looked up by finish or changeFloatView through getCurrentPreview.
     */
    private IPreviewView previewView;

    //视图时长
    private ViewPageMonitor viewPageMonitor = null;

    @Override
    protected boolean needSetStatusBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable from creation is caught and passed to GaeaExceptionCatcher.handler instead
        // of propagating. The lifecycle overrides below follow the same pattern.
        try {
            super.onCreate(savedInstanceState);
            PerformanceTracker.INSTANCE.register(mRefreshHandler);
            PerformanceTracker.INSTANCE.startTrace(5019);

            DebugLog.d(TAG, "onCreate");
            clearTooManyActivities();
            new PageTracker("");

            // The ad is loaded only while the image detail guide flag is unset or false.
            if (!AppConfig.getPreferences()
                    .getBoolean("key_has_show_image_detail_guide", false)) {
                AdManager.INSTANCE.getAdController().loadAd();
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void finish() {
        DebugLog.d(TAG, "finish");
        ImagePreviewIntentFactory factory = new ImagePreviewIntentFactory();
        ImagePreviewBeanLoader loader = factory.getLoader();
        if (loader == mImagePreviewBeanLoader) {
            factory.clearLoader();
        } else if (mImagePreviewBeanLoader != null) {
            mImagePreviewBeanLoader.destroy();
        }
        resetVideoView();
        previewView = getCurrentPreview();
        GalleryPhotoView photoView = previewView != null ? previewView.getPhotoView() : null;
        // The animated exit needs both a photo view on the current page and a target rect. Without
        // either, the activity finishes at once.
        if (photoView != null && mBackImageToRect != null) {
            photoView.playExitAnimate(mBackImageToRect, blackBackground, () -> {
                ImagePagerActivity.super.finish();
                // Called after super.finish so the window gets no extra system transition on top
                // of the view animation that has just run.
                overridePendingTransition(0, 0);
            });
            adHandler.removeCallbacksAndMessages(null);
        } else {
            super.finish();
            DebugLog.d(TAG, "onDestroy finish");
        }
    }

    @Override
    public void onBackPressed() {
        // The adapter tags each page view with its Integer position, so findViewWithTag on the
        // current item finds the page on screen.
        View pagerItemView = mPager.findViewWithTag(mPager.getCurrentItem());
        GalleryPhotoView photoView = pagerItemView == null ? null
                : (GalleryPhotoView) pagerItemView.findViewById(R.id.image);
        // A zoomed-in image takes the first back press: it animates back to scale 1 and the
        // activity stays open. A later press, at scale 1 or below, leaves.
        if (photoView != null && photoView.getScale() > 1) {
            photoView.getAttacher().setScale(1, true);
        } else {
            IPreviewView previewView = getCurrentPreview();
            if (previewView != null) {
                if (previewView.isImageLoaded()) {
                    previewView.onImageStartLoad();
                }

                previewView.onDragStart();
            }
            super.onBackPressed();
        }
    }

    // 重置上一页与下一页的PhotoView状态
    private void resetNeighbor() {
        // Both neighbours get their zoom reset on every selection. Only the page just left
        // (mLastPosition) also has its holder reset. For example, moving from page 3 to 4 resets
        // the zoom on 3 and 5, and the holder only on 3.
        int left = mCurrentPosition - 1;
        int right = mCurrentPosition + 1;
        View leftItemView = mPager.findViewWithTag(left);
        View rightItemView = mPager.findViewWithTag(right);
        if (leftItemView != null) {
            ((GalleryPhotoView) leftItemView.findViewById(R.id.image)).resetImageView();
            Object holder = leftItemView.getTag(R.id.view_holder);
            if (holder != null && holder instanceof ImagePreviewHolder) {
                if (mLastPosition == left) {
                    ((ImagePreviewHolder) holder).reset();
                }
            }
        }

        if (rightItemView != null) {
            ((GalleryPhotoView) rightItemView.findViewById(R.id.image)).resetImageView();
            Object holder = rightItemView.getTag(R.id.view_holder);
            if (holder != null && holder instanceof ImagePreviewHolder) {
                if (mLastPosition == right) {
                    ((ImagePreviewHolder) holder).reset();
                }
            }
        }
    }


    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            DebugLog.d(TAG, "onDestroy");
            // The task is cancelled before the player and adapter are released, so a late result
            // is less likely to bind a new adapter.
            if (mLoaderTask != null) {
                mLoaderTask.cancel(false);
            }
            PerformanceTracker.INSTANCE.unregister(mRefreshHandler);
            resetVideoView();
            if (mAdapter != null) {
                mAdapter.onDestroy();
            }
            super.onDestroy();
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            DebugLog.i(TAG, "onConfigurationChanged");
            // The zoom on the current page is reset before the new configuration is applied; then
            // the entry rect event is re-posted for the current page.
            resetCurrentImageView();
            super.onConfigurationChanged(newConfig);
            resetCurrentPositionRect();
            // Without a current bean, the video label update and the listener callback are both
            // skipped.
            if (mCurrentBean == null) {
                return;
            }
            // For type-2 beans, the video_time label is moved 200 ms later, after the
            // configuration change has been applied.
            if (mCurrentBean.supportsType(2)) {
                resetVideoInfo();
            }
            // Set on every change, so any number of changes before the next page switch moves
            // the duration label. onPageSelected clears it.
            mIsConfigChanged = true;
            if (mOnConfigurationChangedListener != null) {
                mOnConfigurationChangedListener.onConfigurationChanged(newConfig);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    private void resetVideoInfo() {
        // Created on the thread running onConfigurationChanged, so the runnable runs on the main
        // looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetVideoDurationPosition();
            }
        }, 200);
    }

    /**
     * Places the video_time label from the displayed drawable bounds and the screen size. For
     * example, sh 1920, sw 1080 and bounds (40, 400, 1040, 1400) give bottomMargin 1920-1400-400 =
     * 120 and rightMargin 1080-1040 = 40.
     */
    private void resetVideoDurationPosition() {
        View hideview = mPager.findViewWithTag(mPager.getCurrentItem());
        if (hideview != null) {
            GalleryPhotoView photoView = hideview.findViewById(R.id.image);
            RelativeLayout mVideoTime = hideview.findViewById(R.id.video_time);
            if (photoView != null && mVideoTime != null) {
                Rect rect = photoView.getDrawableBounds(photoView.getDrawable());
                // No bounds means no drawable yet, so the label keeps its margins.
                if (rect == null) {
                    return;
                }
                final int sh = getResources().getDisplayMetrics().heightPixels;
                final int sw = getResources().getDisplayMetrics().widthPixels;
                int bottomMargin = sh - rect.bottom - rect.top;
                int rightMargin = sw - rect.right;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVideoTime.getLayoutParams();
                layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
                mVideoTime.setLayoutParams(layoutParams);
            }

        }

    }

    /**
     * 重置缩放状态 当前的show
     */
    public void resetCurrentImageView() {
        // Only the page on screen is reset; neighbours are handled by resetNeighbor.
        View currentView = mPager.findViewWithTag(mPager.getCurrentItem());
        if (currentView != null) {
            ((GalleryPhotoView) currentView.findViewById(R.id.image)).resetImageView();
        }
    }

    /**
     * 设置转移Rect
     */
    private void resetCurrentPositionRect() {
        // Applies only when the activity was opened from a view rect. getRealPosition maps the
        // pager index through the loader, and -1 (no loader) skips the delayed 5013 post.
        if (mInitImageFromRect == null) {
            return;
        }
        int realPosition = -1;
        if (mImagePreviewBeanLoader != null) {
            realPosition = mImagePreviewBeanLoader.getRealPosition(mPager.getCurrentItem());
        }
        if (realPosition != -1) {
            PerformanceTracker.INSTANCE.postDelayed(5013, realPosition, -1, null, 200L, null);
        }
    }


    @Override
    protected void initView() {
        // The monitor is created once and restarted on each call.
        if (viewPageMonitor == null) {
            viewPageMonitor = new ViewPageMonitor(getApplicationContext(), "view_page_duration_monitor",
                    getClass().getSimpleName(), null, 10 * 1000L);
        }
        viewPageMonitor.start(System.currentTimeMillis());
        blackBackground = findViewById(R.id.black_background);
        mPager = findViewById(R.id.image_view_pager);
        mImageTools = findViewById(R.id.image_tool_layout);
        mTitleLayout = findViewById(R.id.title_layout);
        mTileView = findViewById(R.id.title);
        mToolsBottomBarLayout = findViewById(R.id.image_pager_bottom_bar);
        mLoadingView = findViewById(R.id.image_pager_loading);
        DynamicHostLottieView lottieView = findViewById(R.id.lottie_animation_icon_preview);
        lottieView.setSafeMode(true);
        lottieView.playAnimation();
        Context context = getContext();
        // initParam runs before initFooterFragment, so mFrom, viewPosition and mShowToolsBottomBar
        // are already set when the fragment is created, even when loading continues in the
        // background.
        initParam(context);
        initFooterFragment();
        initListener();
    }

    protected void initFooterFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mBottomToolBarFragment = OnImagePagerFooterToolBarFragment.newInstance(false, mFrom, viewPosition);
        mBottomToolBarFragment.setImagePagerBottomBarListener(new OnImagePagerFooterToolBarFragment.IImagePagerBottomBarListener() {
            @Override
            public void onDeleteResult(boolean success) {
                // After a successful delete, the page is removed and the result carries
                // EXTRA_DATA_REMOVED=true so the caller can learn that an item was deleted. A
                // failed delete only shows a toast.
                if (success) {
                    changeDelView();
                    PerformanceTracker.INSTANCE.post(1090, 0, 0, null);
                    Intent intent = new Intent();
                    intent.putExtra(Intent.EXTRA_DATA_REMOVED, true);
                    setResult(RESULT_OK, intent);
                    hasDeletePic = true;
                } else {
                    ToastUtils.show(getContext(), R.string.last_file_not_support_delete);
                }
            }

            @Override
            public void onOriginalPicResult(boolean success) {

            }
        });
        ft.replace(R.id.image_pager_bottom_bar, mBottomToolBarFragment);
        // Allows the commit even after state has been saved, at the cost of losing the fragment if
        // that state is restored.
        ft.commitAllowingStateLoss();
    }

    protected void initParam(Context context) {
        Intent intent = getIntent();
        mPreviewExtras = intent.getParcelableExtra("image_preview_extras");
        if (mPreviewExtras != null) {
            // The same viewRect is used as the enter rect and the exit rect.
            mBackImageToRect = mInitImageFromRect = mPreviewExtras.viewRect;
        } else {

            mBackImageToRect = mInitImageFromRect = null;
        }
        PreviewBeanLoaderParams loaderParams = intent.getParcelableExtra(EXTRA_LOADER_PARAMS);
        // With params, the loader is built asynchronously and init runs from onPostExecute.
        // Without params, init runs at once with the factory's loader.
        if (loaderParams != null) {
            initPreviewBeanLoader(loaderParams);
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("show_preview_image_source",
                    String.valueOf(loaderParams.type));
        } else {
            init(context, initPosition());
        }
    }

    /**
     * Returns the loader's starting index, or -1 when the factory holds no loader; init treats a
     * negative index by finishing the activity.
     */
    protected int initPosition() {
        ImagePreviewIntentFactory factory = new ImagePreviewIntentFactory();
        mImagePreviewBeanLoader = factory.getLoader();
        int currentPosition = -1;
        if (mImagePreviewBeanLoader != null) {
            cacheDisk = mImagePreviewBeanLoader.hasMore();
            currentPosition = mImagePreviewBeanLoader.init();
            DebugLog.d(TAG, "currentPosition = " + currentPosition);
        }
        return currentPosition;
    }

    /**
     * Maps source type to loader: 4, 8 and 10 use PreviewLoaderFactory, 7 uses the file loader, 18
     * the URL factory and 19 the backup loader. Any other type, including 3, returns null, and
     * initPosition then falls back to whatever the factory already holds.
     */
    protected ImagePreviewBeanLoader createPreviewBeanLoader(PreviewBeanLoaderParams loaderParams) {
        ImagePreviewBeanLoader loader = null;
        if (loaderParams != null) {
            if (loaderParams.type == 4
                    || loaderParams.type == 8
                    || loaderParams.type == 10) {
                loader = PreviewLoaderFactory.create(loaderParams);
            } else if (loaderParams.type == 7) {
                loader = new FileImagePreviewBeanLoader(loaderParams);
            } else if (loaderParams.type == 18) {
                loader = UrlPreviewLoaderFactory.create(loaderParams);
            } else if (loaderParams.type == 19) {
                loader = new BackupPreviewBeanLoader(loaderParams);
            }
        }
        return loader;
    }

    /**
     * Types 3 and 4 hide the pager behind the loading view until onImageLoadComplete reports the
     * current page.
     */
    private boolean showLoading( PreviewBeanLoaderParams loaderParams) {
        return loaderParams != null && (loaderParams.type == 3
                || loaderParams.type == 4);
    }

    private void initPreviewBeanLoader(PreviewBeanLoaderParams loaderParams) {
        if (showLoading(loaderParams)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
        }
        //预览界面来源
        mFrom = loaderParams.type;
        viewPosition = loaderParams.hideViewPosition;
        // The bottom bar is enabled for source types 1, 2, 4, 8, 21, 24 and 26; updateCurrentFile
        // can still change this for type 7.
        mShowToolsBottomBar = (mFrom == 2 || mFrom == 21
                || mFrom == 24
                || mFrom == 4
                || mFrom == 1
                || mFrom == 8
                || mFrom == 26);
        mLoaderTask = new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                ImagePreviewBeanLoader loader = createPreviewBeanLoader(loaderParams);
                if (loader != null) {
                    ImagePreviewIntentFactory factory = new ImagePreviewIntentFactory();
                    // The new loader is registered with the factory so that initPosition, which
                    // reads the factory, picks it up; this also makes finish clear the factory
                    // rather than destroy the loader.
                    factory.setLoader(loader);
                }
                // A cancellation noticed here destroys the fresh loader and returns -1, which
                // makes init finish the activity.
                if (isCancelled()) {//是否被取消
                    destroyLoader(loader);
                    return -1;
                }
                int currentPosition = initPosition();
                if (mImagePreviewBeanLoader != null) {
                    // Params are applied after init() has chosen the starting index.
                    mImagePreviewBeanLoader.loadParams(loaderParams);
                }
                return currentPosition;
            }

            protected void destroyLoader(ImagePreviewBeanLoader loader) {
                if (loader != null) {
                    loader.destroy();
                }
            }

            @Override
            protected void onPostExecute(Integer currentPosition) {
                super.onPostExecute(currentPosition);
                // init is called with the index from doInBackground, including -1 after a
                // cancellation.
                init(ImagePagerActivity.this, currentPosition);
            }
        };
        mLoaderTask.execute();
    }

    protected void init(Context context, int currentPosition) {
        // A negative index means no loader or a cancelled load, so the activity finishes.
        if (currentPosition < 0) {
            finish();
            return;
        }
        mLastPosition = mCurrentPosition = currentPosition;
        mAdapter = initAdapter();
        // The pending position is set before the adapter is attached to the pager.
        mAdapter.setPendingPosition(currentPosition);
        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(currentPosition);
        }

        // The bean is taken only when the index is inside the list; otherwise mCurrentBean keeps
        // its value, possibly null, and the check below finishes.
        if (mAdapter != null && CollectionUtils.isNotEmpty(mAdapter.getImageList())
                && currentPosition < mAdapter.getImageList().size()) {
            mCurrentBean = mAdapter.getImageList().get(currentPosition);
        }

        updateCurrentFile();
        if (mCurrentBean == null) {
            finish();
            return;
        }
        mTileView.setText(mCurrentBean.getFileName());
        mPager.setVisibility(View.VISIBLE);
        changeFloatView();
        // ViewPager does not fire onPageSelected when page 0 is selected on a fresh adapter, so
        // the report for a start at 0 is sent here. Other start pages are reported by
        // onPageSelected.
        if (mCurrentPosition == 0) {
            uploadReport(mCurrentBean);
            StatisticsHelper.report();
        }
        if (viewPageMonitor != null) {
            viewPageMonitor.stopAt(System.currentTimeMillis());
        }
    }

    /**
     * Rebuilt from the loader's current beans each time; changeDelView relies on this after
     * removing an item.
     */
    protected ImagePagerAdapter initAdapter() {
        return new ImagePagerAdapter(ImagePagerActivity.this, mImagePreviewBeanLoader.getBeans(),
                cacheDisk, mInitImageFromRect, isSupportDrawer, mFrom);
    }

    private void initPageTitle(int postion) {
        ImagePagerAdapter adapter = ((ImagePagerAdapter) mPager.getAdapter());

        // If the position is out of range, the previous mCurrentBean is kept; the title line then
        // assumes it is not null.
        if (adapter.getImageList() != null && adapter.getImageList().size() > postion) {
            mCurrentBean = adapter.getImageList().get(postion);
        }
        mTileView.setText(mCurrentBean.getFileName());
    }

    // 向下翻页，左右切换时执行
    protected void updateCurrentFile() {
        DebugLog.d(TAG, "updateCurrentFile");
        // Nothing happens until both the footer fragment and a current bean exist.
        if (null == mBottomToolBarFragment || mCurrentBean == null) {
            return;
        }

        // For source type 7, the bottom bar is shown only when the bean supports type 3 and its
        // resource URL, used as a hash key that is not banned, resolves to an existing local file.
        if (mFrom == 7) {
            String md5 = mCurrentBean.getResourceUrl();
            RFile videoFile = null;
            if (!TextUtils.isEmpty(md5) && !BanCodeFormatter.isBanned(md5)) {
                videoFile = FileHashUtils.getLocalFile(md5);
            }
            if (mCurrentBean.supportsType(3) && videoFile != null && videoFile.exists()) {
                mShowToolsBottomBar = true;
                mBottomToolBarFragment.setCurrentBean(mCurrentBean, true, mFrom);
            } else {
                mShowToolsBottomBar = false;
                mBottomToolBarFragment.setCurrentBean(mCurrentBean, false, mFrom);
            }
        } else {
            mBottomToolBarFragment.setCurrentBean(mCurrentBean, false, mFrom);
        }
        new EventTracker("photo_preview").send();
    }

    private void initListener() {
        mPager.addOnPageChangeListener(this);
        findViewById(R.id.title_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                titleBack(arg0);
            }
        });

        // A tap on the loading view toggles the title bar directly, without going through
        // changeFloatView.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击加载界面，切换标题栏的显示
                if (mTitleLayout.isShown()) {
                    mTitleLayout.setVisibility(View.GONE);
                } else {
                    mTitleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 通过点击事件切换状态时执行
    protected void changeFloatView() {
        // Toggles between two states based on whether the title is shown now. The image tools
        // layout is hidden in both states.
        if (isSupportFullScreen && mTitleLayout.isShown()) {
            // 隐藏顶部和底部栏
            mImageTools.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
            mToolsBottomBarLayout.setVisibility(View.GONE);
            mIsShowMask = false;
        } else {
            // 显示顶部和底部栏
            if (mShowToolsBottomBar) {
                mToolsBottomBarLayout.setVisibility(View.VISIBLE);
            } else {
                mToolsBottomBarLayout.setVisibility(View.GONE);
            }
            mImageTools.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.VISIBLE);
            mIsShowMask = true;
        }
        previewView = getCurrentPreview();

        if (previewView != null && previewView.supportsType(1)) {
            if (previewView.isCloudFile() && !previewView.isZoomable()) {
                Intent intent = new Intent(ACTION_SCREEN_STATE_CHANGE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                BroadcastStatistics.logBroadcast(ACTION_SCREEN_STATE_CHANGE);
            }
        }
    }

    /**
     * Only toggles when the bars are showing, so repeated calls leave the activity in full screen.
     */
    public void enterFullScreenMode() {
        if (!mTitleLayout.isShown()) {
            return;
        }
        changeFloatView();
    }

    /**
     * The counterpart of enterFullScreenMode: it only toggles when the title is hidden.
     */
    public void enterNormalScreenMode() {
        if (mTitleLayout.isShown()) {
            return;
        }
        changeFloatView();
    }

    public void setBackgroundAlpha(float alpha) {
        if (blackBackground != null) {
            blackBackground.setAlpha(alpha);
        }
    }

    private void titleBack(View v) {
        IPreviewView previewView = getCurrentPreview();
        if (previewView != null && previewView.isImageLoaded()) {
            previewView.onImageStartLoad();
        }
        finish();
    }


    /**
     * totalPager is the count before removal, and setAdapter returns the pager to page 0.
     * Selecting a nonzero index therefore fires onPageSelected, which refreshes the title and bar;
     * landing on 0 does not, so those cases refresh by hand.
     */
    protected void changeDelView() {
        if (mPager == null) {
            return;
        }
        int currentIndex = mPager.getCurrentItem();
        int totalPager = 0;
        List<ImagePreviewData> beans = mImagePreviewBeanLoader.getBeans();
        if (beans != null) {
            totalPager = beans.size();
        }
        mImagePreviewBeanLoader.removeAt(currentIndex);
        mPager.setAdapter(initAdapter());
        DebugLog.i(TAG, "totalPager::" + totalPager + ":currentIndex::" + currentIndex);
        if (totalPager > 0) {
            if (currentIndex != 0) {
                if (currentIndex < totalPager - 1) {
                    // In the middle of the list, after moving forward (or not moving), the same
                    // index now shows the following item. After moving backward, the pager steps
                    // back one. For example, with 5 items at index 2 reached from 3, it goes to 1.
                    if (mLastPosition <= mCurrentPosition) {
                        mPager.setCurrentItem(currentIndex);
                    } else {
                        mPager.setCurrentItem(currentIndex - 1);
                        // 停留在第0页时不会触发页面切换，需要手动刷新
                        if (currentIndex - 1 == 0) {
                            mCurrentPosition = 0;
                            initPageTitle(0);
                            updateCurrentFile();
                        }
                    }
                } else {
                    // Deleting the last item moves back one. With totalPager 2 the target is 0,
                    // which fires no selection event, hence the refresh.
                    mPager.setCurrentItem(currentIndex - 1);
                    // 判断是不是最后一张图片的要求，需要刷新
                    if (totalPager == 2) {
                        initPageTitle(currentIndex - 1);
                        updateCurrentFile();
                    }
                }
            } else {
                // Deleting index 0 keeps index 0, which now shows the former second item. When it
                // was the only item, the activity closes.
                if (totalPager > 1) {
                    mPager.setCurrentItem(currentIndex);
                    initPageTitle(currentIndex);
                    updateCurrentFile();
                } else {
                    // 没有剩余图片时关闭页面
                    finish();
                }
            }
        } else {

            // 没有剩余图片时关闭页面
            finish();
        }

        mPager.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Any scroll hides the image tools layout.
        mImageTools.setVisibility(View.GONE);
    }

    @Override
    public void onPageSelected(int position) {
        // The positions shift first because resetNeighbor and changeDelView read them afterwards.
        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;
        JaldevelStatisticsLog.logEvent("DTImagePreview");
        JaldevelStatisticsLog.logEvent("open_image_file");

        initPageTitle(position);
        updateCurrentFile();
        int realPosition = position;
        if (mImagePreviewBeanLoader != null) {
            // The loader gets this activity as listener for the new position; its onLoadSuccess
            // callback may replace the adapter's list.
            mImagePreviewBeanLoader.setListener(position, this);
            realPosition = mImagePreviewBeanLoader.getRealPosition(position);
        }
        resetNeighbor();
        DebugLog.d(TAG, "onPageSelected position:" + position + " currentItem:"
                + mPager.getCurrentItem() + "  realPosition:" + realPosition);
        if (mInitImageFromRect != null) {
            PerformanceTracker.INSTANCE.post(5013, realPosition, -1, null);
        }

        if (mCurrentBean != null) {
            // The label is moved only if a configuration change happened since the last selection
            // and the new bean is type 2.
            if (mCurrentBean.supportsType(2) && mIsConfigChanged) {
                resetVideoDurationPosition();
            }
        }
        mIsConfigChanged = false;

        uploadReport(mCurrentBean);
        StatisticsHelper.report();

        // 预加载切换广告
        adHandler.post(() -> AdManager.INSTANCE.getAdController().preloadAd(position + 1));
    }

    private void uploadReport(ImagePreviewData data) {
        // Skipped when reporting is off, when there is no file, or when the file is local; only
        // remote files are reported.
        if (!needReport || data == null || data.getFile() == null) return;
        if (data.getFile().isLocalFile()) return;
        List<Long> fidList = new ArrayList<>();
        fidList.add(data.getFile().getFileId());
        // A report of type 2 carrying this one file id, sent for the logged-in account.
        RecordReport.Detail detail = new RecordReport.Detail(fidList, 0L, 0L, 0L, 0, 0L);
        RecordReport report = new RecordReport(2, detail);
        ServiceLocator.get(getApplication(), IRecord.class)
                .report(report,
                        LoginUtils.getAccountId(AccountManager.INSTANCE, this));
    }

    /**
     * Looks up the page by its position tag and returns its R.id.view_holder tag when that
     * implements IPreviewView; otherwise it returns null.
     */
    private IPreviewView getCurrentPreview() {
        View pagerItemView = mPager.findViewWithTag(mPager.getCurrentItem());
        if (pagerItemView != null) {
            Object holder = pagerItemView.getTag(R.id.view_holder);
            if (holder != null && holder instanceof IPreviewView) {
                return (IPreviewView) holder;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        changeFloatView();
        // Returning false keeps the options menu from being displayed; the call is used only to
        // toggle the bars.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only taps on the image view toggle the bars.
        if (id == R.id.image) {
            changeFloatView();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onLoadSuccess(int position, int offset, final List<ImagePreviewData> beans) {
        mCurrentOffset = offset;
        // The work is marshalled to the UI thread, since it touches the adapter and pager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImagePagerAdapter adapter = (ImagePagerAdapter) mPager.getAdapter();
                // The adapter gets its own copy, so later changes to the loader's list do not
                // alter it directly.
                List<ImagePreviewData> currentBeans = new ArrayList<>(beans);
                adapter.setImageList(currentBeans);
                adapter.notifyDataSetChanged();
                DebugLog.d(TAG, "onPageSelected offset " + offset + " " + position);
                // A positive offset shifts the pager without animation. For example, position 3
                // with offset 20 moves to item 23; an offset of zero or less leaves the page
                // alone.
                if (offset > 0) {
                    mPager.setCurrentItem(position + offset, false);
                }
            }
        });

    }

    public void onImageLoadComplete(int position, boolean showOriginal) {
        // Loads for pages other than the one on screen are ignored.
        if (position == mPager.getCurrentItem()) {
            mPager.setVisibility(View.VISIBLE);
            DynamicHostLottieView lottieView = findViewById(R.id.lottie_animation_icon_preview);
            lottieView.cancelAnimation();
            mLoadingView.setVisibility(View.GONE);

            // The title bar is shown unless the original image is being displayed.
            if (!showOriginal) {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public int getFrom() {
        return mFrom;
    }

    private void clearTooManyActivities() {
        int activitiesSize = ActivityLifecycleManager.getActivities().size();
        // Below 15 tracked activities nothing happens.
        if (activitiesSize < 15) {
            return;
        }
        // Clearing both rects disables the enter and exit animations for this instance.
        mInitImageFromRect = null;
        mBackImageToRect = null;
        DebugLog.w(TAG, "close too many activities");
        // Walks from the second-to-last entry down to index 1, finishing each activity that has no
        // parent; index 0 and the last entry are kept. It stops at the first null entry or child
        // activity. For example, 16 entries finish indices 14 through 1.
        for (int i = activitiesSize - 2; i > 0; i--) {
            Activity activity = (Activity) ActivityLifecycleManager.getActivities().get(i);
            if (activity == null) {
                return;
            }
            if (activity.getParent() == null) {
                activity.finish();
            } else {
                return;
            }
        }
    }

    @Override
    public VastView getVastView() {
        // Created lazily on the application context, with debug logging in debug builds.
        // resetVideoView destroys the player but keeps the reference.
        if (mVastView == null) {
            mVastView = new VastView(BaseApplication.getApp());
            mVastView.initPlayer();
            if (DebugLog.isDebug()) {
                mVastView.setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
            }
        }
        return mVastView;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public boolean supportVideoPlay() {
        // Video playback is disabled for source types 9, 10 and 11.
        return mFrom != 11
                && mFrom != 10
                && mFrom != 9;
    }

    @Override
    public void startPlayVideo() {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("image_preview_live_photo_play_video_click");
        // Source type 7 logs an extra event on top of the general one.
        if (mFrom == 7) {
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("live_photo_from_task_play_video_click");
        }
    }

    public void playVideoError() {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("image_preview_live_photo_play_video_failed");
    }

    private void resetVideoView() {
        if (mVastView != null) {
            mVastView.destroyPlayer();
        }
    }

    public boolean getIsShowMask() {
        return mIsShowMask;
    }

    public ImagePreviewData getCurrentData() {
        // A null adapter or an index outside the list both yield null.
        try {
            return mAdapter.getImageList().get(mCurrentPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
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

    /**
     * Called at the end of onConfigurationChanged, and only when there is a current bean.
     */
    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration configuration);
    }

    private OnConfigurationChangedListener mOnConfigurationChangedListener;

    /**
     * Holds one listener; a later call replaces the earlier one, and null stops the callbacks.
     */
    public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
        mOnConfigurationChangedListener = onConfigurationChangedListener;
    }

    public Activity getActivity() {
        return this;
    }
}
