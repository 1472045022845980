/*
 * Shows a full-screen, swipeable preview of images, videos and live photos in a ViewPager, with
 * pages supplied by a preview-item loader. initView binds the views and calls initParam. If the
 * intent carries loader params, a background task builds a loader, hands it to ImagePreviewHelper
 * and computes the start page. Otherwise the loader that ImagePreviewHelper already holds is used
 * right away. Either way init builds the adapter and selects the start page. Page changes then
 * refresh the title, footer toolbar, neighbouring pages, reporting and the ad page count, and
 * finish releases or cancels the loader before an optional exit animation.
 */
package com.cyviren.compass.ui.preview.image;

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

import com.airbnb.lottie.LottieAnimationView;
import com.valnetec.drive.R;
import com.jaldevel.drive.common.ContextManagerKt;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.config.debug.DebugConfig;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.torsavio.united.clientmonitor.core.PageDurationMonitor;
import com.torsavio.united.record.domain.IRecord;
import com.torsavio.united.record.model.RecordReport;
import com.torsavio.united.widget.imageview.photoview.GalleryPhotoView;
import com.media.vast.ISettingConstant;
import com.media.vast.VastView;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.module.init.ModuleInitializer;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.login.AccountParamsKt;
import com.cyviren.compass.preview.image.AbstractImagePreviewBeanLoader;
import com.cyviren.compass.preview.image.BasePreviewBeanLoader;
import com.cyviren.compass.preview.image.CursorPreviewBeanLoader;
import com.cyviren.compass.preview.image.CursorPreviewLoader;
import com.cyviren.compass.preview.image.LocalImageLoader;
import com.cyviren.compass.preview.image.LocalImagePreviewBeanLoader;
import com.cyviren.compass.preview.image.PreviewBeanLoaderParams;
import com.cyviren.compass.preview.image.PreviewItem;
import com.cyviren.compass.statistics.AppsFlyerEventLogger;
import com.cyviren.compass.statistics.BroadcastStat;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.UserFeatureReporter;
import com.cyviren.compass.ui.OnImagePagerFooterToolBarFragment;
import com.cyviren.compass.ui.lottie.DynamicHostLottieView;
import com.cyviren.compass.ui.preview.ImagePreviewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pager, adapter, loader and video listener interfaces so the activity itself can
 * be registered as the callback for each of them.
 */
public class ImagePagerActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
        AbstractImagePreviewBeanLoader.ImagePreviewBeanLoaderListener, ImagePagerAdapter.OnImageLoadListener,
        View.OnClickListener, VideoPlayerView.IVideoPlayListener {
    /**
     * 屏幕状态改变广播
     */
    public static final String ACTION_SCREEN_STATE_CHANGE = "action_screen_state_change";
    /**
     * Intent extra key for a PreviewBeanLoaderParams. When it is present, initParam takes the
     * asynchronous loading path instead of reusing an existing loader.
     */
    public static final String EXTRA_LOADER_PARAMS = "loader_params";

    private static final String TAG = "ImagePagerActivity";
    /**
     * params.type value that createPreviewBeanLoader maps to
     * LocalImageLoader.createFromLocalMedia.
     */
    public static final int UPLOAD_IMAGE = 18;

    /**
     * params.type value that createPreviewBeanLoader maps to a LocalImagePreviewBeanLoader.
     */
    public static final int BACKUP_IMAGE = 19;
    /**
     * 预览页面参考底部栏
     */
    protected OnImagePagerFooterToolBarFragment mBottomToolBarFragment;
    /**
     * Decides whether changeFloatView shows the footer bar. It is set from params.type in
     * initPreviewBeanLoader and is recomputed per file in updateCurrentFile when mFrom is 7.
     */
    protected boolean mShowToolsBottomBar = false;

    protected FrameLayout mToolsBottomBarLayout;

    /**
     * Covers the pager while the first page loads for types 3 and 4. onImageLoadComplete hides it
     * once the current page has loaded.
     */
    protected View mLoadingView;

    protected ImagePagerAdapter mAdapter;

    protected ConstraintLayout mTitleLayout;

    private TextView mTileView;

    /**
     * Taken from the loader in initPosition and passed to every adapter built by initAdapter.
     */
    protected boolean cacheDisk = true;

    /**
     * Target rectangle for the exit animation in finish. When it is null, finish closes
     * immediately with no animation.
     */
    protected Rect mBackImageToRect;

    private FrameLayout mImageTools;

    /**
     * Keeps its previous value when initPageTitle gets an index outside the adapter's items.
     */
    protected PreviewItem mCurrentBean;// 保存当前页面的Bean

    /**
     * Offset last reported by the loader in onLoadSuccess.
     */
    protected int mCurrentOffset = -1;

    /**
     * Copied from params.type, or left at -1 when no loader params were given. It selects the
     * footer toolbar mode, the live-photo statistics and whether video playback is supported.
     */
    protected int mFrom = -1;

    /**
     * Passed to the footer fragment. It is replaced by params.hideViewPosition when loader params
     * are present.
     */
    private int viewPosition = 273;

    /**
     * Player created lazily by getVastView and destroyed by resetVideoView in both finish and
     * onDestroy.
     */
    private VastView mVastView;

    protected String mNowEditUrl;
    protected String mNowEditTools;

    /**
     * mLastPosition and mCurrentPosition hold the previous and the current page. changeDelView
     * compares them to tell whether the user was swiping forward or back.
     */
    private int mLastPosition = 0;
    private int mCurrentPosition = 0;
    /**
     * Registered with MessageDispatcher.ActionTracker in onCreate and removed again in onDestroy,
     * so it only receives messages while the activity exists.
     */
    private ImagePagerHandler mRefreshHandler = new ImagePagerHandler(this);

    private OnConfigurationChangedListener mOnConfigurationChangedListener;

    /**
     * Set by onConfigurationChanged. The next onPageSelected repositions the video duration badge
     * once and then clears the flag.
     */
    private boolean mIsConfigChanged = false;
    protected BasePreviewBeanLoader mImagePreviewBeanLoader;
    /**
     * Cancelled with cancel(false) in onDestroy, which is why doInBackground checks isCancelled
     * before using the loader it built.
     */
    private BaseAsyncTask<Void, Void, Integer> mLoaderTask;

    protected ViewPager mPager;
    protected boolean needReport = true;
    /**
     * Main-thread handler for ad page callbacks. Its pending callbacks are dropped when the exit
     * animation starts in finish.
     */
    private Handler adHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first initView, started there, and ended in init once content is ready.
     */
    private PageDurationMonitor viewPageMonitor = null;

    /**
     * Trims the activity stack once 15 or more activities are tracked. It walks from the
     * second-newest entry down to index 1, finishing each one, so the newest and the oldest
     * entries stay open. For example, with 15 entries it tries indices 13 down to 1. It also
     * clears the entry and exit rectangles, so later checks treat this preview as not opened from
     * a list thumbnail.
     */
    private void clearTooManyActivities() {
        int len = ActivityLifecycleManager.getActivityList().size();
        if (len < 15) {
            return;
        }

        mInitImageFromRect = null;
        mBackImageToRect = null;

        for (int i = len - 2; i > 0; i--) {
            Activity activity = (Activity) ActivityLifecycleManager.getActivityList().get(i);
            // A null entry ends the walk, leaving the older entries untouched.
            if (activity == null) {
                break;
            }

            // A child activity embedded in a parent also ends the walk instead of being finished
            // on its own.
            if (activity.getParent() != null) {
                break;
            }

            activity.finish();
        }
    }

    /**
     * Pages are tagged with their pager position, and the page's preview object is stored under
     * TAG_IMAGE_PREVIEW_VIEW. This returns null when the current page has not been instantiated
     * yet or its tag is not an IPreviewView.
     */
    private IPreviewView getCurrentPreview() {
        View view = mPager.findViewWithTag(mPager.getCurrentItem());
        if (view != null) {
            Object v = view.getTag(R.id.TAG_IMAGE_PREVIEW_VIEW);
            if (v != null && v instanceof IPreviewView) {
                return (IPreviewView) v;
            }
        }

        return null;
    }

    /**
     * The title arrow goes through titleBack so that playback stops before finishing. A tap on the
     * loading view toggles the title bar, so the user can reach the back arrow while content is
     * still loading.
     */
    private void initListener() {
        mPager.addOnPageChangeListener(this);
        findViewById(R.id.image_title_arrow).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImagePagerActivity.this.titleBack(v);
            }

        });
        mLoadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTitleLayout.isShown()) {
                    mTitleLayout.setVisibility(View.GONE);
                } else {
                    mTitleLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    /**
     * When position is past the end of the items, the previous mCurrentBean stays in place. The
     * title is then read from it, so the bean must already be non-null.
     */
    private void initPageTitle(int position) {
        ImagePagerAdapter adapter = (ImagePagerAdapter) mPager.getAdapter();
        if (adapter.getItems() != null && adapter.getItems().size() > position) {
            mCurrentBean = (PreviewItem) adapter.getItems().get(position);
        }

        mTileView.setText(mCurrentBean.getFileName());
    }

    /**
     * Records the source type and hide position, then decides whether the footer bar is shown. For
     * types 3 and 4 the pager is hidden behind the loading view. Finally the loader task is
     * started; its result reaches init.
     */
    private void initPreviewBeanLoader(final PreviewBeanLoaderParams params) {

        if (showLoading(params)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.GONE);
        }

        mFrom = params.type;
        viewPosition = params.hideViewPosition;
        // Footer toolbar only for these source types; updateCurrentFile can still change it for
        // type 7.
        mShowToolsBottomBar = params.type == 2
                || params.type == 21
                || params.type == 24
                || params.type == 4
                || params.type == 1
                || params.type == 8
                || params.type == 26;

        // The background step builds the loader, hands it to ImagePreviewHelper, asks initPosition
        // for the start page and starts the async load. onPostExecute then passes that start page,
        // or -1, to init.
        mLoaderTask = new BaseAsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {

                BasePreviewBeanLoader loader = createPreviewBeanLoader(params);
                if (loader != null) {
                    ImagePreviewHelper helper = new ImagePreviewHelper();
                    helper.setImageLoader(loader);
                }
                // If onDestroy cancelled the task, the freshly built loader is cancelled and -1,
                // the failure value that init turns into finish, is returned.
                if (isCancelled()) {
                    cancelPreviewLoader(loader);
                    return -1;
                }
                int position = initPosition();
                BasePreviewBeanLoader loader1 = mImagePreviewBeanLoader;
                if (loader1 != null) {
                    // The asynchronous load starts only after loadInitial has fixed the start
                    // index inside initPosition.
                    loader1.loadAsync(params);
                }
                return position;
            }

            protected void cancelPreviewLoader(BasePreviewBeanLoader loader) {
                if (loader != null) {
                    loader.cancel();
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                init(ImagePagerActivity.this, result);
            }
        };

        mLoaderTask.execute();

    }

    /**
     * Exceptions thrown by super are passed to GaeaExceptionCatcher instead of crashing the
     * activity. The other lifecycle overrides below do the same.
     */
    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Returns false for null params and for every type except 3 and 4.
     */
    private boolean showLoading(PreviewBeanLoaderParams params) {
        return (params != null) && (params.type == 3
                || params.type == 4);
    }

    /**
     * After a configuration change, converts the pager index to the loader's real position with
     * offsetForward. It then sends message 5013 with that position after 200 ms. A real position
     * of -1, or a missing loader, sends nothing.
     */
    private void resetCurrentPositionRect() {

        if (mInitImageFromRect == null) {// 如果没有mInitImageFromRect，说明是当前页面可能是第三应用跳入，并不是从列表点击过来的，因此不需要知道当前图片是否可见
            return;
        }

        int realPosition = -1;
        if (mImagePreviewBeanLoader != null) {
            realPosition = mImagePreviewBeanLoader.offsetForward(mPager.getCurrentItem());
        }
        if (realPosition != -1) {
            MessageDispatcher.ActionTracker.sendMessageDelayed(5013,
                    realPosition, -1, null, 200L, null);
        }
    }

    /**
     * Resets zoom on the pages on either side of the current one. It stops a live photo only on
     * the page just left. For example, when moving from page 4 to 5, page 4 equals mLastPosition
     * and is stopped, while page 6 is only reset.
     */
    private void resetNeighbor() {
        int currentPosition = mCurrentPosition;
        int preposition = currentPosition - 1;
        int nextposition = currentPosition + 1;
        View preView = mPager.findViewWithTag(preposition);
        View nextView = mPager.findViewWithTag(nextposition);
        if (preView != null) {
            GalleryPhotoView galleryPhotoView = preView.findViewById(
                    R.id.image);
            galleryPhotoView.resetImageView();
            Object tag = preView.getTag(R.id.TAG_IMAGE_PREVIEW_VIEW);
            if (tag != null && tag instanceof LivePhotoPreview && mLastPosition == preposition) {// 如果是
                // livephoto，就把前一个动图停止掉
                ((LivePhotoPreview) tag).stopLivePhoto();
            }
        }
        if (nextView != null) {
            GalleryPhotoView galleryPhotoView = nextView.findViewById(
                    R.id.image);
            galleryPhotoView.resetImageView();
            Object tag = nextView.getTag(R.id.TAG_IMAGE_PREVIEW_VIEW);
            if (tag != null && tag instanceof LivePhotoPreview && mLastPosition == nextposition) {// 如果是
                // livephoto，就把前一个动图停止掉
                ((LivePhotoPreview) tag).stopLivePhoto();
            }
        }
    }

    /**
     * Moves the video duration badge to the bottom-right corner of the image's drawn bounds, using
     * screen size minus those bounds as margins. For example, with a 1080x2000 screen and bounds
     * of top 500, bottom 1400, right 1000, the right margin is 80 and the bottom margin is
     * 2000-1400-500 = 100. When the drawable has no bounds, nothing changes.
     */
    private void resetVideoDurationPosition() {
        View currentView = mPager.findViewWithTag(mPager.getCurrentItem());
        if (currentView != null) {
            GalleryPhotoView galleryPhotoView =
                    currentView.findViewById(R.id.image);
            RelativeLayout durationTextView =
                    currentView.findViewById(R.id.video_duration_layout);
            if (galleryPhotoView != null && durationTextView != null) {
                Rect bt = galleryPhotoView.getDrawableBounds(galleryPhotoView.
                        getDrawable());
                if (bt == null) {
                    return;
                }
                int heightPiex = getResources().getDisplayMetrics().
                        heightPixels;
                int widthPiex = getResources().getDisplayMetrics().
                        widthPixels;
                int bottomMargin = heightPiex - bt.bottom - bt.top;
                int rightMargin = widthPiex - bt.right;
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) durationTextView.
                                getLayoutParams();
                layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
                durationTextView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Reads the bounds 200 ms later instead of inside onConfigurationChanged, when the new layout
     * may not yet be applied.
     */
    private void resetVideoInfo() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetVideoDurationPosition();
            }
        }, 200);
    }

    private void resetVideoView() {
        if (mVastView != null) {
            mVastView.destroyPlayer();
        }
    }

    /**
     * Stops a playing preview first so playback does not continue while the activity finishes.
     */
    private void titleBack(View view) {
        IPreviewView v = getCurrentPreview();
        if (v != null && v.isPlaying()) {
            v.stopPlay();
        }
        finish();
    }

    /**
     * Reports only cloud files that are not local, and only while needReport is set. The report
     * carries record type 2 and a single file id.
     */
    private void uploadReport(PreviewItem bean) {
        if (needReport && bean != null && bean.getCloudFile() != null && !bean.getCloudFile().isLocalFile()) {
            ArrayList<Long> list = new ArrayList<>();
            list.add(bean.getCloudFile().getFileId());
            RecordReport.Detail detail = new RecordReport.Detail(list, 0L, 0L, 0L, 0, 0L);
            RecordReport reportInfo = new RecordReport(2, detail);
            IRecord iRecord = ContextManagerKt.findManager(getApplication(), IRecord.class);
            iRecord.reportRecord(reportInfo, AccountParamsKt.buildCommonParameters(Account.instance, this));
        }
    }

    /**
     * Runs after a successful delete. It removes the current item from the loader, attaches a
     * fresh adapter and chooses the page to show. With 5 items, deleting index 2 while swiping
     * forward stays at index 2, which now holds the old index 3. While swiping back it moves to 1.
     * Deleting the last index 4 moves to 3. Deleting index 0 stays at 0. Deleting the only item
     * finishes.
     */
    protected void changeDelView() {
        if (mPager == null) {
            return;
        }

        int currentItemIndex = mPager.getCurrentItem();
        int totalPager = 0;
        // The total is counted before removeItem, so the branches below compare against the size
        // the list had before the delete.
        List<PreviewItem> totalItems = mImagePreviewBeanLoader.getItems();
        if (totalItems != null) {
            totalPager = totalItems.size();
        }
        mImagePreviewBeanLoader.removeItem(currentItemIndex);
        // A new adapter puts the pager back at its first page, so every branch below selects a
        // page explicitly.
        mPager.setAdapter(initAdapter());

        StringBuilder totalPagerSb = new StringBuilder();
        totalPagerSb.append("totalPager::");
        totalPagerSb.append(totalPager);
        totalPagerSb.append(":currentIndex::");
        totalPagerSb.append(currentItemIndex);

        if (totalPager > 0) {
            if (currentItemIndex != 0) {
                if (currentItemIndex < (totalPager - 1)) {
                    if (mLastPosition <= mCurrentPosition) {// 如果在页面中前滑，保持页面在currentItem处
                        mPager.setCurrentItem(currentItemIndex);
                    } else { // 如果在页面中后滑，保持页面在currentItem -1 处
                        mPager.setCurrentItem(currentItemIndex - 1);
                        // 停留在第0页时不会触发页面切换，需要手动刷新
                        if (currentItemIndex - 1 == 0) {
                            mCurrentPosition = 0;
                            initPageTitle(0);
                            updateCurrentFile();
                        }
                    }

                } else { // 当删除到最后一张，且滑到currentItem -1 时，mPager的position没有改变，这时要把position设置到currentItem -1 处
                    mPager.setCurrentItem(currentItemIndex - 1);
                    // With two items, deleting index 1 lands on page 0, where no page-change
                    // callback fires, so the title and toolbar are refreshed by hand.
                    if (totalPager == 2) {
                        initPageTitle(currentItemIndex - 1);
                        updateCurrentFile();
                    }
                }
            } else {
                // Index 0 is selected again after the reset, so onPageSelected does not fire and
                // the title and toolbar are refreshed here.
                if (totalPager > 1) {
                    mPager.setCurrentItem(currentItemIndex);
                    initPageTitle(currentItemIndex);
                    updateCurrentFile();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
        mPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * When full screen is supported and the title is showing, hides the title, footer and tools
     * area. Otherwise it shows the title, and the footer per mShowToolsBottomBar. The tools area
     * is hidden in both branches. mIsShowMask follows whether the chrome is visible.
     */
    protected void changeFloatView() {
        // 单击图片改变全屏标题栏
        if (isSupportFullScreen && mTitleLayout.isShown()) {
            mImageTools.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.GONE);
            mToolsBottomBarLayout.setVisibility(View.GONE);
            mIsShowMask = false;
        } else {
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
        // Broadcasts a screen-state change only for a type-1 preview that is prepared and not
        // already full screen.
        if (previewView != null && previewView.isType(1) && previewView
                .isPrepared() && !previewView.isFullScreen()) {
            Intent screen = new Intent(ACTION_SCREEN_STATE_CHANGE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(screen);
            BroadcastStat.reportSend(ACTION_SCREEN_STATE_CHANGE);
        }
    }

    private IPreviewView previewView;

    /**
     * 设置是否打开侧滑
     **/
    private boolean isSupportDrawer = true;

    /**
     * When false, changeFloatView always takes the branch that shows the chrome.
     */
    private boolean isSupportFullScreen = true;
    /**
     * True while the title chrome is shown; read by others through getIsShowMask.
     */
    private boolean mIsShowMask = false;

    /**
     * Maps the source type to a loader: 4, 8 and 10 use a cursor bean loader, 7 a cursor loader,
     * 18 local media and 19 a local preview loader. Any other type, or null params, returns null.
     * In that case the start page comes from whatever loader ImagePreviewHelper already holds.
     */
    protected BasePreviewBeanLoader createPreviewBeanLoader(PreviewBeanLoaderParams params) {
        if (params != null) {
            if (params.type == 4
                    || params.type == 8
                    || params.type == 10) {

                return CursorPreviewBeanLoader.create(params);
            } else if (params.type == 7) {
                return new CursorPreviewLoader(params);
            } else if (params.type == UPLOAD_IMAGE) {
                return LocalImageLoader.createFromLocalMedia(params);
            } else if (params.type == BACKUP_IMAGE) {
                return new LocalImagePreviewBeanLoader(params);
            }

        }

        return null;
    }

    /**
     * changeFloatView flips the state, so each of these two methods calls it only when the current
     * state differs from the requested one.
     */
    public void enterFullScreenMode() {
        View view = mTitleLayout;
        if (view.isShown()) {
            changeFloatView();
        }
    }

    public void enterNormalScreenMode() {
        View view = mTitleLayout;
        if (!view.isShown()) {
            changeFloatView();
        }
    }

    /**
     * Releases the loader through ImagePreviewHelper when the helper still holds this activity's
     * loader; otherwise it only cancels its own loader. With a current photo view and an exit
     * rectangle, the real finish waits for the exit animation and then suppresses the window
     * transition. Without them, it finishes at once.
     */
    @Override
    public void finish() {

        ImagePreviewHelper helper = new ImagePreviewHelper();
        BasePreviewBeanLoader loader = helper.getImageLoader();
        BasePreviewBeanLoader mPreviewLoader = mImagePreviewBeanLoader;
        if (loader == mPreviewLoader) {
            helper.releaseImageLoader();
        } else if (mPreviewLoader != null) {
            mPreviewLoader.cancel();
        }
        resetVideoView();
        previewView = this.getCurrentPreview();
        GalleryPhotoView currentImageView = previewView != null ? previewView.getPhotoView() : null;

        if (currentImageView != null && mBackImageToRect != null) {
            currentImageView.playExitAnimate(
                    mBackImageToRect, blackBackground, new GalleryPhotoView
                            .OnExitAnimateEndListener() {

                        @Override
                        public void onExitAnimateEnd() {
                            ImagePagerActivity.super.finish();
                            overridePendingTransition(0, 0);
                        }
                    });
            // Pending ad callbacks are dropped so none of them run while the exit animation plays.
            adHandler.removeCallbacksAndMessages(null);
        } else {
            super.finish();
        }
    }

    /**
     * Any exception, such as a null adapter or an index out of range, gives null.
     */
    public PreviewItem getCurrentData() {
        try {
            return (PreviewItem) mAdapter.getItems().get(mCurrentPosition);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getFrom() {
        return mFrom;
    }

    public boolean getIsShowMask() {
        return mIsShowMask;
    }

    /**
     * Created once, using the application instance rather than the activity. Debug builds raise
     * its log level.
     */
    @Override
    public VastView getVastView() {
        if (mVastView == null) {
            mVastView = new VastView(BaseApplication.getInstance2());
            mVastView.initPlayer();
            if (DebugConfig.isDebug()) {
                mVastView.setLogLevel(ISettingConstant.LogLevel.LT_DEBUG);
            }
        }
        return mVastView;
    }

    /**
     * A negative start page finishes the activity. Both positions start equal, so the first page
     * change counts as a forward move. The bean is picked only when the index is in range, and
     * without a bean the activity finishes. A start page of 0 triggers no onPageSelected, so the
     * report and page logging for page 0 are done here instead.
     */
    protected void init(Context context, int result) {
        if (result < 0) {
            finish();
            return;
        }
        mLastPosition = result;
        mCurrentPosition = result;
        mAdapter = initAdapter();
        mAdapter.setEnterPosition(result);

        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(result);
        }

        if (mAdapter != null && CollectionUtils.isNotEmpty(mAdapter.getItems())
                && result < mAdapter.getItems().size()) {
            mCurrentBean = (PreviewItem) mAdapter.getItems().get(result);
        }
        updateCurrentFile();
        if (mCurrentBean == null) {
            finish();
            return;
        }

        mTileView.setText(mCurrentBean.getFileName());
        mPager.setVisibility(View.VISIBLE);
        changeFloatView();
        if (mCurrentPosition == 0) {
            uploadReport(mCurrentBean);
            AppsFlyerEventLogger.logViewMore30Photos();
        }
        if (viewPageMonitor != null) {
            // Closes the duration measurement that initView started, covering the time until the
            // first content is bound.
            viewPageMonitor.markEnd(System.currentTimeMillis());
        }
    }

    /**
     * Builds an adapter over the loader's current item list. It needs mImagePreviewBeanLoader to
     * be non-null.
     */
    protected ImagePagerAdapter initAdapter() {
        return new ImagePagerAdapter(this, mImagePreviewBeanLoader.getItems(),
                cacheDisk, mInitImageFromRect, isSupportDrawer, mFrom);
    }

    /**
     * On a successful delete, the footer callback drops the page, sends message 1090, and marks
     * the result with EXTRA_DATA_REMOVED so the caller can refresh. A failure shows a toast.
     * commitAllowingStateLoss keeps the commit from throwing if the state has already been saved.
     */
    protected void initFooterFragment() {
        FragmentTransaction fragment = getSupportFragmentManager()
                .beginTransaction();
        mBottomToolBarFragment = OnImagePagerFooterToolBarFragment
                .newInstance(false, mFrom, viewPosition);
        mBottomToolBarFragment.setImagePagerBottomBarListener(
                new OnImagePagerFooterToolBarFragment.IImagePagerBottomBarListener() {

                    @Override
                    public void onDeleteResult(boolean success) {
                        if (success) {
                            changeDelView();
                            MessageDispatcher.ActionTracker.sendMessage(1090, 0, 0, null);
                            Intent data = new Intent();
                            data.putExtra(Intent.EXTRA_DATA_REMOVED, true);
                            setResult(RESULT_OK, data);
                            hasDeletePic = true;
                        } else {
                            ToastUtils.showToast(getContext(), R.string.operation_failed);
                        }

                    }

                    @Override
                    public void onSupportOpenByThirdApp(boolean mIsSupportOpenByThirdApp) {

                    }

                });
        fragment.replace(R.id.frame_footer_operation_bar,
                mBottomToolBarFragment);
        fragment.commitAllowingStateLoss();
    }

    /**
     * The thumbnail rectangle from the preview extras serves as both the entry and the exit
     * rectangle. With loader params present, loading continues asynchronously. Without them, the
     * loader already held by ImagePreviewHelper supplies the start page and init runs right away.
     */
    protected void initParam(Context context) {
        Intent i = getIntent();
        ImagePreviewExtras previewExtras = i.getParcelableExtra("image_preview_extras");

        mPreviewExtras = previewExtras;
        if (previewExtras != null) {
            mInitImageFromRect = previewExtras.viewRect;
            mBackImageToRect = mInitImageFromRect;
        } else {
            mInitImageFromRect = null;
            mBackImageToRect = null;
        }

        PreviewBeanLoaderParams options = i.getParcelableExtra(EXTRA_LOADER_PARAMS);
        if (options != null) {
            initPreviewBeanLoader(options);
            StatisticsLogForMutilFields.getInstance().updateCount("show_preview_image_source",
                    String.valueOf(options.type));
            return;
        }

        int result = initPosition();
        init(context, result);

    }

    /**
     * Returns -1 when ImagePreviewHelper holds no loader. Otherwise it copies the loader's
     * disk-cache flag and returns the start index from loadInitial. In the asynchronous path this
     * runs inside doInBackground.
     */
    protected int initPosition() {
        ImagePreviewHelper helper = new ImagePreviewHelper();
        mImagePreviewBeanLoader = helper.getImageLoader();
        int result = -1;
        if (mImagePreviewBeanLoader != null) {
            cacheDisk = mImagePreviewBeanLoader.isCacheDisk();
            result = mImagePreviewBeanLoader.loadInitial();
            String sb = "currentPosition = " + result;
        }

        return result;
    }

    private ImagePreviewExtras mPreviewExtras;
    /**
     * Entry rectangle passed to the adapter. When it is non-null, page changes and configuration
     * changes send the real position through message 5013.
     */
    private Rect mInitImageFromRect;

    /**
     * Dimmed through setBackgroundAlpha and handed to the exit animation in finish.
     */
    private View blackBackground;

    /**
     * Set once the footer reports a successful delete.
     */
    private boolean hasDeletePic;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected boolean needSetStatusBar() {
        return false;
    }

    /**
     * Views must be bound before initParam, because its synchronous path calls init, which uses
     * the pager and title views directly. The duration monitor is started here and ended in init.
     */
    @Override
    protected void initView() {
        if (viewPageMonitor == null) {
            viewPageMonitor = new PageDurationMonitor(getApplicationContext(),
                    "view_page_duration_monitor", this.getClass().
                    getSimpleName(), null, 10000);
        }
        viewPageMonitor.markStart(System.currentTimeMillis());

        blackBackground = findViewById(R.id.background);
        mPager = findViewById(R.id.pager);
        mImageTools = (FrameLayout) findViewById(R.id.image_tools_area);
        mTitleLayout = findViewById(R.id.imagepage_title_layout);
        mTileView = findViewById(R.id.imagepage_title);
        mToolsBottomBarLayout = findViewById(R.id.frame_footer_operation_bar);
        mLoadingView = findViewById(R.id.loading_image);
        LottieAnimationView loadingLottie = (DynamicHostLottieView) findViewById(R.id.loading_lottie);
        loadingLottie.setSafeMode(true);
        loadingLottie.playAnimation();
        initParam(getContext());
        initFooterFragment();
        initListener();
    }

    /**
     * A zoomed image is first animated back to scale 1 and the back press is consumed. Only an
     * unzoomed page stops and releases its preview and then performs the normal back action.
     */
    @Override
    public void onBackPressed() {
        View view = mPager.findViewWithTag(mPager.getCurrentItem());
        GalleryPhotoView imageView = null;
        if (view != null) {
            imageView = view
                    .findViewById(R.id.image);
        }
        if (imageView != null && imageView.getScale() > 1.0F) {
            imageView.getAttacher().setScale(1.0F, true);
            return;
        } else {
            IPreviewView v = getCurrentPreview();
            if (v != null) {
                if(v.isPlaying()) {
                    v.stopPlay();
                }
                v.release();
            }
            super.onBackPressed();
        }
    }

    /**
     * A tap on the image view toggles the chrome; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                changeFloatView();
                break;
            default:
                break;
        }

    }

    /**
     * Resets the current zoom before super, then re-sends the real position. For video items it
     * repositions the duration badge. It sets mIsConfigChanged and notifies the registered
     * listener. With no current bean, the steps after the position message are skipped.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        try {
            resetCurrentImageView();
            super.onConfigurationChanged(config);
            resetCurrentPositionRect();

            if (mCurrentBean == null) {
                return;
            }
            if (mCurrentBean.matchesType(2)) {
                resetVideoInfo();
            }

            mIsConfigChanged = true;

            if (mOnConfigurationChangedListener != null) {
                mOnConfigurationChangedListener.onConfigurationChanged(config);
            }
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }


    }

    /**
     * Callback for a single external listener that receives the configuration passed to
     * onConfigurationChanged.
     */
    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration config);
    }

    /**
     * Registers the handler before sending message 5019, then trims the activity stack. The
     * interstitial ad is preloaded only while the stored flag key_has_show_image_detail_guide is
     * false; once it is true, onCreate returns before the preload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            MessageDispatcher.ActionTracker.addHandler(mRefreshHandler);
            MessageDispatcher.ActionTracker.sendEmptyMessage(5019);
            clearTooManyActivities();
            new ModuleInitializer("");
            if (ConfigManager3.getInstance().getBoolean("key_has_show_image_detail_guide", false)) {
                return;
            }
            AdManager.instance.getImagePreviewInsertAd().preload();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Uses the menu key to toggle the chrome and returns false, so no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        changeFloatView();
        return false;
    }

    /**
     * cancel(false) does not interrupt a running background step; that step sees isCancelled and
     * cancels its loader. The handler is removed, and the player and adapter views are released
     * before super.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mLoaderTask != null) {
                mLoaderTask.cancel(false);
            }
            MessageDispatcher.ActionTracker.removeHandler(mRefreshHandler);
            resetVideoView();
            if (mAdapter != null) {
                mAdapter.destroyAllViews();
            }
            super.onDestroy();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    /**
     * Only the load of the page currently shown hides the loading view and stops its animation.
     * The title is shown when the page reports it as not visible.
     */
    public void onImageLoadComplete(int position, boolean isTitleVisible) {
        if (position == mPager.getCurrentItem()) {
            mPager.setVisibility(View.VISIBLE);
            ((DynamicHostLottieView) findViewById(R.id.loading_lottie)).cancelAnimation();
            mLoadingView.setVisibility(View.GONE);
            if (!isTitleVisible) {
                mTitleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * The update is posted to the UI thread because the adapter and pager are touched there. Items
     * are copied into a new list before being handed to the adapter. A positive offset moves the
     * pager, without animation, to position plus offset; for example, position 3 with offset 10
     * selects page 13. Zero or a negative offset leaves the page unchanged.
     */
    @Override
    public void onLoadSuccess(final int position, final int offset, final List<PreviewItem> items) {
        mCurrentOffset = offset;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ImagePagerAdapter adapter =
                        (ImagePagerAdapter) mPager.getAdapter();
                adapter.setItems(new ArrayList<>(items));
                adapter.notifyDataSetChanged();
                StringBuilder sb = new StringBuilder();
                sb.append("onPageSelected offset ");
                sb.append(offset);
                sb.append(" ");
                sb.append(position);
                int moveto = offset;
                if (moveto > 0) {
                    mPager.setCurrentItem(position + moveto, false);
                }

            }
        });

    }

    /**
     * Any scroll movement hides the tools area.
     */
    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        mImageTools.setVisibility(View.GONE);
    }

    /**
     * The previous page is recorded before the current one is updated, which resetNeighbor and
     * changeDelView depend on. It asks the loader to load around the new page and converts it to a
     * real position for message 5013. It repositions the video badge once after a configuration
     * change, reports the file, and posts the 1-based page number to the ad, so page 0 is sent as
     * 1.
     */
    @Override
    public void onPageSelected(int position) {
        mLastPosition = mCurrentPosition;
        mCurrentPosition = position;
        StatisticsLog.updateCount("DTImagePreview");
        StatisticsLog.updateCount("open_image_file");
        initPageTitle(position);
        updateCurrentFile();
        int realPosition = position;
        if (mImagePreviewBeanLoader != null) {
            mImagePreviewBeanLoader.asyncLoad(position, this);
            realPosition = mImagePreviewBeanLoader
                    .offsetForward(position);
        }
        resetNeighbor();

        StringBuilder logsb = new StringBuilder();
        logsb.append("onPageSelected position:");
        logsb.append(position);
        logsb.append(" currentItem:");
        logsb.append(mPager.getCurrentItem());
        logsb.append("  realPosition:");
        logsb.append(realPosition);

        if (mInitImageFromRect != null) {
            MessageDispatcher.ActionTracker.sendMessage(5013,
                    realPosition, -1, null);
        }

        if (mCurrentBean != null && mCurrentBean.matchesType(2) && mIsConfigChanged) {
            resetVideoDurationPosition();
        }
        mIsConfigChanged = false;

        uploadReport(mCurrentBean);

        AppsFlyerEventLogger.logViewMore30Photos();

        adHandler.post(() -> {
            AdManager.instance.getImagePreviewInsertAd().onPageSelected(position + 1);
        });

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Throwable th) {
            GaeaExceptionCatcher.handler(th);
        }
    }


    /**
     * Counts a failed live-photo video playback.
     */
    public void playVideoError() {
        StatisticsLogForMutilFields.getInstance().updateCount("image_preview_live_photo_play_video_failed");
    }


    /**
     * Resets zoom on the current page. It expects the page to contain an image view.
     */
    public void resetCurrentImageView() {
        View currentView = mPager
                .findViewWithTag(mPager.getCurrentItem());
        if (currentView != null) {
            GalleryPhotoView galleryPhotoView = currentView.findViewById(R.id.image);
            galleryPhotoView.resetImageView();
        }
    }

    /**
     * Ignored until initView has bound the background view.
     */
    public void setBackgroundAlpha(float alpha) {
        if (blackBackground != null) {
            blackBackground.setAlpha(alpha);
        }
    }

    /**
     * 设置{@link android.content.res.Configuration Configuration}变化监听器。
     */
    public void setOnConfigurationChangedListener(OnConfigurationChangedListener
                                                          listener) {
        mOnConfigurationChangedListener = listener;
    }

    /**
     * Counts each live-photo play click, plus a separate counter when the preview source is 7.
     */
    @Override
    public void startPlayVideo() {
        StatisticsLogForMutilFields.getInstance().updateCount("image_preview_live_photo_play_video_click");
        if (mFrom == 7) {
            StatisticsLogForMutilFields.getInstance().updateCount("live_photo_from_task_play_video_click");
        }
    }

    /**
     * Playback is off only for sources 9, 10 and 11. It stays on for -1, when no loader params
     * were given.
     */
    @Override
    public boolean supportVideoPlay() {
        return (mFrom != 11
                && mFrom != 10
                && mFrom != 9);
    }

    /**
     * Does nothing without both the footer fragment and a current bean. For source 7, the footer
     * is enabled only for a type-3 item whose path is local, not remote, and exists on disk. Every
     * other source passes false without changing mShowToolsBottomBar.
     */
    protected void updateCurrentFile() {
        if (mBottomToolBarFragment == null || mCurrentBean == null) {
            return;
        }
        if (mFrom == 7) {
            String localPath = mCurrentBean.getPath();
            RFile localFile = null;
            if (!TextUtils.isEmpty(localPath) && !AppConfig
                    .isRemotePath(localPath)) {
                localFile = RFileFactoryKt.toRFile(localPath);
            }
            if (mCurrentBean.matchesType(3)
                    && localFile != null
                    && localFile.exists()) {
                mShowToolsBottomBar = true;
                mBottomToolBarFragment.setCurrentBean(mCurrentBean, true, mFrom);
            } else {
                mShowToolsBottomBar = false;
                mBottomToolBarFragment.setCurrentBean(mCurrentBean, false, mFrom);
            }
        } else {
            mBottomToolBarFragment.setCurrentBean(mCurrentBean, false, mFrom);
        }
        new UserFeatureReporter("photo_preview").logAll();
    }

    /**
     * Returns the activity itself for callers that expect a getActivity method.
     */
    public Activity getActivity() {
        return this;
    }
}
