/*
 * Shows a checkable list of cloud files for picking items to share, and keeps the picks in a
 * position-to-checked map plus three parallel collections: full paths, ids as strings and the
 * CloudFile objects themselves. newInstance packs a title, a file list and Options into the
 * arguments; onCreateView reads them, then initView builds the adapter, may fetch the storage
 * quota, and runs reset to seed the selection from the Options flags. Callers swap in a new list
 * with changeData. Taps on rows, row checkboxes and the select-all box update the map and the
 * collections together, then report the count through OnArticleSelectedListener. Directory taps go
 * to ListItemClickListener and may open a loading dialog that stays up until cancelLoading.
 */
package com.jaldevel.drive.offlinedownload.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountManager;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileService;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.AppConfig;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.ui.widget.BaseFragment;
import com.jaldevel.drive.ui.widget.EmptyView;
import com.jaldevel.drive.ui.widget.LoadingDialog;
import com.jaldevel.drive.util.FileNameUtils;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.jaldevel.drive.util.receiver.ActivityResultReceiver;
import com.jaldevel.drive.util.receiver.BaseResultReceiver;
import com.jaldevel.drive.util.receiver.ErrorType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Stack;

public class MutilShareFileFragment extends BaseFragment implements Handler.Callback, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "MutilShareFileFragment";

    private static final String ARG_KEY_LEFT_TITLE = "ARG_KEY_LEFT_TITLE";
    private static final String ARG_KEY_OPTIONS = "arg_key_options";
    private static final String ARG_KEY_FILELIST = "arg_key_filelist";
    /**
     * Delay in milliseconds between the list going idle and fast scroll being switched off again
     * by handleMessage.
     */
    private static final long FADE_TIMEOUT = 400;
    private static final int MSG_UPDATE_FASTSCROLL_ENABLE_STATUS = 70001;
    /**
     * Applied to serverMTime after it is converted from seconds to milliseconds in getView.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    private OnArticleSelectedListener mSelectedListener;
    private EmptyView mEmptyView;
    private ListView mFileList;
    private ShareFileListAdapter mFileListAdapter;

    private Options options;

    private CheckBox mSelectAll;

    private ListItemClickListener mClickListener;
    private Dialog mLoadingDialog;
    /**
     * Current directory; pushHistoryDir moves it onto mHistoryDir before replacing it.
     */
    private CloudFile mNowCloudFile = new CloudFile();

    private Stack<CloudFile> mHistoryDir = new Stack<>();

    private ArrayList<CloudFile> mFiles;

    private TextView mLeftTitle;
    private TextView mRightTitle;

    /**
     * Keyed by list position, not by file, so it is rebuilt by reset whenever the list changes.
     */
    private SparseBooleanArray mCheckSelectedMap;
    /**
     * Full paths of the selected files, from FileNameUtils.getFullPath; its size is the count
     * reported to the selection listener.
     */
    private HashSet<String> mChooseItemFileset;
    /**
     * Selected file ids stored as strings, kept in step with mChooseItemFileset and mFilesResult.
     */
    private HashSet<String> mChooseItemFileFsidset;
    private GetQuotaResultReceiver mGetQuotaResultReceiver;
    private ActivityResultReceiver mGetQuotaResultView;
    /**
     * Stays null until the quota request succeeds, and updateRemainSpace does nothing until then.
     */
    private Quota mQuota;
    private TextView spaceTv;
    /**
     * Drives only the fast-scroll timeout; it is created in onViewCreated and dropped in
     * onDestroyView, so the null checks in the scroll callbacks skip the timing outside that
     * window.
     */
    private Handler mDatabaseUpgradeHintHandler;
    private ArrayList<CloudFile> mFilesResult = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViewById below searches mLayoutView, so this view must be inflated before any of the
        // lookups.
        mLayoutView = inflater.inflate(R.layout.mutil_share_file_fragment, null, false);
        mLeftTitle = (TextView) findViewById(R.id.topText);
        mRightTitle = (TextView) findViewById(R.id.topTextRight);
        spaceTv = (TextView) findViewById(R.id.bottomText);
        mEmptyView = (EmptyView) findViewById(R.id.empty_layout);
        mFileList = (ListView) findViewById(R.id.listview);
        mFileList.setEmptyView(mEmptyView);
        mFileList.setOnScrollListener(this);
        mSelectAll = (CheckBox) findViewById(R.id.checkbox);
        mSelectAll.setOnClickListener(this);
        // Must run before initView, which reads the options and file list that setArgsOfView loads
        // from the arguments.
        setArgsOfView();
        initView();
        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment itself handles the messages through handleMessage, on the thread that calls
        // onViewCreated.
        mDatabaseUpgradeHintHandler = new Handler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDatabaseUpgradeHintHandler != null) {
            // Drops a pending fast-scroll message so it cannot reach mFileList after the view is
            // gone.
            mDatabaseUpgradeHintHandler.removeCallbacksAndMessages(null);
            mDatabaseUpgradeHintHandler = null;
        }
    }

    private void initView() {
        // The quota is requested only when the option is on, a user is logged in and folders are
        // not choosable; otherwise the space text is hidden.
        if (options.isShowUserQuta()) {
            if (AccountManager.AccountSession.isLogin() && !options.isFolderChooseAble()) {
                // The receiver pair is built once and reused on later calls; the new Handler makes
                // results arrive on the calling thread.
                if (mGetQuotaResultReceiver == null) {
                    mGetQuotaResultView = new QuotaReceiver(getActivity());
                    mGetQuotaResultReceiver = new GetQuotaResultReceiver(this, new Handler(), mGetQuotaResultView);
                }
                CloudFileService.fetchQuota(getContext(), mGetQuotaResultReceiver);
            } else {
                spaceTv.setVisibility(View.GONE);
            }
        }

        mFileListAdapter = new ShareFileListAdapter(getContext());
        mFileList.setAdapter(mFileListAdapter);
        // Set before the checked-change listener is attached, so this first state change does not
        // run onCheckedChanged.
        mSelectAll.setChecked(options.isDefaultSelectAll());
        mSelectAll.setOnCheckedChangeListener(this);

        // Runs after the listener is attached, so if reset changes the select-all state,
        // onCheckedChanged runs as well.
        reset();

        // Reports the starting count; with a null set, for example before any reset has filled it,
        // zero is reported.
        if (mSelectedListener != null) {
            if (mChooseItemFileset == null) {
                mSelectedListener.onSelectedChange(0);
            } else {
                mSelectedListener.onSelectedChange(mChooseItemFileset.size());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setListItemClickListener(ListItemClickListener listener) {
        mClickListener = listener;
    }

    public void setSelectedListener(OnArticleSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setNowCloudFile(CloudFile file) {
        mNowCloudFile = file;
    }

    public void setDataLoader(DataLoadAble dataLoadAble) {
    }

    private void setArgsOfView() {
        // A missing list becomes an empty one, so the adapter and reset can iterate without null
        // checks.
        mFiles = getArguments().getParcelableArrayList(ARG_KEY_FILELIST);
        if (mFiles == null) {
            mFiles = new ArrayList<>();
        }

        options = getArguments().getParcelable(ARG_KEY_OPTIONS);

        showLeftTitle();
        mFileList.setOnItemClickListener(this);
        if (options.isFolderChooseAble()) {
            spaceTv.setVisibility(View.GONE);
        } else {
            spaceTv.setVisibility(View.VISIBLE);
        }
        // This check runs after the folder one, so the quota flag sets the final visibility here;
        // initView may still hide the view later.
        if (!options.isShowUserQuta()) {
            spaceTv.setVisibility(View.GONE);
        } else {
            spaceTv.setVisibility(View.VISIBLE);
        }
    }

    private void showLeftTitle() {
        // The title shows only if one of the two flags is on and the argument is non-empty; the
        // custom flag shows the raw text, otherwise it is put into the current_user string.
        if (!options.isShowUserName() && !options.isCustomLeftTitle()) {
            mLeftTitle.setVisibility(View.GONE);
        } else {
            String title = getArguments().getString(ARG_KEY_LEFT_TITLE);
            if (TextUtils.isEmpty(title)) {
                mLeftTitle.setVisibility(View.GONE);
            } else {
                mLeftTitle.setVisibility(View.VISIBLE);
                if (options.isCustomLeftTitle()) {
                    mLeftTitle.setText(title);
                } else {
                    mLeftTitle.setText(getResources().getString(R.string.current_user, title));
                }
            }
        }
    }

    /**
     * Does nothing unless the custom right title option is on and the text is non-empty; it also
     * reveals the left title view.
     */
    public void setRightTitle(String titleStr) {
        if (!options.isCustomRightTitle()) {
            return;
        }

        if (TextUtils.isEmpty(titleStr)) {
            return;
        }

        mRightTitle.setText(titleStr);
        mRightTitle.setVisibility(View.VISIBLE);
        mLeftTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early when options is unset, because reset and the select-all default both read it.
     */
    public void resetItemStatus() {
        if (options == null) {
            return;
        }

        if (mFiles != null) {
            reset();
        }

        // Sets the select-all box to the default-select-all flag, replacing the value reset gave
        // it; a change here runs onCheckedChanged.
        mSelectAll.setChecked(options.isDefaultSelectAll());
    }

    /**
     * Rebuilds the checked map for the current list and, unless cross-page, starts with empty
     * selection collections, so in cross-page mode earlier picks carry over into the new list.
     */
    public void reset() {
        mCheckSelectedMap = new SparseBooleanArray();
        if (!options.isCrossPage()) {
            mChooseItemFileset = new HashSet<>();
            mChooseItemFileFsidset = new HashSet<>();
            mFilesResult = new ArrayList<>();
        }

        // Stays true unless some file reaches the last branch while default-select-all is off; for
        // example, one plain file with the flag off gives false, so the select-all box is
        // unchecked.
        boolean temp = true;
        for (int i = 0; i < mFiles.size(); i++) {
            CloudFile cfile = mFiles.get(i);
            // Choosable directories are marked checked in the map but are not added to the
            // collections here; getView adds them when their rows are drawn with checkboxes shown.
            if (options.isFolderChooseAble() && CloudFileContract.isDirectory(cfile.isDir)) {
                mCheckSelectedMap.put(i, true);
            } else if (options.isVideoSelectDefault() && FileType.isVideo(cfile.path)) {
                mCheckSelectedMap.put(i, true);
                addSelectFile(cfile);
            } else if (options.isAudioSelectDefault() && FileType.isMusic(cfile.path)) {
                mCheckSelectedMap.put(i, true);
                addSelectFile(cfile);
            } else {
                temp = true & options.isDefaultSelectAll();
                mCheckSelectedMap.put(i, options.isDefaultSelectAll());
            }

            // Adds every file when default-select-all is on, including directories and the video
            // or audio files already added above; the sets and the contains check keep out
            // duplicates.
            if (options.isDefaultSelectAll()) {
                addSelectFile(cfile);
            }
        }

        mSelectAll.setChecked(temp);
        // The remaining space and the count are refreshed only when a selection listener is set.
        if (mSelectedListener != null) {
            updateRemainSpace();
            mSelectedListener.onSelectedChange(mChooseItemFileset.size());
        }
    }

    /**
     * Shows the used amount and the free amount, worked out as total minus used; for example,
     * total 100 and used 30 show 30 and 70, each formatted by FileSizeFormatter.
     */
    private void updateRemainSpace() {
        if (mQuota != null) {
            spaceTv.setText(getString(R.string.file_space_filter,
                    FileSizeFormatter.formatSize(mQuota.used), FileSizeFormatter.formatSize(mQuota.total-mQuota.used)));
        }
    }

    /**
     * Adds one file to all three selection collections; the path and id sets drop duplicates, and
     * the list relies on the contains check.
     */
    private void addSelectFile(CloudFile cFile) {
        String fullPath = FileNameUtils.getFullPath(cFile.path, cFile.filename);
        mChooseItemFileset.add(fullPath);
        mChooseItemFileFsidset.add("" + cFile.id);
        if (!mFilesResult.contains(cFile)) {
            mFilesResult.add(cFile);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row clicks do nothing without a click listener; a null entry in the list is ignored.
        if (mClickListener != null) {
            CloudFile cfile = mFiles.get(position);

            if (cfile == null) {
                return;
            }

            if (CloudFileContract.isDirectory(cfile.isDir)) {
                mClickListener.onDirItemClick(cfile);
                // In zip mode no loading dialog is shown for a directory tap.
                if (!options.isZip()) {
                    showLoading();
                }
            } else {
                mClickListener.onListItemClick(cfile, position, view);
            }
        }
    }

    public void showLoading() {
        // Each call replaces the stored dialog, and cancelLoading only closes the most recent one.
        mLoadingDialog = LoadingDialog.show(getActivity());
    }

    public void cancelLoading() {
        // Skips the cancel once the activity is gone, finishing or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    public void changeData(ArrayList<CloudFile> cloudFileFiles) {
        // The old list is cleared only when it is a different object; clearing the same object
        // would empty the new data before it is shown.
        if (mFiles != null && mFiles != cloudFileFiles) {
            mFiles.clear();
        }

        mFiles = cloudFileFiles == null ? new ArrayList<CloudFile>() : cloudFileFiles;
        // Rebuilds the checked map for the new list before the adapter redraws, because the map is
        // keyed by position.
        resetItemStatus();

        if (mFileList != null && mFileList.getAdapter() != null) {
            ShareFileListAdapter filelistadapter = (ShareFileListAdapter) mFileList.getAdapter();
            filelistadapter.notifyDataSetChanged();
        }
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public void pushHistoryDir(CloudFile file) {
        mHistoryDir.push(mNowCloudFile);
        mNowCloudFile = file;
    }


    @Override
    public void onClick(View view) {
        // Only unchecking is handled here; a CompoundButton toggles itself before its click
        // listener runs, so onCheckedChanged has already seen the new state and done the checking
        // work.
        CheckBox allBox = (CheckBox) view;
        if (!allBox.isChecked()) {
            // Clears every position, then empties all three collections so they stay in step with
            // the map.
            for (int i = 0; i < mFileListAdapter.getCount(); i++) {
                mCheckSelectedMap.put(i, false);
            }

            mChooseItemFileset.clear();
            mChooseItemFileFsidset.clear();
            mFilesResult.clear();
            mFileListAdapter.notifyDataSetChanged();

            if (mSelectedListener != null) {
                updateRemainSpace();
                mSelectedListener.onSelectedChange(mChooseItemFileset.size());
                mSelectedListener.onSelectedAllChange(allBox.isChecked());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // When checked, marks every position and adds each file not yet in mFilesResult to all
        // three collections; choosable directories are marked but not added.
        if (isChecked) {
            for (int i = 0; i < mFileListAdapter.getCount(); i++) {
                mCheckSelectedMap.put(i, true);
                CloudFile cFile = mFiles.get(i);
                if (CloudFileContract.isDirectory(cFile.isDir) && options.isFolderChooseAble()) {

                } else {
                    if (!mFilesResult.contains(cFile)) {
                        String fullPath = FileNameUtils.getFullPath(cFile.path, cFile.filename);
                        mFilesResult.add(cFile);
                        mChooseItemFileset.add(fullPath);
                        mChooseItemFileFsidset.add("" + cFile.id);
                    }
                }
            }
        }

        // Runs for both states, so unchecking through setChecked also redraws rows and reports the
        // count and state to the listener.
        mFileListAdapter.notifyDataSetChanged();
        if (mSelectedListener != null) {
            updateRemainSpace();
            mSelectedListener.onSelectedChange(mChooseItemFileset.size());
            mSelectedListener.onSelectedAllChange(isChecked);
        }
    }

    /**
     * 获取列表中选中的项
     */
    public ArrayList<CloudFile> getChooseItem() {
        DebugLog.i(TAG, "choose file is : [" + mFilesResult.size() + "]" + mFilesResult.toString());
        return mFilesResult;
    }

    public ArrayList<String> getChooseItemPath() {
        // Copies the set into a new list, so the order follows HashSet iteration rather than the
        // list order.
        ArrayList<String> result = new ArrayList<>(mChooseItemFileset);
        DebugLog.i(TAG, "choose path is : [" + result.size() + "]" + result.toString());
        return result;
    }

    public ArrayList<String> getChooseItemFsids() {
        ArrayList<String> result = new ArrayList<>(mChooseItemFileFsidset);
        DebugLog.i(TAG, "choose fsid is : [" + result.size() + "]" + result.toString());
        return result;
    }

    public boolean isSelectedAll() {
        return mSelectAll.isChecked();
    }

    /**
     * Flips the select-all box; going to unchecked also calls onClick by hand, because toggle does
     * not run the click listener, while going to checked relies on onCheckedChanged alone.
     */
    public void setSelectedAll() {
        if (mSelectAll.isChecked()) {
            mSelectAll.toggle();
            onClick(mSelectAll);
        } else {
            mSelectAll.toggle();
        }
    }

    /**
     * The three argument keys written here are read back by setArgsOfView and showLeftTitle.
     */
    public static MutilShareFileFragment newInstance(String title, ArrayList<CloudFile> files,
                                                     Options options) {
        MutilShareFileFragment fragment = new MutilShareFileFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_LEFT_TITLE, title);
        bundle.putParcelable(ARG_KEY_OPTIONS, options);
        bundle.putParcelableArrayList(ARG_KEY_FILELIST, files);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Going idle schedules fast scroll to switch off after FADE_TIMEOUT.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                DebugLog.d(TAG, "scroll stop");

                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(MSG_UPDATE_FASTSCROLL_ENABLE_STATUS,
                            FADE_TIMEOUT);
                }
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
                DebugLog.d(TAG, "scroll start");

                // A new touch scroll cancels a pending switch-off, so fast scroll stays on while
                // the user keeps scrolling.
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.removeMessages(MSG_UPDATE_FASTSCROLL_ENABLE_STATUS);
                }
                mFileList.setFastScrollEnabled(true);
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message is reported as handled; only the fast-scroll one has an effect.
        if (msg.what == MSG_UPDATE_FASTSCROLL_ENABLE_STATUS) {
            mFileList.setFastScrollEnabled(false);
        }
        return true;
    }

    public interface ListItemClickListener {
        void onDirItemClick(CloudFile cloudfile);

        void onListItemClick(CloudFile cloudfile, int position, View view);
    }

    public interface OnArticleSelectedListener {
        void onSelectedChange(int nums);

        void onSelectedAllChange(boolean allSelected);
    }

    public interface DataLoadAble {

    }

    class ItemViewHolder {
        TextView titleView;
        TextView dateView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    /**
     * Binds mFiles rows and keeps the selection collections in step with mCheckSelectedMap for
     * each row it draws.
     */
    private class ShareFileListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ShareFileListAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public CloudFile getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder;
            View result = convertView;
            if (convertView == null) {
                // The full-name setting is read only when a new row is inflated; recycled rows
                // keep the layout they were built with.
                boolean isShowFullName = AppConfig.getSettings().getBoolean("setting_full_filename", true);
                if (isShowFullName) {
                    convertView = mInflater.inflate(
                            R.layout.file_list_item_for_share_full_name, parent, false);
                } else {
                    convertView = mInflater.inflate(
                            R.layout.file_list_item_for_share, parent, false);
                }

                itemViewHolder = new ItemViewHolder();
                itemViewHolder.titleView = (TextView) convertView
                        .findViewById(R.id.file_title);
                itemViewHolder.dateView = (TextView) convertView
                        .findViewById(R.id.update_date);
                itemViewHolder.sizeView = (TextView) convertView
                        .findViewById(R.id.file_size);
                itemViewHolder.iconView = (ImageView) convertView
                        .findViewById(R.id.file_icon);
                itemViewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.checker);
                convertView.setTag(itemViewHolder);
                result = convertView;
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            CloudFile cfile = mFiles.get(position);
            boolean isDir = CloudFileContract.isDirectory(cfile.isDir);
            String fullPath = FileNameUtils.getFullPath(cfile.path, cfile.filename);
            CloudFileContract.isDeleted(cfile.property);

            int iconId = FileNameUtils.getFileIconRes(cfile.filename, isDir,
                    fullPath, false);
            itemViewHolder.iconView.setImageResource(iconId);

            if (isDir) {
                itemViewHolder.sizeView.setVisibility(View.GONE);
            } else {
                itemViewHolder.sizeView.setVisibility(View.VISIBLE);
                itemViewHolder.sizeView.setText(FileSizeFormatter.formatFileSize(cfile.size));
            }

            if (cfile.serverMTime > 0) {
                itemViewHolder.dateView.setText(DATE_FORMAT.format(new Date(
                        cfile.serverMTime * 1000)));
            } else {
                itemViewHolder.dateView.setText(null);
            }

            String showName = getName(cfile.path, cfile.filename);
            itemViewHolder.titleView.setText(showName);

            // Server thumbnails come first; a local thumbnail is loaded only for images or videos
            // outside zip mode, and any other row gets its default icon.
            if (cfile.thumbs != null) {
                GlideImageLoader.getInstance().loadUrl(cfile.thumbs.url1, iconId,
                        iconId, iconId, true, itemViewHolder.iconView, null);
            } else if (FileType.isImageOrVideo(cfile.filename) && !options.isZip()) {
                GlideImageLoader.getInstance().loadFileThumbnail(
                        fullPath,
                        iconId,
                        0,
                        0,
                        true,
                        ThumbnailSizeType.THUMBNAIL_SIZE_48,
                        itemViewHolder.iconView,
                        null);
            } else {
                GlideImageLoader.getInstance().loadDefaultIcon(iconId, itemViewHolder.iconView);
            }

            if (options.isShowCheckbox()) {
                // The full path is stored as the tag so that checkItem can read back which path to
                // add or remove.
                itemViewHolder.checkBox.setTag(fullPath);
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                // Drawing a row writes its checked state into the collections, so a position
                // marked in the map becomes selected once it is shown.
                if (mCheckSelectedMap.get(position)) {
                    mChooseItemFileset.add(fullPath);
                    mChooseItemFileFsidset.add("" + cfile.id);
                    if (!mFilesResult.contains(cfile)) {
                        mFilesResult.add(cfile);
                    }
                } else {
                    mFilesResult.remove(cfile);
                    mChooseItemFileset.remove(fullPath);
                    mChooseItemFileFsidset.remove("" + cfile.id);
                }

                itemViewHolder.checkBox.setChecked(mCheckSelectedMap.get(position));
                // A new listener is set on each bind so that a recycled checkbox reports its
                // current position.
                itemViewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(position));
            } else {
                itemViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }

            return result;
        }

        private String getName(String username, String filename) {
            String path = FileNameUtils.getFullPath(username,filename);
            return FileNameUtils.getDisplayName(path, filename);
        }

        class CheckBoxClickListener implements View.OnClickListener {
            int position;

            CheckBoxClickListener(int pos) {
                position = pos;
            }

            @Override
            public void onClick(View v) {
                checkItem(position, v);
            }
        }
    }

    /**
     * The tag holds the full path set in getView, so mChooseItemFileset gets a path even though
     * the local is named fsid.
     */
    public void checkItem(int position, View view) {
        CheckBox checkBox = (CheckBox) view;
        String fsid = (String) checkBox.getTag();
        mCheckSelectedMap.put(position, checkBox.isChecked());
        if (checkBox.isChecked()) {
            mChooseItemFileset.add(fsid);
            mChooseItemFileFsidset.add("" + mFiles.get(position).id);
            if (!mFilesResult.contains(mFiles.get(position))) {
                mFilesResult.add(mFiles.get(position));
            }
        } else {
            mChooseItemFileset.remove(fsid);
            mChooseItemFileFsidset.remove("" + mFiles.get(position).id);
            mFilesResult.remove(mFiles.get(position));
        }

        // Any position still false unchecks the select-all box, and none false checks it; this can
        // run onCheckedChanged and add every file when all rows end up checked.
        int index = mCheckSelectedMap.indexOfValue(false);
        if (index != -1) {
            mSelectAll.setChecked(false);
        } else {
            mSelectAll.setChecked(true);
        }

        if (mSelectedListener != null) {
            updateRemainSpace();
            mSelectedListener.onSelectedChange(mChooseItemFileset.size());
        }
    }


    /**
     * Returns a one-element list holding a divided by total as a float; for example, 25 and 100
     * give 0.25, and a total of 0 gives infinity or NaN under float division.
     */
    private ArrayList<Float> getRemainPercentage(long a, long total) {
        ArrayList<Float> p = new ArrayList<Float>(1);
        p.add((float) a / (float) total);
        return p;
    }

    private class QuotaReceiver extends ActivityResultReceiver {
        QuotaReceiver(Activity activity) {
            super(activity);
        }

        @Override
        protected void onDismiss() {

        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int resultCode,
                                         Bundle resultData, Activity activity) {
            // A network error gets the networkerror string; every other error type gets the
            // parent's message.
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.networkerror);
            }
            return super.getErrorMessage(errorType, resultCode, resultData,
                    activity);
        }
    }

    private static class GetQuotaResultReceiver extends
            BaseResultReceiver<MutilShareFileFragment> {

        GetQuotaResultReceiver(MutilShareFileFragment fileListFragment,
                               Handler handler, ActivityResultReceiver errorHint) {
            super(fileListFragment, handler, errorHint);
        }

        @Override
        protected boolean onInterceptResult(
                MutilShareFileFragment fileListFragment, int resultCode,
                Bundle resultData) {
            // fragment未添加时，取反父类的拦截结果
            if (!fileListFragment.isAdded()) {
                return !super.onInterceptResult(fileListFragment, resultCode,
                        resultData);
            }

            return super.onInterceptResult(fileListFragment, resultCode,
                    resultData);
        }

        @Override
        protected void onSuccess(MutilShareFileFragment fileListFragment,
                                 Bundle resultData) {
            super.onSuccess(fileListFragment, resultData);
            Quota quota = null;
            if (resultData != null) {
                // The class loader must be set before reading the Quota parcelable out of the
                // bundle.
                resultData.setClassLoader(Quota.class.getClassLoader());
                quota = resultData
                        .getParcelable("com.jaldevel.drive.RESULT");
            }
            // The space text is shown even when no quota was read; with a null quota
            // updateRemainSpace leaves the text unchanged.
            fileListFragment.spaceTv.setVisibility(View.VISIBLE);
            fileListFragment.mQuota = quota;
            fileListFragment.updateRemainSpace();
        }

        @Override
        protected boolean onFailed(MutilShareFileFragment fileListFragment,
                                   ErrorType errorType, int resultCode, Bundle resultData) {
            // Shows the unknown-error text in place of the space text, then lets the parent handle
            // the failure.
            fileListFragment.spaceTv.setText(fileListFragment.getText(R.string.unknown_error));
            return super.onFailed(fileListFragment, errorType, resultCode,
                    resultData);
        }
    }

    /**
     * Stores the flags as ints, TRUE for 1 and FALSE for 0, so they can be written to a Parcel and
     * read back in a fixed order.
     */
    public static class Options implements Parcelable {

        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
        private static final int TRUE = 1;
        private static final int FALSE = 0;
        private int mIsCrossPage = FALSE;
        private int mDefaultSelectAll = TRUE;
        private int mIsFolderChooseAble = FALSE;
        private int mIsShowCheckbox = TRUE;
        private int mIsShowUserName = TRUE;
        private int mIsShowUserQuta = TRUE;
        private int mIsCustomLeftTitle = FALSE;
        private int mIsCustomRightTitle = FALSE;

        /**
         * Reads eleven ints in the same order writeToParcel writes them, and any change to one
         * side must be made to the other.
         */
        public Options(Parcel in) {
            mIsZip = TRUE;
            mIsCrossPage = in.readInt();
            mDefaultSelectAll = in.readInt();
            mIsFolderChooseAble = in.readInt();
            mIsShowCheckbox = in.readInt();
            mIsShowUserName = in.readInt();
            mIsShowUserQuta = in.readInt();
            mIsZip = in.readInt();
            mIsCustomLeftTitle = in.readInt();
            mIsCustomRightTitle = in.readInt();
            // Video and audio flags are written as 0 for true, so reading 0 back gives true and
            // the value round-trips.
            mIsVideoSelectDefault = in.readInt() == 0;
            mIsAudioSelectDefault = in.readInt() == 0;
        }

        /**
         * Field initializers run before any constructor body, whatever their place in the source,
         * so both constructors still overwrite this default.
         */
        private int mIsZip = TRUE;
        private boolean mIsVideoSelectDefault;
        private boolean mIsAudioSelectDefault;

        public boolean isZip() {
            return mIsZip == TRUE;
        }

        public void setIsZip(boolean isZip) {
            this.mIsZip = isZip ? TRUE : FALSE;
        }

        public Options(OptionsBuilder optionsBuilder) {
            mIsCrossPage = optionsBuilder.mIsCrossPage;
            mDefaultSelectAll = optionsBuilder.mDefaultSelectAll;
            mIsFolderChooseAble = optionsBuilder.mIsFolderChooseAble;
            mIsShowCheckbox = optionsBuilder.mIsShowCheckbox;
            mIsShowUserName = optionsBuilder.mIsShowUserName;
            mIsShowUserQuta = optionsBuilder.mIsShowUserQuta;
            mIsZip = optionsBuilder.mIsZip;
            mIsCustomLeftTitle = optionsBuilder.mIsCustomLeftTitle;
            mIsCustomRightTitle = optionsBuilder.mIsCustomRightTitle;
            mIsVideoSelectDefault = optionsBuilder.mIsVideoSelectDefault;
            mIsAudioSelectDefault = optionsBuilder.mIsAudioSelectDefault;
        }

        public boolean isCrossPage() {
            return mIsCrossPage == TRUE;
        }

        public boolean isDefaultSelectAll() {
            return mDefaultSelectAll == TRUE;
        }

        public boolean isFolderChooseAble() {
            return mIsFolderChooseAble == TRUE;
        }

        public boolean isShowCheckbox() {
            return mIsShowCheckbox == TRUE;
        }

        public boolean isShowUserName() {
            return mIsShowUserName == TRUE;
        }

        public boolean isShowUserQuta() {
            return mIsShowUserQuta == TRUE;
        }

        public boolean isCustomLeftTitle() {
            return mIsCustomLeftTitle == TRUE;
        }

        public boolean isCustomRightTitle() {
            return mIsCustomRightTitle == TRUE;
        }

        public boolean isVideoSelectDefault() {
            return mIsVideoSelectDefault;
        }

        public boolean isAudioSelectDefault() {
            return mIsAudioSelectDefault;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mIsCrossPage);
            dest.writeInt(mDefaultSelectAll);
            dest.writeInt(mIsFolderChooseAble);
            dest.writeInt(mIsShowCheckbox);
            dest.writeInt(mIsShowUserName);
            dest.writeInt(mIsShowUserQuta);
            dest.writeInt(mIsZip);
            dest.writeInt(mIsCustomLeftTitle);
            dest.writeInt(mIsCustomRightTitle);
            dest.writeInt(mIsVideoSelectDefault ? 0 : 1);
            dest.writeInt(mIsAudioSelectDefault ? 0 : 1);
        }

        /**
         * Unset flags keep these defaults; zip starts as FALSE here, even though the Options field
         * starts as TRUE.
         */
        public static class OptionsBuilder {
            private int mIsCrossPage = FALSE;
            private int mDefaultSelectAll = TRUE;
            private int mIsFolderChooseAble = FALSE;
            private int mIsShowCheckbox = TRUE;
            private int mIsShowUserName = TRUE;
            private int mIsShowUserQuta = TRUE;
            private int mIsCustomLeftTitle = FALSE;
            private int mIsCustomRightTitle = FALSE;
            private int mIsZip = FALSE;
            private boolean mIsVideoSelectDefault;
            private boolean mIsAudioSelectDefault;

            public OptionsBuilder withDefaultSelectAll(boolean defaultSelectAll) {
                mDefaultSelectAll = defaultSelectAll ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder withFolderChooseAble(boolean isFolderChooseAble) {
                mIsFolderChooseAble = isFolderChooseAble ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder withCustomLeftTitle(boolean isCustomLeftTitle) {
                mIsCustomLeftTitle = isCustomLeftTitle ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder withCustomRightTitle(boolean isCustomRightTitle) {
                mIsCustomRightTitle = isCustomRightTitle ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder withVideoSelectDefault(boolean isSelectDefault) {
                mIsVideoSelectDefault = isSelectDefault;
                return this;
            }

            public OptionsBuilder withAudioSelectDefault(boolean isSelectDefault) {
                mIsAudioSelectDefault = isSelectDefault;
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }
}
