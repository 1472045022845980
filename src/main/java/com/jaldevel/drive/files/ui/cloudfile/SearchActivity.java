/*
 * Runs the search screen. It reads the entry source from the launching intent, embeds a
 * SearchFragment that runs the searches and shows the results, and connects the title-bar search
 * box to that fragment. Typing starts a delayed local search, but only once the local file
 * database scan has succeeded. Pressing Enter either passes a URL-like query to the static
 * web-page handler or starts an immediate search, which is local or cloud depending on the scan
 * state. The public showSearchContent and showEmpty methods switch between the empty view, the
 * result header and the fragment container, and close the loading dialog. The video-service source
 * switches on a dark style, fixes the searched file type and adds a share-resource search tip.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.media.R;

import com.jaldevel.drive.BaseActivity;
import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.base.utils.ActivityUtils;
import com.jaldevel.drive.base.utils.PerformanceTracker;
import com.jaldevel.drive.business.widget.common.SimpleTextWatcher;
import com.jaldevel.drive.business.widget.common.html.HtmlTagHandler;
import com.jaldevel.drive.cloudfile.storage.helper.CloudFileStorageHelper;
import com.jaldevel.drive.crash.GaeaExceptionCatcher;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.ui.widget.SearchBox;
import com.jaldevel.drive.ui.widget.titlebar.SearchTitleBar;
import com.jaldevel.drive.util.DisplayUtils;
import com.jaldevel.drive.util.FeatureSwitch;
import com.torsavio.united.core.util.thread.MainThreadHandler;

import rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchContext;
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

/**
 * 搜索主页面
 */
public class SearchActivity extends BaseActivity implements SearchFragment.ISearchQuery {
    private static final String TAG = "SearchActivity";

    /**
     * 第三方入口传入的区分参数
     */
    public static final String PARAM_JUMP_FROM = "param_jump_from";

    /**
     * Value of PARAM_JUMP_FROM that makes startNetSearchActivity report the entrance click with
     * value "1".
     */
    public static final String EXTRA_FROM_HOME_ICON = "extra_from_home_icon";

    /**
     * Value of PARAM_JUMP_FROM that makes startNetSearchActivity report the entrance click with
     * value "2".
     */
    public static final String EXTRA_FROM_FILE_LIST = "extra_from_file_list";

    public static final String EXTRA_FROM_SHORTCUT = "extra_from_shortcut";

    public static final String EXTRA_FROM_KEEP_ACTIVE_NOTIFICATION = "extra_from_keep_active_notification";

    /**
     * When PARAM_JUMP_FROM holds this value, the screen uses the dark style, searches use file
     * type 1, the share-resource tip is shown and different hints and statistics events are used.
     */
    public static final String EXTRA_FROM_VIDEO_SERVICE = "extra_from_video_service";

    /**
     * Read as a separate boolean intent extra, not as a PARAM_JUMP_FROM value, and passed to the
     * fragment's arguments under the same key.
     */
    public static final String EXTRA_FROM_EMBED_SAFE_BOX = "extra_from_embed_safe_box";

    public static final String EXTRA_FROM_WEB_SEARCH = "extra_from_web_search";

    /**
     * 资源搜索关键字
     */
    public static final String EXTRA_SHARE_RESOURCE_SEARCH_TEXT = "extra_share_resource_search_text";

    /**
     * Created in initFragment, and most methods here delegate to it, so they depend on initView
     * having run first.
     */
    private SearchFragment mFragment;

    /**
     * 搜索框
     */
    private SearchBox mSearchBox;

    private TextView tvResultCount;

    private View llEmptyView;

    private View searchFragmentContainer;

    private android.widget.ImageView searchIv;

    private android.widget.TextView emptyTv;

    // 视频页面搜索提示
    private androidx.constraintlayout.widget.ConstraintLayout llShareResourceVideoSearch;

    // 视频页面搜索关键字
    private android.widget.TextView shareResourceSearchWord;

    /**
     * 记录来源
     */
    private String mExtraFrom;

    /**
     * 处理网页跳转的监听事件
     */
    private static OnStartWepPage onStartWepPage;

    /**
     * Holds the one loading dialog this class shows, which showLoadingDialog replaces and
     * dismissLoadingDialog closes.
     */
    private Dialog loadingDialog;

    /**
     * The handler lives in a static field, so every SearchActivity instance shares it and the last
     * call wins; while it is null, URL queries are dropped without any action.
     */
    public static void setOnStartWepPage(OnStartWepPage event) {
        onStartWepPage = event;
    }

    /**
     * 跳转网页接口
     */
    public interface OnStartWepPage {
        void handle(FragmentActivity activity, String url);
    }

    @Override
    protected int getLayoutId() {
        // Layout resource id that the base class inflates.
        return 2131952413;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 生命周期中的异常交由崩溃捕获器处理
        try {
            // requestWindowFeature only takes effect before the content view is set, so it runs
            // ahead of super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Reads mExtraFrom and mSearchBox, which initFragment and setupUI fill. For the video
            // source the hint set by setupDarkUI is kept.
            if (!EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
                mSearchBox.setHint(getString(2132280527));
            }
        } catch (Throwable e) {
            // Any throwable from creation, the hint included, goes to the crash catcher instead of
            // ending the process.
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    protected void initView() {
        // initFragment must run first because it sets mExtraFrom and mFragment, and setupUI and
        // setupDarkUI read both.
        initFragment();
        setupUI();
    }

    private void initFragment() {
        mExtraFrom = getIntent().getStringExtra(PARAM_JUMP_FROM);
        boolean fromEmbedSafeBox = getIntent().getBooleanExtra(EXTRA_FROM_EMBED_SAFE_BOX, false);

        // The arguments mark this as the search page and forward the safe-box flag and the jump
        // source.
        mFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        // 搜索页面
        bundle.putBoolean("search_result_extra", true);
        bundle.putBoolean(SearchActivity.EXTRA_FROM_EMBED_SAFE_BOX, fromEmbedSafeBox);
        bundle.putString(SearchActivity.PARAM_JUMP_FROM, mExtraFrom);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The container id is the same view that setupUI keeps as searchFragmentContainer, so
        // showEmpty hiding that view hides the fragment.
        transaction.add(2131690488, mFragment);
        transaction.commit();

        // Registers this activity as the ISearchQuery callback, which gives the fragment
        // getCurrentSearchQuery and backFragment.
        mFragment.setSearchHistoryListener(this);
    }

    private void setupUI() {
        // mTitleBar is the inherited title bar field. The casts below depend on it being this
        // SearchTitleBar.
        mTitleBar = new SearchTitleBar(this);
        mSearchBox = ((SearchTitleBar) mTitleBar).getSearchBox();
        mSearchBox.setThreshold(0);
        tvResultCount = findViewById(2131692475);
        llEmptyView = findViewById(2131691016);
        searchFragmentContainer = findViewById(2131690488);
        searchIv = findViewById(2131690677);
        emptyTv = findViewById(2131690290);
        llShareResourceVideoSearch = findViewById(2131691094);
        shareResourceSearchWord = findViewById(2131692756);
        // Starts in the non-search empty state, with the fragment container hidden and the
        // source-specific prompt shown.
        showEmpty(false);

        // 视频入口使用深色界面
        if (EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
            setupDarkUI();
        }
    }

    private void setupDarkUI() {
        // The status bar becomes translucent, so the top layout below gets a top padding equal to
        // the status bar height to keep the search box below it.
        ActivityUtils.setTranslucentStatusBar(this);
        ActivityUtils.setStatusBarDarkStyle(this);
        mFragment.setDarkMode(true);
        ((SearchTitleBar) mTitleBar).applyDarkStyle();
        ((TextView) findViewById(R.id.title)).setTextColor(Color.WHITE);
        tvResultCount.setTextColor(Color.WHITE);
        LinearLayout llTopLayout = findViewById(2131691806);
        findViewById(2131692475).setBackgroundColor(0);
        findViewById(2131691016).setBackgroundColor(0);
        llTopLayout.setBackgroundColor(getContext().getResources().getColor(2131362037));
        llTopLayout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        mSearchBox.setHint(2132282090);
    }

    @Override
    protected void initEvent() {
        // Records which entry the page was shown from, video tab or general search page.
        if (EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
            StatisticsLogger.reportShowEvent("video_tab_search_video_view_show");
        } else {
            StatisticsLogger.reportShowEvent("search_page_web_search_entry_show");
        }
        // Every edit reruns afterTextChangedAction, which either searches or resets to the empty
        // state.
        mSearchBox.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                afterTextChangedAction();
            }
        });

        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only events that carry an Enter key code act here, so an editor action with a
                // null event does nothing. Returning false lets the default editor handling
                // continue.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    checkJumpUrlOrQuery(true);

                    hideSoftKeyboard();
                    StatisticsLogger.reportEvent("search_button_action_click");
                }
                return false;
            }
        });

    }

    /**
     * 监听键盘事件，判断是否是网址，决定单页面跳转还是进行搜索
     *
     * @param isSearchEvent 是否是搜索事件
     */
    public void checkJumpUrlOrQuery(boolean isSearchEvent) {
        String curText = getCurrentSearchQuery();
        boolean isUrl = Patterns.WEB_URL.matcher(curText).matches() || URLUtil.isValidUrl(curText);
        if (isUrl) {
            // 搜索变成网页加载
            if (!curText.startsWith("https://") && !curText.startsWith("http://")) {
                curText = "https://" + curText;
            }
            if (onStartWepPage != null) {
                onStartWepPage.handle(SearchActivity.this, curText);
            }
        } else {
            startQuery(isSearchEvent);
            // Flags the fragment's data as coming from an explicit search, unlike the typing path,
            // which passes false.
            mFragment.setDataIsSearchClick(true);
        }
    }

    @Override
    protected boolean needSetStatusBar() {
        // The video source manages the status bar itself in setupDarkUI, so the base setup is
        // skipped for it.
        return !EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom);
    }

    /**
     * 进入网络搜索界面
     */
    public void startNetSearchActivity(String rightIconType) {
        // Passes the trimmed current query and the caller's right-icon type to the network search
        // page.
        SearchContext.startActivityNetSearch(this, getCurrentSearchQuery(), rightIconType, false);

        // Only the home-icon and file-list sources report the click; other sources and a null
        // source report nothing.
        if (mExtraFrom != null) {
            if (mExtraFrom.equals(EXTRA_FROM_HOME_ICON)) {
                StatisticsLogger.reportEventWithValue("network_search_entrance_click", "1");
            } else if (mExtraFrom.equals(EXTRA_FROM_FILE_LIST)) {
                StatisticsLogger.reportEventWithValue("network_search_entrance_click", "2");
            }
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // The inner catch keeps a keyboard failure at log level, so it never reaches the crash
            // catcher.
            try {
                hideSoftKeyboard();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage(), e);
            }
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first, and the activity closes only when the fragment does not
        // consume it.
        if (!mFragment.onBackKeyPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Hides the empty view, shows the header and the fragment container, and closes any loading
     * dialog.
     */
    public void showSearchContent(int resultCount) {
        llEmptyView.setVisibility(View.GONE);
        tvResultCount.setVisibility(View.VISIBLE);
        tvResultCount.setText(getString(2132282088));
        tvResultCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        searchFragmentContainer.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
    }

    public void showEmpty(boolean isSearch) {
        DebugLog.e(TAG, "showEmpty: " + isSearch);
        // The "no results" layout is used only for a search with a non-blank box. Any other call,
        // including isSearch true with blank text, restores the initial prompt layout.
        if (isSearch && !TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
            searchIv.setImageResource(2131560038);
            emptyTv.setText(2132282288);
            emptyTv.setTextColor(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? Color.WHITE : getResources().getColor(2131362021));
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131427573));
            emptyTv.setPadding(0, getResources().getDimensionPixelOffset(2131427623), 0, 0);
            tvResultCount.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.VISIBLE);
            tvResultCount.setText(getString(2132282088));
            // The container stays visible behind the empty view in this branch, and the
            // share-resource tip gets the untrimmed box text.
            searchFragmentContainer.setVisibility(View.VISIBLE);
            showShareResourceVideoSearch(mSearchBox.getText().toString());
        } else {
            searchIv.setImageResource(2131559753);
            emptyTv.setText(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 2132282091 : 2132282068);
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131427569));
            emptyTv.setTextColor(getResources().getColor(2131362252));
            emptyTv.setPadding(0, 0, 0, 0);
            tvResultCount.setText(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 2132282084 : 2132282083);
            tvResultCount.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.VISIBLE);
            searchFragmentContainer.setVisibility(View.GONE);
            // An empty key resets the share-resource tip, which only the video source shows.
            showShareResourceVideoSearch("");
        }
        dismissLoadingDialog();
    }

    private void showShareResourceVideoSearch(String key) {
        if (!EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
            return;
        }
        // The key is put into the format string and then parsed as HTML with the custom tag
        // handler.
        String tip = getString(2132282080, key);
        shareResourceSearchWord.setText(Html.fromHtml(tip, null, new HtmlTagHandler(BaseApplication.getInstance())));
        llShareResourceVideoSearch.setVisibility(FeatureSwitch.isShareResourceEnabled() ? View.VISIBLE : View.GONE);
        // The listener keeps the key from this call, and each call replaces the previous listener.
        llShareResourceVideoSearch.setOnClickListener(v -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_SHARE_RESOURCE_SEARCH_TEXT, key);
            intent.putExtras(bundle);

            StatisticsLogger.reportEvent("video_tab_search_video_view_content_square_click");
            try {
                LibBusinessShareResourceContext.openResourceSearchWithIntent(SearchActivity.this, intent);
            } catch (Exception e) {
                DebugLog.e(TAG, "shareResourceContext before loaded invoke error ", e);
                StatisticsLogger.reportEvent("share_resource_context_before_loaded_invoke_error");
                // 延迟请求一次
                MainThreadHandler.getHandler().postDelayed(() -> {
                    try {
                        LibBusinessShareResourceContext.openResourceSearchWithIntent(SearchActivity.this, intent);
                    } catch (Exception exception) {
                        DebugLog.e(TAG, "shareResourceContext before loaded invoke second error ", exception);
                        StatisticsLogger.reportEvent(
                                "share_resource_context_before_loaded_invoke_second_error");
                    }
                }, SearchFragment.SHARE_RESOURCE_RETRY_DELAY_TIME.longValue());
            }
        });
    }

    /**
     * 当输入发生改变时，处理事件
     */
    private void afterTextChangedAction() {
        String keyword = getCurrentSearchQuery();
        // Typing searches only after a successful scan and with a non-blank query. Otherwise the
        // fragment's adapter is cleared and the initial empty state is shown.
        if (checkDiffState() && !TextUtils.isEmpty(keyword)) {
            if (!TextUtils.isEmpty(keyword)) {
                startQuery(false);
                mFragment.setDataIsSearchClick(false);
            }
        } else {
            mFragment.swapAdapter(null);
            showEmpty(false);
        }

    }

    /**
     * 检测数据库文件扫描状态
     */
    private boolean checkDiffState() {
        return CloudFileStorageHelper.isSuccessful();
    }

    /**
     * 开始查询
     *
     * @param isNow true 立马查询结果
     */
    public void startQuery(boolean isNow) {
        String key = getCurrentSearchQuery();
        // A blank query returns before any keyboard hiding or loading dialog.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // 视频入口限定搜索类型
        int fileType = EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 1 : -1;
        if (isNow) {
            hideSoftKeyboard();
            // The dialog stays open until showSearchContent or showEmpty closes it, or the user
            // cancels it.
            showLoadingDialog();
            // An immediate search runs locally once the scan has succeeded. Before that it falls
            // back to the fragment's cloud request with the current query.
            if (checkDiffState()) {
                startLocalQuery(key, false, fileType);
            } else {
                startCloudQuery();
            }
        } else {
            // The typing path always asks for a delayed local search, and afterTextChangedAction
            // only reaches it after a successful scan.
            startLocalQuery(key, true, fileType);
        }
        PerformanceTracker.INSTANCE.track(5029);
    }

    private void showLoadingDialog() {
        // Dismisses any earlier dialog so that repeated searches never stack dialogs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.show(this, 2132280730);
        loadingDialog.setCancelable(true);
    }

    private void dismissLoadingDialog() {
        // Safe to call with no dialog or with one already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 开始本地查询
     *
     * @param key             查询的关键字
     * @param isDelayQuery    延时查询
     * @param targetQueryType 限定搜索类型
     */
    private void startLocalQuery(String key, boolean isDelayQuery, int targetQueryType) {
        mFragment.requestLocalSearchResult(key, isDelayQuery, targetQueryType);
    }

    private void startCloudQuery() {
        mFragment.requestSearchResult(getCurrentSearchQuery());
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftKeyboard() {
        mFragment.hideSoftKeyboard();
    }

    @Override
    public String getCurrentSearchQuery() {
        // Trimmed, so a query of only spaces counts as empty in every check that uses this method.
        return mSearchBox.getText().toString().trim();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        try {
            // Forwards every activity result to the fragment, and any throwable goes to the crash
            // catcher.
            mFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            GaeaExceptionCatcher.handler(e);
        }
    }

    @Override
    public boolean backFragment() {
        // When the fragment asks to go back, the whole activity closes, and true reports that the
        // request was handled.
        finish();
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            // As in the other lifecycle callbacks, a throwable from the base class is passed to
            // the crash catcher.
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


}
