/*
 * Shows cloud file search results in a list for SearchActivity. Results come either from a local
 * database search run on a background task or from a network search started through
 * CloudFileTaskLauncher, whose outcome returns through a result receiver. requestLocalSearchResult
 * and requestSearchResult both store the word with setQueryWord, so the adapter and media playback
 * can filter by it. LocalSearchTask shows its cursor only if the listener's current query still
 * equals its keyword, so late results for older words are dropped. Delete, move and rename with
 * task id 1 make the activity rerun its query, and the stored search cache is cleared when the
 * loader resets or the network search fails.
 */
package com.cyviren.compass.files.ui.cloudfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.CursorWrapper;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.BaseShellApplication;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.architecture.db.cursor.ModelCursor;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.widget.common.text.HtmlTagHandler;
import com.cyviren.compass.files.ui.cloudfile.adapter.SearchFileAdapter;
import com.cyviren.compass.files.ui.cloudfile.presenter.CloudFileOpener;
import com.cyviren.compass.sns.utils.SafeHandler;
import com.cyviren.compass.statistics.StatisticsLog;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;
import com.cyviren.compass.ui.share.bitpack.IntPacker;
import com.cyviren.compass.ui.widget.dialog.MoreActionDialogBuilder;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.util.DeviceUtil;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;
import com.torsavio.united.core.util.mainthread.MainThreadHelper;

import java.lang.ref.WeakReference;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext;

/**
 * 搜索结果页面
 */
public class SearchFragment extends AbstractFileFragment implements SafeHandler.IHandlerHost {

    /**
     * Request code passed to openDirectory; when that screen returns, onActivityResult reruns the
     * search whatever the result code is.
     */
    public static final int SEARCH_OPEN_DIR = 10081;
    private static final String TAG = "SearchFragment";
    /**
     * Wait in milliseconds before the single second attempt to open resource search, used when the
     * first routing call throws.
     */
    public static final Long SHARE_RESOURCE_RETRY_DELAY_TIME = 2000L;
    /**
     * Inflated in initView and added below the results; holds the net search layout and, in dark
     * mode, the resource search entry.
     */
    private View footerView;
    /**
     * Disabled while the list is in edit mode and enabled again when edit mode is cancelled.
     */
    private View netSearchLayout;

    /**
     * Last word given to setQueryWord; media playback filters file names by it, and the resource
     * search entry sends it as its search text.
     */
    private String mQueryWord;

    /**
     * Created on the first network search together with mSearchResultView, then reused for every
     * later search.
     */
    private SearchResultReceiver mSearchResultReceiver;
    private ActivityResultReceiver mSearchResultView;

    /**
     * Built in initView with the account secret key; ClearSearchCacheTask uses it to drop stored
     * search results.
     */
    private CloudFileDao mCloudFileProviderHelper;

    /**
     * Gives the query currently entered; while null, queryString returns null and LocalSearchTask
     * closes every cursor it gets.
     */
    private ISearchQuery mSearchQueryListener;
    //记录数据是否是按键搜索获得
    private boolean dataIsFromSearchClick = false;

    /**
     * Read once in initView and initListAdapter, so setDarkMode must run before the view is
     * created to have any effect.
     */
    private boolean isDarkMode = false;
    private ConstraintLayout llShareResourceVideoSearch;
    private TextView shareResourceSearchWord;
    /**
     * Filled from the param_jump_from argument in onCreate; the value extra_from_video_service
     * hides the edit container.
     */
    private String mExtraFrom = "";

    /**
     * Created in initView; its delayed message 70001 turns fast scroll off again after scrolling
     * stops.
     */
    private SafeHandler mSafeHandler;

    /**
     * Called from initView only in dark mode, after footerView is inflated, because every view
     * lookup here except the root goes through the footer. It also keeps shareResourceSearchWord,
     * which setQueryWord writes to in dark mode.
     */
    private void initDarkModeView() {
        shareResourceSearchWord = footerView.findViewById(R.id.tv_search_word);

        View searchRootView = findViewById(R.id.root);
        searchRootView.setBackgroundColor(Color.TRANSPARENT);

        TextView title = footerView.findViewById(androidx.media.R.id.title);
        title.setTextColor(Color.WHITE);

        llShareResourceVideoSearch = footerView.findViewById(R.id.ll_share_resource_video_search);
        // The resource search entry shows only when DeviceUtil allows share resource search.
        llShareResourceVideoSearch.setVisibility(DeviceUtil.isShareResourceSearchEnabled() ? View.VISIBLE : View.GONE);
        llShareResourceVideoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("extra_share_resource_search_text", mQueryWord);
                intent.putExtras(bundle);

                StatisticsReporter.reportEvent("video_tab_search_video_view_content_square_click");

                // Routing throws when the target context isn't loaded yet; the same intent is then
                // retried once on the main handler after the retry delay, and a second failure is
                // only reported.
                try {
                    LibBusinessShareResourceContext.openResourceSearchWithIntent(getActivity(), intent);
                } catch (Exception e) {
                    // 路由时，出现Context未加载的情况
                    StatisticsReporter.reportEvent("share_resource_context_before_loaded_invoke_error");
                    // Context加载完成前，点击入口，延迟再次调用路由，拉起对应页面
                    MainThreadHelper.getMainHandler().postDelayed(() -> {
                        try {
                            LibBusinessShareResourceContext.openResourceSearchWithIntent(getActivity(), intent);
                        } catch (Exception ex) {
                            StatisticsReporter.reportEvent("share_resource_context_before_loaded_invoke_second_error");
                        }
                    }, SHARE_RESOURCE_RETRY_DELAY_TIME);
                }
            }
        });

        mListView.setDivider(null);
    }

    private boolean isFromVideo() {
        return "extra_from_video_service".equals(mExtraFrom);
    }

    /**
     * Uses the list's window token; getActivity is dereferenced directly, so this needs an
     * attached fragment.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }

    @Override
    protected String currentPage() {
        return "search_result";
    }

    @Override
    protected boolean needShowLoading() {
        return false;
    }

    public interface ISearchQuery {
        String getCurrentSearchQuery();
    }

    /**
     * Builds the list the player steps through: the stored load query narrowed to files of the
     * same media kind whose names contain the query word. The uri, projection, selection and args
     * come from mLoadBundle, and a missing projection falls back to the contract's. Example: media
     * type 1 with stored selection S gives ((S) AND (music suffix selection)) AND (file_name like
     * '%word%').
     */
    @Override
    protected void playMediaFile(int media_type, CloudFile cursor, String fileName, String localPath) {
        Uri uri = mLoadBundle.getParcelable("com.jaldevel.EXTRA_URI");
        String[] projection = mLoadBundle.getStringArray("com.jaldevel.EXTRA_PROJECTION");
        String selection = mLoadBundle.getString("com.jaldevel.EXTRA_SELECTION");
        String[] selectionArgs = mLoadBundle.getStringArray("com.jaldevel.EXTRA_SELECTION_ARGS");
        if (projection == null) {
            projection = CloudFileContract.Query.PROJECTION;
        }

        // Media type 1 picks the music suffixes; any other value picks the video suffixes.
        final String[] suffix = media_type == 1 ? FileType.MUSIC_SUFFIX
                : FileType.VIDEO_SUFFIX;
        StringBuilder sb = new StringBuilder();
        sb.append(FileType.getFileSelection("server_path", suffix));

        String tmpSelection = TextUtils.isEmpty(selection) ? sb.toString()
                : ("(" + selection + ") AND (" + sb.toString() + ")");
        // 转义单引号，避免关键字破坏SQL语句
        selection = "(" + tmpSelection + ") AND (file_name like '%"
                + String.valueOf(mQueryWord).replace("'", "''") + "%')";

        // Visits are counted per source: category 2 for audio and category 1 for video count as
        // category lists, any other category as the common list.
        if (media_type == 1) {
            if (getCurrentCategory() == 2) {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_audio_from_category_list_count");
                if (isFromAudioPlayList) {
                    StatisticsLogForMutilFields.getInstance().updateCount("audio_source_from_all_audios");
                }
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_audio_from_common_cloudfile_list_count");
            }
            DriveContext.playMediaFile(1, uri,
                    projection,
                    selection, selectionArgs, mSort, cursor, fileName);
        } else {
            StatisticsLog.recordVideoPlay(localPath);

            String rfDebugInfo = "video RF_DBG 01 start Activity :"
                    + cursor.getFilePath();
            if (getCurrentCategory() == 1) {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_video_from_category_list_count");
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("visit_video_from_common_cloudfile_list_count");
            }

            DriveContext.playMediaFile(0, uri,
                    projection,
                    selection, selectionArgs, mSort, cursor, fileName);
        }
    }

    public void setSearchHistoryListener(ISearchQuery searchListener) {
        mSearchQueryListener = searchListener;
    }

    /**
     * Turns the listener's current query into a LIKE clause, or returns null when there is no
     * listener or the query is empty. Example: ab'c gives file_name like '%ab''c%'.
     */
    @Override
    protected String queryString() {
        String query = "";
        if (mSearchQueryListener != null) {
            query = mSearchQueryListener.getCurrentSearchQuery();
        }
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // 转义单引号，避免关键字破坏SQL语句
        return "file_name like '%" + query.replace("'", "''") + "%'";
    }

    @Override
    protected void enterDirectory(CloudFile cursor) {
        // The opened directory returns under SEARCH_OPEN_DIR, handled in onActivityResult.
        new CloudFileOpener().openDirectory(getActivity(), cursor, SEARCH_OPEN_DIR);
    }

    @Override
    protected void initListAdapter() {
        mCursorAdapter = new SearchFileAdapter(this, mListView, isDarkMode);
    }

    /**
     * Left empty so the search list gets no header view.
     */
    @Override
    protected void initListHeaderView() {

    }

    /**
     * After the base setup, hides both empty views, turns off pull refresh and builds the DAO. The
     * footer must be inflated before initDarkModeView runs, since that method reads the footer's
     * children.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        mEmptyView.setVisibility(View.GONE);

        mBottomEmptyView.setVisibility(View.GONE);
        mListView.setIsRefreshable(false);
        mCloudFileProviderHelper = new CloudFileDao(Account.INSTANCE.getSecretKey());

        footerView = View.inflate(getContext(), R.layout.item_search_footer, null);

        if (isDarkMode) {
            initDarkModeView();
        }

        netSearchLayout = footerView.findViewById(R.id.netSearchLayout);
        mListView.addFooterView(footerView);
        mSafeHandler = new SafeHandler(this);
        // The edit container is hidden when the page was opened from the video service.
        clEditContainer.setVisibility(isFromVideo() ? View.GONE : View.VISIBLE);
    }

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

    /**
     * Request 101 returns the directory chosen as a share target and returns early on cancel;
     * SEARCH_OPEN_DIR reruns the query; other codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                CloudFile path = data
                        .<CloudFile>getParcelableExtra("SELECT_PATH");
                mShareDirectoryPresenter.onTargetDirectorySelected(path.getFilePath());
                break;

            case SEARCH_OPEN_DIR:
                ((SearchActivity) getActivity()).startQuery(true);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onButtonDeleteClick() {
        StatisticsLogForMutilFields.getInstance().updateCount("search_page_operation_delete");
        super.onButtonDeleteClick();
    }

    @Override
    protected void onButtonDownloadClick() {
        StatisticsLogForMutilFields.getInstance().updateCount("search_page_operation_download");
        super.onButtonDownloadClick();
    }

    @Override
    protected void onButtonShareClick(int from) {
        StatisticsLogForMutilFields.getInstance().updateCount("search_page_operation_share");
        // The incoming from value is replaced by the fixed pair (2, 8) packed with IntPacker.
        super.onButtonShareClick(IntPacker.packTwo(2, 8));
    }

    /**
     * Like the success, move and rename callbacks below, reruns the search only for task id 1 and
     * only while the activity is alive and not finishing.
     */
    @Override
    public void onDeleteFailed(int taskId) {
        super.onDeleteFailed(taskId);
        Activity act = getActivity();
        if (taskId == 1 && act != null && !act.isFinishing()) {
            ((SearchActivity) act).startQuery(true);
        }
    }

    @Override
    public void onDeleteSuccess(int taskId) {
        super.onDeleteSuccess(taskId);
        Activity act = getActivity();
        if (taskId == 1 && act != null && !act.isFinishing()) {
            ((SearchActivity) act).startQuery(true);
        }
    }

    /**
     * Positions at or past the adapter count plus headers belong to the footer and are ignored.
     * Example: with 5 results and no header, position 5 is the footer.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCursorAdapter.getCount() + mListView.getHeaderViewsCount() > position) {
            super.onItemClick(parent, view, position, id);
            hideSoftKeyboard();
            // Results from a search button press report one event; otherwise, only in dark mode, a
            // video tab event is reported.
            if (dataIsFromSearchClick) {
                StatisticsReporter.reportEvent("search_button_action_file_click");
            } else if (isDarkMode) {
                StatisticsReporter.reportEvent("video_tab_search_video_view_item_click");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click on the footer returns true, consuming the event without any action.
        if (mCursorAdapter.getCount() + mListView.getHeaderViewsCount() > position) {
            hideSoftKeyboard();
            return super.onItemLongClick(parent, view, position, id);
        }
        return true;
    }

    /**
     * Besides the base reset, clears the stored search results on a background task.
     */
    @Override
    public void onLoaderReset(Loader<ModelCursor<CloudFile>> loader) {
        super.onLoaderReset(loader);
        new ClearSearchCacheTask(mCloudFileProviderHelper).execute();
    }

    @Override
    public void onMoveFinished(int taskId) {
        super.onMoveFinished(taskId);
        Activity act = getActivity();
        if (taskId == 1 && act != null && !act.isFinishing()) {
            ((SearchActivity) act).startQuery(true);
        }
    }

    @Override
    public void onRenameSuccess(int taskId) {
        super.onRenameSuccess(taskId);
        Activity act = getActivity();
        if (taskId == 1 && act != null && !act.isFinishing()) {
            ((SearchActivity) act).startQuery(true);
        }
    }

    /**
     * Acts only inside SearchActivity; asks it to check for a jump url or run the query, then
     * reports the click.
     */
    @Override
    public void onRightButtonClicked(View view) {
        FragmentActivity act = getActivity();
        if (!(act instanceof SearchActivity)) {
            return;
        }
        ((SearchActivity) act).checkJumpUrlOrQuery(true);
        StatisticsReporter.reportEvent("search_button_action_click");
    }

    /**
     * Sorting doesn't apply to search results, so sort changes are ignored.
     */
    @Override
    public void refreshListBySort(int sort) {
        // do nothing
    }

    /**
     * This fragment's own empty view always stays hidden. needRefreash true hides the list and
     * shows the activity's empty state; false shows the list and passes the adapter count to
     * showSearchContent.
     */
    @Override
    protected void refreshAdapterStatus(boolean needRefreash) {
        mEmptyView.setVisibility(View.GONE);
        Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        if (act instanceof SearchActivity) {
            SearchActivity search = (SearchActivity) act;
            if (needRefreash) {
                mListView.setVisibility(View.GONE);
                search.showEmpty(true);
            } else {
                mListView.setVisibility(View.VISIBLE);
                search.showSearchContent(getAdapterCount());
            }
        }
    }

    /**
     * Returns false, so the root list is never shown from cache on this page.
     */
    @Override
    protected boolean showRootListFromCache() {
        return false;
    }

    @Override
    public void showAction(View view) {
        hideSoftKeyboard();
        super.showAction(view);
    }

    @Override
    protected void showDirFile(CloudFile cursor) {
        super.showDirFile(cursor);
    }

    /**
     * Move (command 4) and copy are always offered; encrypt (command 1) appears only once the safe
     * box password flag in ConfigManager3 is true.
     */
    @Override
    protected void showMoreAction(View view) {

        MoreActionDialogBuilder builder = new MoreActionDialogBuilder(getActivity());
        builder.addItem(R.string.double_file_action_move, R.drawable.edit_tools_move_btn,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatisticsLogForMutilFields.getInstance().updateCount("search_page_operation_move");
                        mPresenter.executeCommand(4);
                    }
                });
        builder.addItem(R.string.double_file_action_copy, R.drawable.edit_tools_copy_btn,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShareDirectoryPresenter.startCopy();
                    }
                });

        if (!ConfigManager3.getInstance().getBoolean("key_safe_box_pwd_already_init", false)) {
            // 暂不展示保险箱
        } else {
            builder.addItem(R.string.double_file_action_encrypt, R.drawable.edit_tools_safe_box,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPresenter.executeCommand(1);
                        }
                    });
        }

        mMoreDialog = builder.create();
        mMoreDialog.show();
    }

    /**
     * 请求网络搜索
     *
     * @param text 关键字
     */
    public void requestSearchResult(String text) {
        // The receiver and its error view are built once and reused, so they stay tied to the
        // first activity seen.
        if (mSearchResultReceiver == null) {
            mSearchResultView = new SearchErrorMessageView(getActivity());
            mSearchResultReceiver = new SearchResultReceiver(this, new Handler(),
                    mSearchResultView);
        }
        CloudFileTaskLauncher.startSearch(BaseApplication.getInstance(),
                mSearchResultReceiver, text, mSearchType);
        // The word is stored after the search starts; mSearchType comes from the base class.
        setQueryWord(text);
    }

    /**
     * The adapter cast needs initListAdapter to have run. In dark mode the footer text is rebuilt
     * from an HTML string resource with the word filled in, parsed with HtmlTagHandler.
     */
    public void setQueryWord(String text) {
        ((SearchFileAdapter) mCursorAdapter).setSearchText(text);
        if (isDarkMode) {
            String query = getString(R.string.jaldevel_get_more_resources, text);

            shareResourceSearchWord.setText(
                    Html.fromHtml(
                            query, null, new HtmlTagHandler(BaseShellApplication.getInstance())
                    )
            );
        }
        mQueryWord = text;
    }

    /**
     * 请求本地搜索
     *
     * @param query 关键字
     */
    public void requestLocalSearchResult(String query, boolean needSameCaseSearch, int searchType) {
        // The word is set before the task starts, so the adapter already has it when results
        // arrive.
        setQueryWord(query);
        new LocalSearchTask(this, query, needSameCaseSearch, searchType).execute();
    }

    /** Shows these search results in the list; null clears them. */
    public void swapAdapter(Cursor cursor) {
        mCursorAdapter.swapCursor(cursor);
    }

    public void setDataIsSearchClick(boolean dataIsSearchClick) {
        this.dataIsFromSearchClick = dataIsSearchClick;
    }

    @Override
    protected void setEditButtonsEnable(boolean enable) {
        super.setEditButtonsEnable(enable);
    }

    @Override
    protected void updateEditView() {
        super.updateEditView();
    }

    /**
     * The net search layout can't be used while items are being selected.
     */
    @Override
    protected void changeListToEditMode() {
        super.changeListToEditMode();
        netSearchLayout.setEnabled(false);
    }

    @Override
    public void cancelEditMode() {
        super.cancelEditMode();
        mBottomEmptyView.setVisibility(View.GONE);
        mListView.setIsRefreshable(false);
        netSearchLayout.setEnabled(true);
    }

    /**
     * Any message turns fast scroll off; the only message sent here is 70001 from the scroll
     * listener.
     */
    @Override
    public void handleMessage(Message msg) {
        setFastScrollEnabled(false);
    }

    @Override
    public void initListener() {
        super.initListener();
        // A touch scroll cancels the pending message and turns fast scroll on; idle posts message
        // 70001 after 900 ms. So the fast scroll bar goes away 0.9 s after scrolling stops, unless
        // a new touch scroll cancels it. The fling state is ignored.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView p1, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (mSafeHandler != null) {
                            mSafeHandler.removeMessages(70001);
                        }
                        setFastScrollEnabled(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mSafeHandler != null) {
                            mSafeHandler.sendEmptyMessageDelayed(70001, 900L);
                        }
                }
            }

            @Override
            public void onScroll(AbsListView p1, int p2, int p3, int p4) {
            }
        });
    }

    /**
     * Holds the fragment weakly so a slow query doesn't keep a closed fragment alive; results are
     * dropped if it is gone.
     */
    private static class LocalSearchTask extends BaseAsyncTask<Void, Void, Cursor> {

        private WeakReference<SearchFragment> fragmentRef;
        private String keyword;
        private boolean needSameCaseSearch;
        private int searchType;
        private long startTime = 0L;

        public LocalSearchTask(SearchFragment fragment, String keyword,
                               boolean needSameCaseSearch, int searchType) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.keyword = keyword;
            this.needSameCaseSearch = needSameCaseSearch;
            this.searchType = searchType;
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // The start is taken on the worker thread, so the duration logged later also includes
            // the wait before onPostExecute runs.
            startTime = SystemClock.elapsedRealtime();
            CloudFileDao helper = new CloudFileDao(
                    Account.INSTANCE.getSecretKey());
            // A fresh DAO is built here instead of using the fragment's, so the task needs no
            // field from the fragment while it runs.
            return helper.searchFiles(keyword, needSameCaseSearch, searchType);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // Every path that doesn't hand the cursor to the adapter closes it. Results are
            // dropped when the fragment is gone or the query has changed.
            SearchFragment fragment =
                    fragmentRef.get();
            if (cursor == null || fragment == null) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            ISearchQuery listener = fragment.mSearchQueryListener;
            // Example: typing ab and then abc starts two tasks; if the ab task finishes after the
            // listener reports abc, its cursor is closed unused.
            if (listener == null || !TextUtils.equals(listener.getCurrentSearchQuery(), keyword)) {
                cursor.close();
                return;
            }
            // The raw cursor is wrapped so rows map to CloudFile models through CloudFile.FACTORY
            // before the adapter sees them.
            CursorWrapper group =
                    new ModelCursor<>(cursor, CloudFile.FACTORY);
            fragment.refreshAdapter(group);
            fragment.updateSelectModeOnDataChange(group.getCount());
            // Counts empty and non-empty local searches separately, keyed by the keyword.
            if (group.getCount() == 0) {
                StatisticsLogForMutilFields.getInstance().updateCount("local_search_no_result", keyword);
            } else {
                StatisticsLogForMutilFields.getInstance().updateCount("local_search_has_result", keyword);
            }

            long duration = SystemClock.elapsedRealtime() - startTime;
            StatsManager.getInstance()
                .getStats(StatisticsType.JSON)
                .updateValue("local_search_time", String.valueOf(duration));
        }
    }

    /**
     * Delivers network search results on the handler given at creation, and shows failures through
     * the error message view.
     */
    private static class SearchResultReceiver extends BaseResultReceiver<SearchFragment> {

        SearchResultReceiver(SearchFragment host, Handler handler,
                             ActivityResultReceiver errorMessageView) {
            super(host, handler, errorMessageView);
        }

        @Override
        protected boolean onFailed(@NonNull SearchFragment host, @NonNull ErrorType errorType,
                                   int resultCode, @NonNull Bundle resultData) {
            // Stored search results are cleared before the base class handles the failure.
            new ClearSearchCacheTask(host.mCloudFileProviderHelper).execute();
            return super.onFailed(host, errorType, resultCode, resultData);
        }

        @Override
        protected boolean onInterceptResult(@NonNull SearchFragment host, int resultCode,
                                            @Nullable Bundle resultData) {
            // Returns the base answer while the activity is alive and not finishing, and its
            // inverse otherwise.
            if (host.getActivity() != null && !host.getActivity().isFinishing()) {
                return super.onInterceptResult(host, resultCode, resultData);
            }
            return !super.onInterceptResult(host, resultCode, resultData);
        }

        @Override
        protected void onSuccess(@NonNull SearchFragment host, @Nullable Bundle resultData) {
            resultData.getInt("com.jaldevel.drive.RESULT");
        }
    }

    /**
     * Picks the failure message: a network error type wins first, then error code 2, then 31034,
     * and anything else gets the generic load failure text.
     */
    public static class SearchErrorMessageView extends ActivityResultReceiver {
        public SearchErrorMessageView(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                                         @NonNull Bundle resultData, @NonNull Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.network_error_hint);
            }

            if (errorCode == 2) {
                return activity.getString(R.string.no_network_connection_text);
            }

            if (31034 == errorCode) {
                return activity.getString(R.string.only_search_vip_file);
            }

            return activity.getString(R.string.load_network_list_failed);
        }

        /**
         * Left empty, so showing the message triggers no extra action here.
         */
        @Override
        protected void onShow() {

        }
    }

    /**
     * Must be called before the view is created; see isDarkMode.
     */
    public void setDarkMode(boolean darkMode) {
        this.isDarkMode = darkMode;
    }

    /**
     * Reads columns 3, 10, 9 and 14 by index, so it depends on the projection's column order.
     * Directories open through enterDirectory. Media type 1 or video file names go to
     * playMediaFile with type 0, which takes its video path. Other files go to the base viewer,
     * and the preview count is updated for every item.
     */
    @Override
    protected void viewItem(ModelCursor<CloudFile> cursor,
                            int position) {
        final boolean isDirectory = CloudFileContract.isDirectoryType(cursor.getInt(3));
        final String filename = cursor.getString(10);
        final String name = cursor.getString(9);
        // The local path is built from columns 9 and 10.
        String localPath = PathUtils.buildLocalPath(name, filename);

        final int media_type = cursor.getInt(14);
        if (isDirectory) {
            enterDirectory(cursor.getModel());
        } else if (media_type == 1 || FileType.isVideo(filename)) {
            playMediaFile(0, cursor.getModel(), name, localPath);
        } else {
            super.viewItem(cursor, position);
        }
        StatisticsLogForMutilFields.getInstance().updateCount("preview_file_form_search_result");
    }


    /**
     * Clears stored search results off the main thread. RemoteException and
     * OperationApplicationException are dropped, and the result is always null.
     */
    public static class ClearSearchCacheTask extends BaseAsyncTask<Object, Void, Cursor> {

        private CloudFileDao providerHelper;

        public ClearSearchCacheTask(CloudFileDao providerHelper) {
            this.providerHelper = providerHelper;
        }

        @Override
        protected Cursor doInBackground(Object[] params) {
            try {
                providerHelper.clearSearchResult(BaseApplication.getInstance());
            } catch (RemoteException | OperationApplicationException e) {
                // ignore
            }
            return null;
        }
    }

}
