/*
 * Runs a search screen in which a search box in the title bar drives a SearchFragment, and the
 * activity switches between an empty view, a result header and the fragment container. The
 * intent's jump source is stored in mExtraFrom and picks the dark styling, hint and label texts,
 * statistics events and, for the video-service source, a share-resource search entry. Typing runs
 * a local query only while FileDiffHelper reports ready. Pressing Enter opens URL-like input
 * through the static OnStartWepPage callback, and any other input starts a confirmed search.
 * Lifecycle overrides send any Throwable to GaeaExceptionCatcher.
 */
package com.cyviren.compass.files.ui.cloudfile;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.base.utils.StatusBarUtils;
import com.cyviren.compass.base.utils.track.ActionTracker;
import com.cyviren.compass.business.widget.common.SimpleTextWatcher;
import com.cyviren.compass.business.widget.common.text.HtmlTagHandler;
import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.ui.widget.SearchBox;
import com.cyviren.compass.ui.widget.titlebar.SearchTitleBar;
import com.cyviren.compass.util.DeviceUtil;

import com.torsavio.united.core.util.mainthread.MainHandlerHolder;

import com.jaldevel.drive.files.diff.helper.FileDiffHelper;

import org.jetbrains.annotations.Nullable;

import rubik.generate.context.jaldevel_com_jaldevel_drive_network_search.SearchContext;
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

/**
 * Implements SearchFragment.ISearchQuery so the fragment can read the current query and ask the
 * activity to close through backFragment.
 */
public class SearchActivity extends BaseActivity implements SearchFragment.ISearchQuery {
    private static final String TAG = "SearchActivity";

    public static final String PARAM_JUMP_FROM = "param_jump_from";
    public static final String EXTRA_FROM_HOME_ICON = "extra_from_home_icon";
    public static final String EXTRA_FROM_FILE_LIST = "extra_from_file_list";
    public static final String EXTRA_FROM_WEB_SEARCH = "extra_from_web_search";
    public static final String EXTRA_FROM_SHORTCUT = "extra_from_shortcut";
    public static final String EXTRA_FROM_EMBED_SAFE_BOX = "extra_from_embed_safe_box";
    public static final String EXTRA_FROM_VIDEO_SERVICE = "extra_from_video_service";
    public static final String EXTRA_FROM_KEEP_ACTIVE_NOTIFICATION = "extra_from_keep_active_notification";
    public static final String EXTRA_SHARE_RESOURCE_SEARCH_TEXT = "extra_share_resource_search_text";

    private SearchFragment mFragment;
    private SearchBox mSearchBox;
    private TextView tvResultCount;
    private View llEmptyView;
    private ImageView searchIv;
    private View searchFragmentContainer;
    private String mExtraFrom;
    private Dialog loadingDialog;
    /**
     * Static, so one callback is shared by every instance until it is replaced; while it is null,
     * URL-like input does nothing when Enter is pressed.
     */
    private static OnStartWepPage onStartWepPage;
    private ConstraintLayout llShareResourceVideoSearch;
    private TextView shareResourceSearchWord;

    private TextView emptyTv;

    public static void setOnStartWepPage(OnStartWepPage onStartWepPage) {
        SearchActivity.onStartWepPage = onStartWepPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any Throwable thrown during creation, including from super.onCreate, goes to
        // GaeaExceptionCatcher instead of propagating.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // Only sources other than the video service get this hint; the video source sets its
            // own hint in setupDarkUI.
            if (!EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
                mSearchBox.setHint(getString(2132280637));
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Builds the search title bar, caches the views that showEmpty and showSearchContent toggle,
     * and starts in the idle state.
     */
    private void setupUI() {
        mTitleBar = new SearchTitleBar(this);
        mSearchBox = ((SearchTitleBar) mTitleBar).getSearchBox();
        mSearchBox.setThreshold(0);
        tvResultCount = findViewById(R.id.tvResultCount);
        llEmptyView = findViewById(R.id.llEmptyView);
        searchFragmentContainer = findViewById(R.id.fragment);
        searchIv = findViewById(R.id.img_share_resource_feedback_ok);
        emptyTv = findViewById(R.id.emptyTv);
        llShareResourceVideoSearch = findViewById(R.id.ll_share_resource_video_search);
        shareResourceSearchWord = findViewById(R.id.tv_search_word);
        // showEmpty(false) shows the idle empty view with the default hint text and hides the
        // fragment container until a query produces results.
        showEmpty(false);

        // This reads mExtraFrom, and setupDarkUI calls into mFragment, so initFragment must
        // already have run, as initView ensures.
        if (EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
            setupDarkUI();
        }
    }

    /**
     * Restyles the screen for the video-service source: status bar, fragment dark mode, title bar,
     * white texts, transparent header and empty view, and a dark root background.
     */
    private void setupDarkUI() {
        StatusBarUtils.setupStatusBar(this);
        StatusBarUtils.updateStatusBarStyle(this);
        mFragment.setDarkMode(true);
        ((SearchTitleBar) mTitleBar).applyDarkStyle();
        TextView titleTv = findViewById(androidx.media.R.id.title);
        titleTv.setTextColor(Color.WHITE);
        tvResultCount.setTextColor(Color.WHITE);
        LinearLayout layout = findViewById(R.id.search_root);
        findViewById(R.id.tvResultCount).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.llEmptyView).setBackgroundColor(Color.TRANSPARENT);
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.color_09162e));
        // Moves the root content down by the status bar height; needSetStatusBar opts this source
        // out of the base status bar setup.
        layout.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        mSearchBox.setHint(2132282213);
    }

    private void initFragment() {
        // Null when the intent carries no jump source; every check in this class is written as
        // CONSTANT.equals(mExtraFrom), so null just means the default behaviour.
        mExtraFrom = getIntent().getStringExtra(PARAM_JUMP_FROM);
        boolean isFromEmbed = getIntent().getBooleanExtra(EXTRA_FROM_EMBED_SAFE_BOX, false);

        mFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("search_result_extra", true);
        bundle.putBoolean(SearchActivity.EXTRA_FROM_EMBED_SAFE_BOX, isFromEmbed);
        bundle.putString(PARAM_JUMP_FROM, mExtraFrom);
        // The fragment gets the same jump source and safe-box flag, so it can make source-based
        // choices of its own.
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, mFragment);
        transaction.commit();
        // Registers this activity as the fragment's listener, which is how the fragment reaches
        // getCurrentSearchQuery and backFragment.
        mFragment.setSearchHistoryListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search;
    }

    @Override
    protected void initView() {
        // initFragment must come first because it sets mExtraFrom and mFragment, and setupUI
        // depends on both.
        initFragment();
        setupUI();
    }

    @Override
    protected void initEvent() {
        // Reports a show event once, naming the video search view for the video source and the web
        // search entry for every other source.
        StatisticsReporter.reportShowEvent(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ?
                "video_tab_search_video_view_show" : "search_page_web_search_entry_show");
        mSearchBox.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(@Nullable Editable editableText) {
                afterTextChangedAction();
            }
        });

        // Acts only when a key event with KEYCODE_ENTER arrives. Editor actions that come with a
        // null key event are ignored, and returning false leaves the box's default handling in
        // place.
        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null) {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        checkJumpUrlOrQuery(true);
                        hideSoftKeyboard();
                        StatisticsReporter.reportEvent("search_button_action_click");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Called after each text change. If the trimmed query is empty, or the diff helper is not
     * ready, the adapter is cleared and the idle view comes back. Otherwise a local, typing-driven
     * query runs. For example, typing "ab" while the diff is ready calls startQuery(false), and
     * clearing the box calls swapAdapter(null).
     */
    private void afterTextChangedAction() {
        String query = getCurrentSearchQuery();
        boolean isDiffState = checkDiffState();
        if (!isDiffState || TextUtils.isEmpty(query)) {
            mFragment.swapAdapter(null);
            showEmpty(false);
        } else {
            if (!TextUtils.isEmpty(query)) {
                startQuery(false);
                // Marks the current results as coming from typing rather than a confirmed search;
                // checkJumpUrlOrQuery sets the flag to true.
                mFragment.setDataIsSearchClick(false);
            }
        }
    }

    @Override
    public String getCurrentSearchQuery() {
        // The query is trimmed, so whitespace-only input counts as empty everywhere it is read.
        String input = mSearchBox.getText().toString().trim();
        return input;
    }

    @Override
    public boolean backFragment() {
        finish();
        return true;
    }

    /**
     * Opens the network search with the current query and the given path, then reports the entry
     * source: "1" for the home icon, "2" for the file list, and nothing for any other source.
     */
    public void startNetSearchActivity(String filePath) {
        SearchContext.startActivityNetSearch(this, getCurrentSearchQuery(), filePath, false);
        if (mExtraFrom != null) {
            if (mExtraFrom.equals(EXTRA_FROM_HOME_ICON)) {
                StatisticsReporter.reportEventWithValue("network_search_entrance_click", "1");
            } else if (mExtraFrom.equals(EXTRA_FROM_FILE_LIST)) {
                StatisticsReporter.reportEventWithValue("network_search_entrance_click", "2");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle Back; only if it declines does the activity
        // handle it normally.
        if (mFragment.onBackKeyPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPostResume() {
        try {
            super.onPostResume();
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        try {
            super.onPostCreate(savedInstanceState);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // A failure while hiding the keyboard is swallowed here and never reaches
            // GaeaExceptionCatcher.
            try {
                hideSoftKeyboard();
            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    private void hideSoftKeyboard() {
        mFragment.hideSoftKeyboard();
    }

    /**
     * Runs a local search, or a cloud search when the diff state is not ready and the search was confirmed.
     */
    public void startQuery(boolean isSearchClick) {
        // An empty trimmed query returns early, so no dialog, query or page tracking happens.
        String query = getCurrentSearchQuery();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // A confirmed search hides the keyboard and shows a loading dialog, which showEmpty or
        // showSearchContent later dismisses. The file type is 1 for the video source and -1 for
        // all others.
        if (isSearchClick) {
            hideSoftKeyboard();
            showLoadingDialog();

            boolean isDiffState = checkDiffState();
            if (isDiffState) {
                startLocalQuery(query, false, EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 1 : -1);
            } else {
                startCloudQuery();
            }
        } else {
            // A typing-driven query always runs locally, with the swap-adapter flag set to true
            // and no loading dialog.
            startLocalQuery(query, true, EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 1 : -1);
        }
        // Tracked on every non-empty query, whether it came from typing or was confirmed.
        ActionTracker.trackPage(5029);
    }

    /**
     * Opens the input as a web page when it looks like a URL, otherwise starts a search.
     */
    public void checkJumpUrlOrQuery(boolean isSearchClick) {
        String query = getCurrentSearchQuery();
        boolean isUrl = Patterns.WEB_URL.matcher(query).matches() || URLUtil.isValidUrl(query);
        if (isUrl) {
            if (!(query.startsWith("https://") || query.startsWith("http://"))) {
                query = "https://" + query;
            }
            if (onStartWepPage != null) {
                onStartWepPage.openWebPage(this, query);
            }
        } else {
            startQuery(isSearchClick);
            // Set after startQuery, so the results now on screen are treated as coming from a
            // confirmed search.
            mFragment.setDataIsSearchClick(true);
        }
    }

    private void startCloudQuery() {
        mFragment.requestSearchResult(getCurrentSearchQuery());
    }

    private void startLocalQuery(String query, boolean isFromUpateSwapAdapter, int fileType) {
        mFragment.requestLocalSearchResult(query, isFromUpateSwapAdapter, fileType);
    }

    /**
     * With result true and a non-empty box, the no-results state is shown with the fragment
     * container visible. Any other call shows the idle state with the container gone. For example,
     * showEmpty(true) with an empty box takes the idle branch.
     */
    public void showEmpty(boolean result) {
        String logMessage = "showEmpty: " + result;
        if (result && !TextUtils.isEmpty(mSearchBox.getText().toString().trim())) {
            searchIv.setImageResource(R.drawable.img_share_resource_search_empty);
            emptyTv.setText(2132282415);
            emptyTv.setTextColor(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? Color.WHITE : this.getResources().getColor(R.color.color_030B1A));
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_16dp));
            emptyTv.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen_6dp), 0, 0);
            tvResultCount.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.VISIBLE);
            tvResultCount.setText(getString(2132282211));
            searchFragmentContainer.setVisibility(View.VISIBLE);
            // Passes the raw, untrimmed box text to the share-resource entry, so its label and
            // click extra use exactly what was typed.
            showShareResourceVideoSearch(mSearchBox.getText().toString());
        } else {
            searchIv.setImageResource(R.drawable.ic_search_my_file);
            emptyTv.setText(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ? 2132282214 : 2132282191);
            emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_14dp));
            emptyTv.setTextColor(this.getResources().getColor(R.color.color_a2abbd));
            emptyTv.setPadding(0, 0, 0, 0);
            tvResultCount.setText(EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom) ?
                    2132282207 : 2132282206);
            tvResultCount.setVisibility(View.VISIBLE);
            llEmptyView.setVisibility(View.VISIBLE);
            searchFragmentContainer.setVisibility(View.GONE);
            // In the idle state the share-resource entry gets an empty search string.
            showShareResourceVideoSearch("");
        }
        // Both states close the loading dialog that a confirmed search may have opened.
        dismissLoadingDialog();
    }

    /**
     * Hides the empty view and shows the fragment's results below a bold header, closing any
     * loading dialog.
     */
    public void showSearchContent(int searchResultCount) {
        llEmptyView.setVisibility(View.GONE);
        tvResultCount.setVisibility(View.VISIBLE);
        tvResultCount.setText(getString(2132282211));
        tvResultCount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        searchFragmentContainer.setVisibility(View.VISIBLE);
        dismissLoadingDialog();
    }

    /**
     * Any earlier dialog is dismissed before a new one is made, so at most one is referenced. The
     * new dialog can be cancelled with Back.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.show(this, 2132280841);
        loadingDialog.setCancelable(true);
    }

    /**
     * The null check covers calls made before any dialog has been shown, such as the
     * showEmpty(false) call in setupUI.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean checkDiffState() {
        // The result decides both paths: typing searches only while it is true, and a confirmed
        // search goes cloud-side while it is false.
        return FileDiffHelper.isDiffReady();
    }

    @Override
    protected boolean needSetStatusBar() {
        // The video-service source skips the base status bar setup because setupDarkUI styles the
        // status bar itself.
        return !EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Every activity result goes to the fragment; any Throwable it raises goes to the
            // catcher.
            mFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Throwable throwable) {
            GaeaExceptionCatcher.handler(throwable);
        }
    }

    /**
     * Shows the share resource search entry for the video service; a failed open is retried once after a delay.
     */
    private void showShareResourceVideoSearch(String searchContent) {
        // Has no effect for any source other than the video service. The label is a formatted
        // string resource holding the search text, parsed as HTML with a custom tag handler. The
        // row shows only when DeviceUtil reports that share resources are enabled.
        if (EXTRA_FROM_VIDEO_SERVICE.equals(mExtraFrom)) {
            String textContent = getString(2132282203, searchContent);
            shareResourceSearchWord.setText(Html.fromHtml(textContent, null,
                    new HtmlTagHandler(BaseShellApplication.getInstance())));
            llShareResourceVideoSearch.setVisibility(DeviceUtil.isShareResourceEnabled() ?
                    View.VISIBLE : View.GONE);
            // The listener is replaced on every call and captures this call's searchContent, so a
            // click always sends the text from the latest showEmpty.
            llShareResourceVideoSearch.setOnClickListener(v -> {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_SHARE_RESOURCE_SEARCH_TEXT, searchContent);
                intent.putExtras(bundle);
                StatisticsReporter.reportEvent("video_tab_search_video_view_content_square_click");
                try {
                    // If the first open throws, a failure event is reported and one more attempt
                    // is posted on the main handler after
                    // SearchFragment.SHARE_RESOURCE_RETRY_DELAY_TIME. If that attempt also fails,
                    // it is only reported.
                    LibBusinessShareResourceContext.openResourceSearchWithIntent(SearchActivity.this, intent);
                } catch (Exception e) {
                    StatisticsReporter.reportEvent("share_resource_context_before_loaded_invoke_error");
                    Runnable runnable = () -> {
                        try {
                            LibBusinessShareResourceContext.openResourceSearchWithIntent(SearchActivity.this, intent);
                        } catch (Exception e1) {
                            StatisticsReporter.reportEvent("share_resource_context_before_loaded_invoke_second_error");
                        }
                    };
                    MainHandlerHolder.getMainHandler().postDelayed(runnable, SearchFragment.SHARE_RESOURCE_RETRY_DELAY_TIME);
                }
            });
        }
    }

    /**
     * Callback that opens a normalised http or https URL for the given activity; setOnStartWepPage
     * installs it.
     */
    public interface OnStartWepPage {
        void openWebPage(FragmentActivity activity, String url);
    }


}
