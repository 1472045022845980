/*
 * Shows cloud-file search results inside a SearchActivity, filling one list either from a network
 * search started through CloudFileService or from a local database query run on a LocalSearchTask.
 * Local results come back as cursors, are wrapped in CloudFileCursor and handed to a
 * SearchFileAdapter. The current word is kept in mQueryWord and passed to the adapter by
 * setQueryWord. Clicks open directories through FolderNavigator, play media through DriveContext
 * with a selection rebuilt from the load bundle plus the word, or fall back to the base class.
 * After single-item delete, rename or move, or a return from a directory screen, the host activity
 * reruns the query. setDarkMode must be called before initView, because initView reads isDarkMode
 * once to build the dark footer that setQueryWord later writes into.
 */
package com.jaldevel.drive.files.ui.cloudfile;

import android.app.Activity;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.content.Loader;

import com.jaldevel.drive.BaseApplication;
import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.business.widget.common.html.HtmlImageGetter;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDbUtils;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.files.ui.cloudfile.adapter.SearchFileAdapter;
import com.jaldevel.drive.files.ui.cloudfile.presenter.FolderNavigator;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.db.cursor.CloudFileCursor;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.sns.utils.SafeHandler;
import com.jaldevel.drive.statistics.JaldevelStatisticsLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.stats.StatisticsType;
import com.jaldevel.drive.stats.StatsManager;
import com.jaldevel.drive.ui.share.ShareHelper;
import com.jaldevel.drive.ui.widget.dialog.ActionDialogBuilder;
import com.jaldevel.drive.util.FeatureSwitch;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;
import com.torsavio.united.core.util.thread.MainThreadHandler;

import java.lang.ref.WeakReference;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

public class SearchFragment extends AbstractFileFragment implements SafeHandler.IHandlerHost {
    private static final String TAG = "SearchFragment";
    
    /**
     * Request code passed by enterDirectory and matched in onActivityResult, so a return from an
     * opened directory reruns the search.
     */
    public static final int SEARCH_OPEN_DIR = 10081;
    
    /**
     * Source of the live query text: LocalSearchTask drops results whose word no longer matches
     * it, and queryString builds its selection from it.
     */
    private ISearchQuery mSearchQueryListener;
    
    private View footerView;
    
    /**
     * Created on the first requestSearchResult call together with mSearchResultView, then reused
     * by every later network search.
     */
    private SearchResultReceiver mSearchResultReceiver;
    
    private ActivityResultReceiver mSearchResultView;
    
    /**
     * Last word given to setQueryWord; the footer video-search click and playMediaFile's name
     * filter both read it at use time.
     */
    private String mQueryWord;
    
    /**
     * Null until initView runs, which is why the scroll listener checks it before sending or
     * removing messages.
     */
    private SafeHandler mSafeHandler;
    
    /**
     * Network-search area of the footer: disabled by changeListToEditMode and enabled again by
     * cancelEditMode.
     */
    private View netSearchLayout;
    
    /**
     * Bound to the account uid current when initView runs; the refresh tasks started on loader
     * reset and on search failure use this instance.
     */
    private CloudFileDbUtils mCloudFileProviderHelper;
    
    private ConstraintLayout llShareResourceVideoSearch;
    private boolean isDarkMode = false;
    /**
     * Milliseconds to wait before the single retry of opening resource search after the first
     * attempt throws.
     */
    public static final Long SHARE_RESOURCE_RETRY_DELAY_TIME = 2000L;
    private TextView shareResourceSearchWord;

    /**
     * Where the search page was opened from, read from the arguments.
     */
    private String mExtraFrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtraFrom = getArguments().getString("param_jump_from", "");
        }
    }
    
    @Override
    public void onClick(View v) {

    }
    
    @Override
    protected void initView(View view) {
        super.initView(view);
        mEmptyView.setVisibility(View.GONE);
        mBottomEmptyView.setVisibility(View.GONE);
        mListView.setIsRefreshable(false);
        mCloudFileProviderHelper = new CloudFileDbUtils(AccountManager.AccountSession.getUid());
        footerView = View.inflate(getContext(), R.layout.search_broad_result_fragment, null);
        if (isDarkMode) {
            initDarkModeView();
        }
        netSearchLayout = footerView.findViewById(R.id.network_search_layout);
        mListView.addFooterView(footerView);
        mSafeHandler = new SafeHandler(this);
        clEditContainer.setVisibility(isFromVideo() ? View.GONE : View.VISIBLE);
    }

    /**
     * Exact string match, so any other or empty origin counts as not coming from the video
     * service.
     */
    private boolean isFromVideo() {
        return "extra_from_video_service".equals(mExtraFrom);
    }

    /**
     * Only called when dark mode was set before initView. It sets the transparent split line,
     * white title and the resource-search entry, shown only when FeatureSwitch enables video
     * search. The entry's click sends mQueryWord as it is at click time.
     */
    private void initDarkModeView() {
        shareResourceSearchWord = footerView.findViewById(com.jaldevel.drive.business.R.id.share_resource_search_word);
        findViewById(com.jaldevel.drive.ui.R.id.splitLine).setBackgroundColor(
                Color.TRANSPARENT);
        TextView title = footerView.findViewById(androidx.media.R.id.title);
        title.setTextColor(Color.WHITE);
        llShareResourceVideoSearch = footerView.findViewById(com.jaldevel.drive.business.R.id.ll_share_resource_video_search);
        llShareResourceVideoSearch.setVisibility(
                FeatureSwitch.isVideoSearchEnabled() ? View.VISIBLE : View.GONE);
        llShareResourceVideoSearch.setOnClickListener(view -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("extra_share_resource_search_text", mQueryWord);
            intent.putExtras(bundle);
            StatisticsLogger.logEvent("video_tab_search_video_view_content_square_click");
            // If the first open throws, one retry is posted on the main thread after
            // SHARE_RESOURCE_RETRY_DELAY_TIME (2000 ms); each failure is logged and sent as its
            // own event, and a second failure is not retried.
            try {
                LibBusinessShareResourceContext.openResourceSearchWithIntent(getActivity(), intent);
            } catch (Exception e) {
                DebugLog.e(TAG, "shareResourceContext before loaded invoke error ", e);
                StatisticsLogger.logEvent("share_resource_context_before_loaded_invoke_error");
                MainThreadHandler.getHandler().postDelayed(() -> {
                    try {
                        // getActivity() is evaluated when the delayed retry runs, not when the
                        // click happened.
                        LibBusinessShareResourceContext.openResourceSearchWithIntent(getActivity(), intent);
                    } catch (Exception e1) {
                        DebugLog.e(TAG, "shareResourceContext before loaded invoke second error ", e1);
                        StatisticsLogger.logEvent("share_resource_context_before_loaded_invoke_second_error");
                    }
                }, SHARE_RESOURCE_RETRY_DELAY_TIME);
            }
        });
        // Dark mode also removes the list divider.
        mListView.setDivider(null);
    }

    @Override
    public void initListener() {
        super.initListener();
        // Together with handleMessage this hides the fast scroller after scrolling: dragging
        // cancels any pending 70001 and turns fast scroll on; going idle posts 70001 for 900 ms
        // later. For example, a drag that ends and does not resume within 0.9 s ends with fast
        // scroll off, while resuming the drag within that time cancels the pending switch-off.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // turn the fast scroller off shortly after scrolling stops
                        if (mSafeHandler != null) {
                            mSafeHandler.sendEmptyMessageDelayed(70001, 900);
                        }
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL: // the finger is dragging the list
                        if (mSafeHandler != null) {
                            mSafeHandler.removeMessages(70001);
                        }
                        setFastScrollEnabled(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
    }
    
    @Override
    public void handleMessage(Message msg) {
        setFastScrollEnabled(false);
    }
    
    @Override
    public void onRightButtonClicked(View v) {
        Activity activity = getActivity();
        if (activity instanceof SearchActivity) {
            ((SearchActivity) activity).checkJumpUrlOrQuery(true);
            StatisticsLogger.logEvent("search_button_action_click");
        }
    }
    
    /**
     * Set by the host; when true onItemClick logs the search-button file event, which takes
     * precedence over the dark-mode event.
     */
    private boolean dataIsFromSearchClick = false;
    
    public void setDataIsSearchClick(boolean isSearchClick) {
        dataIsFromSearchClick = isSearchClick;
    }
    
    @Override
    protected void showDirFile(CloudFile file) {
        super.showDirFile(file);
    }
    
    @Override
    protected void initListHeaderView() {

    }
    
    @Override
    protected void initListAdapter() {
        // The dark-mode flag is fixed at construction, so setDarkMode after this point does not
        // change the adapter.
        mCursorAdapter = new SearchFileAdapter(this, mListView, isDarkMode);
    }
    
    public void swapAdapter(Cursor cursor) {
        // Replaces the adapter's cursor directly, without the refreshAdapter path that
        // LocalSearchTask uses.
        mCursorAdapter.swapCursor(cursor);
    }
    
    @Override
    protected boolean needShowLoading() {
        return false;
    }
    
    @Override
    public void onLoaderReset(Loader<CloudFileCursor<CloudFile>> loader) {
        super.onLoaderReset(loader);
        CloudFileRefreshTask mCloudFileRefreshTask =
                new CloudFileRefreshTask(mCloudFileProviderHelper);
        mCloudFileRefreshTask.execute();
    }
    
    // long clicks on the footer view are consumed without action
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond items plus headers belong to the footer. With 5 results and 0
        // headers, positions 0 to 4 hide the keyboard and go to the base handler, while position 5
        // (the footer) returns true and does nothing.
        if (mCursorAdapter.getCount()
                + mListView.getHeaderViewsCount()
                > position) {
            hideSoftKeyboard();
            return super.onItemLongClick(parent, view, position, id);
        }
        return true;
    }
    
    @Override
    public void showAction(View cloudFile) {
        // The keyboard is hidden first so the action UI is not covered by it.
        hideSoftKeyboard();
        super.showAction(cloudFile);
    }
    
    @Override
    protected void refreshAdapterStatus(boolean isEmpty) {
        mEmptyView.setVisibility(View.GONE);
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing() || !(activity instanceof SearchActivity)) {
            return;
        }
        
        SearchActivity searchActivity = (SearchActivity) activity;
        
        if (isEmpty) {
            mListView.setVisibility(View.GONE);
            searchActivity.showEmpty(true);
        } else {
            mListView.setVisibility(View.VISIBLE);
            searchActivity.showSearchContent(getAdapterCount());
        }
    }
    
    /**
     * Receives network search results for the fragment through BaseResultReceiver, posting on the
     * Handler it was built with and reporting errors through the given ActivityResultReceiver.
     */
    private static class SearchResultReceiver extends BaseResultReceiver<SearchFragment> {
        
        SearchResultReceiver(SearchFragment target, Handler handler,
                             ActivityResultReceiver resultReceiver) {
            
            super(target, handler, resultReceiver);
        }
        
        @Override
        protected boolean onInterceptResult(SearchFragment target, int resultCode, Bundle resultData) {
            // When the fragment's activity is missing or finishing, the base interception decision
            // is returned inverted; otherwise it is returned as is.
            if (target.getActivity() == null || target.getActivity().isFinishing()) {
                return !super.onInterceptResult(target, resultCode, resultData);
            }
            return super.onInterceptResult(target, resultCode, resultData);
        }
        
        @Override
        protected void onSuccess(SearchFragment target, Bundle resultData) {
            resultData.getInt("com.jaldevel.drive.RESULT");
        }
        
        @Override
        protected boolean onFailed(SearchFragment target, ErrorType errType, int errCode,
                                   Bundle resultData) {
            // On any failure the local file database is refreshed with the fragment's helper
            // before the base failure handling runs and decides the return value.
            CloudFileRefreshTask mCloudFileRefreshTask =
                    new CloudFileRefreshTask(target.mCloudFileProviderHelper);
            mCloudFileRefreshTask.execute();
            return super.onFailed(target, errType, errCode, resultData);
        }
        
    }
    
    /**
     * Picks the error text for a failed search. The network type is checked first, so a
     * NETWORK_ERROR carrying code 31034 still shows the network message; otherwise code 2 uses a
     * resource given by numeric id, 31034 uses the file-count message, and every other code uses
     * the server message.
     */
    public static class SearchErrorReceiver extends ActivityResultReceiver {
        
        public SearchErrorReceiver(Activity activity) {
            super(activity);
        }
        
        @Override
        protected String getErrorMessage(ErrorType errType, int errCode, Bundle resultData,
                                         Activity activity) {
            String errMessage = null;
            if (errType == ErrorType.NETWORK_ERROR) {
                errMessage = activity.getString(R.string.network_exception);
            } else if (errCode == 2) {
                errMessage = activity.getString(2132282085);
            } else if (31034 == errCode) {
                errMessage = activity.getString(R.string.cloud_file_count_is_not_enough);
            } else {
                errMessage = activity.getString(R.string.server_exception);
            }
            return errMessage;
        }
        
        @Override
        protected void onCleanup() {
            
        }
    }
    
    /**
     * Refreshes the local file database off the main thread through the helper given at
     * construction.
     */
    public static class CloudFileRefreshTask extends
            BackgroundTask {

        private CloudFileDbUtils cloudFileHelper;
        
        @Override
        protected Object doInBackground(Object[] params) {
            return refreshCloudFileDb(params);
        }
        
        public CloudFileRefreshTask(CloudFileDbUtils cloudFileHelper) {
            this.cloudFileHelper = cloudFileHelper;
        }
        
        /**
         * RemoteException and OperationApplicationException are logged and swallowed, and null is
         * returned in every case, so the task never yields a cursor.
         */
        protected Cursor refreshCloudFileDb(Object[] paramArrayOfParams) {
            try {
                cloudFileHelper.refresh(BaseApplication.getApp());
            } catch (RemoteException e) {
                DebugLog.e(TAG, "", e);
            } catch (OperationApplicationException e) {
                DebugLog.e(TAG, "", e);
            }
            return null;
        }
    }
    
    public void setSearchHistoryListener(ISearchQuery listener) {
        mSearchQueryListener = listener;
    }
    
    public interface ISearchQuery {
        String getCurrentSearchQuery();
    }
    
    /**
     * The receivers are created on the first call and tied to the activity current at that moment;
     * later calls reuse them. The word is applied with setQueryWord after the search has been
     * started, and mSearchType comes from the base class.
     */
    public void requestSearchResult(String queryWord) {
        DebugLog.d(TAG, "search result");

        if (mSearchResultReceiver == null) {
            Activity activity = getActivity();

            mSearchResultView = new SearchErrorReceiver(activity);
            mSearchResultReceiver = new SearchResultReceiver(this, new Handler(),
                    mSearchResultView);
        }

        CloudFileService.search(BaseApplication.getApp(), mSearchResultReceiver, queryWord, mSearchType);
        setQueryWord(queryWord);
    }

    /**
     * Runs the local word search off the main thread and shows the result on the main thread. The
     * fragment is held through a WeakReference, so the task does not keep it reachable.
     */
    private static class LocalSearchTask extends BackgroundTask {
        private WeakReference<SearchFragment> fragmentRef;
        private String queryWord;
        private boolean includeSubdirs;
        private int category;
        /**
         * Set when the query starts; showResult subtracts it from the current elapsed time to
         * report how long the search took.
         */
        private long startTimeMillis = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            // requestLocalSearchResult passes new Void[0], so the cast holds for that caller.
            return queryLocalCursor((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Cursor) result);
        }

        public LocalSearchTask(SearchFragment fragment, String word, boolean subdirs, int type) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.queryWord = word;
            this.includeSubdirs = subdirs;
            this.category = type;
        }

        protected Cursor queryLocalCursor(Void... paramVarArgs) {
            // A new helper is built with the uid current at query time, not the fragment's
            // mCloudFileProviderHelper.
            startTimeMillis = SystemClock.elapsedRealtime();
            return new CloudFileDbUtils(AccountManager.AccountSession.getUid())
                    .queryByWord(queryWord, includeSubdirs, category);
        }
        
        protected void showResult(Cursor cursor) {
            // Every path that drops the result closes the cursor. Results are dropped when the
            // fragment was collected or has no query listener, and when the live query changed: if
            // the user searched "ab" and then typed "abc", the late "ab" cursor is closed because
            // getCurrentSearchQuery returns "abc".
            SearchFragment fragment = fragmentRef.get();
            if (cursor == null || fragment == null || fragment.mSearchQueryListener == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            if (!TextUtils.equals(fragment.mSearchQueryListener.getCurrentSearchQuery(), queryWord)) {
                cursor.close();
                return;
            }

            // Only a result matching the live query reaches here. It is shown, the select mode is
            // updated with its row count, and a has-result or no-result event is logged with the
            // word.
            CloudFileCursor<CloudFile> cloudFileCursor = new CloudFileCursor<>(cursor, CloudFile.FACTORY);
            fragment.refreshAdapter(cloudFileCursor);
            fragment.updateSelectModeOnDataChange(cloudFileCursor.getCount());

            if (cloudFileCursor.getCount() == 0) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("local_search_no_result", queryWord);
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("local_search_has_result", queryWord);
            }

            // Reported as decimal text in milliseconds: a query started at elapsed 1200 and shown
            // at 1350 gives "150".
            StatsManager.getInstance().withType(StatisticsType.JSON).putString("local_search_time",
                    String.valueOf(SystemClock.elapsedRealtime() - startTimeMillis));
        }
    }

    public void requestLocalSearchResult(String queryWord, boolean includeSubdirs, int category) {
        DebugLog.d(TAG, "search result");
        // The word is applied before the task starts, so the adapter already has it when results
        // arrive.
        setQueryWord(queryWord);

        new LocalSearchTask(this, queryWord, includeSubdirs, category).execute(new Void[0]);
    }
    
    public void setQueryWord(String queryWord) {
        ((SearchFileAdapter) mCursorAdapter).setSearchText(queryWord);
        // In dark mode the word is formatted into search_result_count and rendered as HTML, with
        // images resolved by HtmlImageGetter; shareResourceSearchWord is only set when initView
        // ran in dark mode.
        if (isDarkMode) {
            String darkModeSearchWord = getString(R.string.search_result_count, queryWord);
            shareResourceSearchWord
                    .setText(Html.fromHtml(darkModeSearchWord, null, new HtmlImageGetter(BaseApplication.getAppContext())));
        }
        mQueryWord = queryWord;
    }
    
    public void hideSoftKeyboard() {
        // Uses getActivity() directly, so it must only be called while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }
    
    @Override
    protected String queryString() {
        String param = "";
        if (mSearchQueryListener != null) {
            param = mSearchQueryListener.getCurrentSearchQuery();
        }
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        // For the query O'Neil the result is: file_name like '%O''Neil%'.
        StringBuilder selection = new StringBuilder();
        selection.append("file_name like '%");
        // quotes are doubled so the word stays inside the SQL literal
        selection.append(param.replace("'", "''"));
        selection.append("%'");
        return selection.toString();
    }
    
    @Override
    protected void changeListToEditMode() {
        super.changeListToEditMode();
        netSearchLayout.setEnabled(false);
    }
    
    @Override
    protected boolean showRootListFromCache() {
        return false;
    }
    
    @Override
    public void refreshListBySort(int scode) {

    }
    
    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        mBottomEmptyView.setVisibility(View.GONE);
        mListView.setIsRefreshable(false);
        netSearchLayout.setEnabled(true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same footer guard as onItemLongClick: footer clicks do nothing. For a result row, the
        // base handler runs first, then the keyboard is hidden and at most one click event is
        // logged.
        if (mCursorAdapter.getCount()
                + mListView.getHeaderViewsCount()
                > position) {
            super.onItemClick(parent, view, position, id);
            hideSoftKeyboard();
            if (dataIsFromSearchClick) {
                StatisticsLogger.logEvent("search_button_action_file_click");
            } else if (isDarkMode) {
                StatisticsLogger.logEvent("video_tab_search_video_view_item_click");
            }
        }
    }
    
    @Override
    protected void viewItem(CloudFileCursor<CloudFile> cursor, int position) {
        
        int type_dir = cursor.getInt(3);
        boolean isDir = CloudFileContract.isDirectory(type_dir);
        String fileExt = cursor.getString(10);
        String dir = cursor.getString(9);
        String filePath = FileNameUtils.buildFileName(dir, fileExt);
        int category = cursor.getInt(14);
        
        if (isDir) {
            enterDirectory(cursor.getItem());
        } else if (category != 1
                && !FileType.isVideo(fileExt)) {
            super.viewItem(cursor, position);
        } else {
            // The joined path is passed as the fileExt argument, so playMediaFile logs video
            // playback with the full name.
            playMediaFile(0, cursor.getItem(), dir,
                    filePath);
        }
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "preview_file_form_search_result");
    }
    
    @Override
    protected void playMediaFile(int mediaType, CloudFile project,
                                 String dir, String fileExt) {
        Uri uri = mLoadBundle
                .getParcelable("com.jaldevel.EXTRA_URI");
        String[] columns = mLoadBundle
                .getStringArray("com.jaldevel.EXTRA_PROJECTION");
        String selection = mLoadBundle
                .getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = mLoadBundle
                .getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");
        
        if (columns == null) {
            columns = CloudFileContract.Query.PROJECTION;
        }
        
        // only keep files whose suffix matches the media type
        String[] mediaSuffixArray;
        // Type 1 selects music suffixes; every other value, including the 0 passed by viewItem,
        // selects video suffixes.
        if (mediaType == 1) {
            mediaSuffixArray = FileType.MUSIC_SUFFIX;
        } else {
            mediaSuffixArray = FileType.VIDEO_SUFFIX;
        }
        
        StringBuilder selectionBuilder = new StringBuilder();
        
        selectionBuilder.append(FileType.getFileSelection(
                "server_path", mediaSuffixArray));
        
        if (!TextUtils.isEmpty(selection)) {
            selection = "(" + selection + ") AND ("
                    + selectionBuilder.toString() + ")";
        } else {
            selection = selectionBuilder.toString();
        }
        
        selection = "(" + selection + ") AND ";
        // Quotes in the word are doubled as in queryString; if mQueryWord is null, String.valueOf
        // turns it into the text null.
        selection += "(file_name like '%" + String.valueOf(mQueryWord).replace("'", "''") + "%')";

        // Both branches log stats based on the current category and then call
        // DriveContext.playMediaFile with the same arguments except the media type.
        if (mediaType == 1) {
            if (getCurrentCategory() == 2) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "visit_audio_from_category_list_count");
                if (isFromAudioPlayList) {
                    JaldevelStatisticsLogForMutilFields.getInstance()
                            .logEvent("audio_source_from_all_audios");
                }
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "visit_audio_from_common_cloudfile_list_count");
            }
            
            DriveContext.playMediaFile(1, uri, columns,
                    selection, selectionArgs, mSort, project, dir);
        } else {
            // 记录视频播放
            JaldevelStatisticsLog.logVideoPlay(fileExt);

            DebugLog.d(TAG,
                    "video RF_DBG 01 start Activity :"
                            + project.getFilePath());
            if (getCurrentCategory() != 1) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "visit_video_from_common_cloudfile_list_count");
            } else {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                        "visit_video_from_category_list_count");
            }
            
            DriveContext.playMediaFile(0, uri, columns,
                    selection, selectionArgs, mSort, project, dir);
        }
    }
    
    @Override
    protected void enterDirectory(CloudFile cloudFile) {
        FolderNavigator navigator = new FolderNavigator();
        navigator.openDirActivityForResult(getActivity(), cloudFile, SEARCH_OPEN_DIR);
    }

    /**
     * Must be called before initView and initListAdapter, which read the flag once to build the
     * footer and the adapter.
     */
    public void setDarkMode(boolean isDarkMode) {
        this.isDarkMode = isDarkMode;
    }

    @Override
    public void onDeleteSuccess(int count) {
        super.onDeleteSuccess(count);
        Activity activity = getActivity();
        if (count == 1 && activity != null && !activity.isFinishing()) {
            ((SearchActivity) activity).startQuery(true);
        }
    }

    @Override
    public void onRenameSuccess(int count) {
        super.onRenameSuccess(count);
        Activity activity = getActivity();
        if (count == 1 && activity != null && !activity.isFinishing()) {
            ((SearchActivity) activity).startQuery(true);
        }
    }

    @Override
    public void onMoveFinished(int count) {
        super.onMoveFinished(count);
        Activity activity = getActivity();
        if (count == 1 && activity != null && !activity.isFinishing()) {
            ((SearchActivity) activity).startQuery(true);
        }
    }

    @Override
    public void onDeleteFailed(int errno) {
        super.onDeleteFailed(errno);
        Activity activity = getActivity();
        if (errno == 1 && activity != null && !activity.isFinishing()) {
            ((SearchActivity) activity).startQuery(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SEARCH_OPEN_DIR:
                ((SearchActivity) getActivity()).startQuery(true);
                break;
            case 101:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                CloudFile destCloudFile = data.getParcelableExtra("SELECT_PATH");
                mShareDirectoryPresenter.copyToDirectory(destCloudFile.getFilePath());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void showMoreAction(View view) {
        ActionDialogBuilder mDialogBuilder = new ActionDialogBuilder(getActivity());

        mDialogBuilder.addAction(R.string.action_move, R.drawable.more_move_selector, new View.OnClickListener() {
                    
            @Override
            public void onClick(View v) {
                JaldevelStatisticsLogForMutilFields.getInstance().logEvent("search_page_operation_move");
                mPresenter.moveFiles(4);
            }
        });
        mDialogBuilder.addAction(R.string.copy, R.drawable.menu_copy_selector, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mShareDirectoryPresenter.onButtonCopy();
            }
        });
        // the safe box entry is only offered once its password has been set up
        if (AppConfig.getPreferences().getBoolean("key_safe_box_pwd_already_init", false)) {
            mDialogBuilder.addAction(R.string.move_to_safe, R.drawable.more_move_safebox_selector,
                    view1 -> SearchFragment.this.mPresenter.moveFiles(1));
        }

        mMoreDialog = mDialogBuilder.build();
        mMoreDialog.show();
    }
    
    @Override
    protected void onButtonDownloadClick() {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "search_page_operation_download");
        super.onButtonDownloadClick();
    }
    
    @Override
    protected void onButtonShareClick(int sourceType) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "search_page_operation_share");
        super.onButtonShareClick(ShareHelper.ShareSourceType.getSourceType(2, 8));
    }

    @Override
    protected void onButtonDeleteClick() {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent(
                "search_page_operation_delete");
        super.onButtonDeleteClick();
    }
    
    @Override
    protected void updateEditView() {
        super.updateEditView();
    }
    
    @Override
    protected void setEditButtonsEnable(boolean isEnabled) {
        super.setEditButtonsEnable(isEnabled);
    }
    
    @Override
    protected String currentPage() {
        return "search_result";
    }
}
