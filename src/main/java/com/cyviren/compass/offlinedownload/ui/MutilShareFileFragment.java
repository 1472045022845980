/*
 * Shows a list of cloud files with per-row checkboxes and a select-all box, and keeps the user's
 * choice as paths, ids and file objects for the hosting activity. Arguments built by newInstance
 * are read in onCreateView, which then runs initView; initView may ask for the account quota and
 * runs reset to apply the default selections. Row binds, checkbox clicks and the select-all box
 * all update the same row-state map and the three selection collections, then report the count to
 * OnArticleSelectedListener. changeData swaps in a new directory listing and rebuilds the
 * selection. A Handler turns fast scroll off again a short time after scrolling stops.
 */
package com.cyviren.compass.offlinedownload.ui;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.io.model.Quota;
import com.jaldevel.drive.cloudfile.service.CloudFileTaskLauncher;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.account.Account;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.ui.widget.BaseFragment;
import com.cyviren.compass.ui.widget.EmptyView;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.util.FileSizeFormatter;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;
import com.cyviren.compass.util.receiver.ErrorType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Stack;

public class MutilShareFileFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, CheckBox.OnCheckedChangeListener, Handler.Callback, AbsListView.OnScrollListener {
    public static final String TAG = "MutilShareFileFragment";
    private static final long FADE_TIMEOUT = 400;                    // 执行隐藏的延迟
    private static final int MSG_UPDATE_FASTSCROLL_ENABLE_STATUS = 70001;

    /**
     * Server times are in seconds and are multiplied by 1000 before being formatted with this
     * pattern.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    private static final String ARG_KEY_LEFT_TITLE = "ARG_KEY_LEFT_TITLE";  // 顶部标题
    private static final String ARG_KEY_FILELIST = "arg_key_filelist";
    private static final String ARG_KEY_OPTIONS = "arg_key_options";
    private ListView fileList;
    private CheckBox selectAll;
    private ArrayList<CloudFile> files;
    private TextView spaceTv;
    private Quota quota;
    private ActivityResultReceiver getQuotaResultView;
    private GetQuotaResultReceiver getQuotaResultReceiver;
    // 默认映射表中的值为缺省值false
    private SparseBooleanArray checkSelectedMap;
    /**
     * Selected CloudFile objects. They are kept in step with chooseItemFileset (joined path
     * strings) and chooseItemFileFsidset (ids as strings), so each add or remove must touch all
     * three.
     */
    private ArrayList<CloudFile> filesResult;
    private HashSet<String> chooseItemFileset;
    private HashSet<String> chooseItemFileFsidset;
    /**
     * Current directory. pushHistoryDir moves it onto historyDir before replacing it.
     */
    private CloudFile nowCloudFile = new CloudFile();
    private Stack<CloudFile> historyDir = new Stack<>();
    private Dialog loadingDialog;
    private Options options;
    private ShareFileListAdapter fileListAdapter;                      // 待显示文件的适配器
    private EmptyView mEmptyView;
    private ListItemClickListener clickListener;
    private OnArticleSelectedListener selectedListener;
    /**
     * Created in onViewCreated and dropped in onDestroyView, so scroll callbacks check it for null
     * before posting the fast-scroll message.
     */
    private Handler mDatabaseUpgradeHintHandler;

    private TextView mLeftTitle;
    private TextView mRightTitle;

    public interface DataLoadAble {
    }

    /**
     * Caches the row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView sizeView;
        ImageView iconView;
        CheckBox checkBox;
    }

    /**
     * Gives filesResult a list from the start; reset replaces it unless cross-page mode is on.
     */
    public MutilShareFileFragment() {
        super();
        // Required empty public constructor
        filesResult = new ArrayList<>();
    }

    /**
     * Adds the file to all three selection collections. The two sets ignore duplicates, and the
     * contains check keeps the list free of repeats.
     */
    private void addSelectFile(CloudFile cloudFile) {
        String cloudFilePath = PathUtils.joinPath(cloudFile.path, cloudFile.filename);
        chooseItemFileset.add(cloudFilePath);
        chooseItemFileFsidset.add(cloudFile.id + "");
        if (!filesResult.contains(cloudFile)) {
            filesResult.add(cloudFile);
        }
    }

    /**
     * Returns a one-element list holding used/total as a float: used 25 and total 100 give [0.25].
     * A total of 0 gives Infinity or NaN under float division.
     */
    private ArrayList<Float> getRemainPercentage(long used, long total) {
        ArrayList<Float> startAngles = new ArrayList<>(1);
        float usedAngles = (float) used / total;
        startAngles.add(usedAngles);
        return startAngles;
    }

    /**
     * Runs after setArgsOfView, because it needs options and the views it sets. The quota request
     * is sent only when quota display is on, the session is valid and folder choosing is off. The
     * receiver is created once and reused on later calls.
     */
    private void initView() {
        if (options.isShowUserQuta()) {
            if (!Account.instance.hasValidSession() || options.isFolderChooseAble()) {
                spaceTv.setVisibility(View.GONE);
            } else {
                if (getQuotaResultReceiver == null) {
                    getQuotaResultView = new QuotaResultView(getActivity());
                    getQuotaResultReceiver = new GetQuotaResultReceiver(MutilShareFileFragment.this,
                            new Handler(), getQuotaResultView);
                }
                CloudFileTaskLauncher.startGetQuota(getContext(), getQuotaResultReceiver);
            }
        }
        fileListAdapter = new ShareFileListAdapter(getContext());
        fileList.setAdapter(fileListAdapter);
        // The box is set before the listener is attached, so this first value does not fire
        // onCheckedChanged.
        selectAll.setChecked(options.isDefaultSelectAll());
        selectAll.setOnCheckedChangeListener(this);
        reset();
        // reset may leave the path set null in cross-page mode, so the count falls back to 0.
        if (selectedListener != null) {
            if (chooseItemFileset == null) {
                selectedListener.onSelectedChange(0);
            } else {
                selectedListener.onSelectedChange(chooseItemFileset.size());
            }
        }
    }

    /**
     * 获取实例
     *
     * @param fragmentTitle 页面标题
     * @param list          需要呈现的列表
     * @return 分享的fragment
     */
    public static MutilShareFileFragment newInstance(String fragmentTitle,
                                                     ArrayList<CloudFile> list,
                                                     Options options) {

        // Everything goes into the argument Bundle rather than fields, so the framework can
        // restore it when it recreates the fragment; setArgsOfView reads it back.
        MutilShareFileFragment mutilShareFileFragment = new MutilShareFileFragment();
        Bundle bundle = new Bundle();

        bundle.putString(ARG_KEY_LEFT_TITLE, fragmentTitle);
        bundle.putParcelable(ARG_KEY_OPTIONS, options);
        bundle.putParcelableArrayList(ARG_KEY_FILELIST, list);
        mutilShareFileFragment.setArguments(bundle);
        return mutilShareFileFragment;
    }

    /**
     * 设置类构造中的界面UI参数
     */
    private void setArgsOfView() {
        // A null list becomes an empty one, so later code can index files without a null check.
        files = getArguments().getParcelableArrayList(ARG_KEY_FILELIST);
        if (files == null) {
            files = new ArrayList<>();
        }
        options = getArguments().getParcelable(ARG_KEY_OPTIONS);
        showLeftTitle();
        fileList.setOnItemClickListener(this);

        if (options.isFolderChooseAble()) {
            spaceTv.setVisibility(View.GONE);
        } else {
            spaceTv.setVisibility(View.VISIBLE);
        }

        // This check runs after the folder check and sets the visibility again, so the quota flag
        // decides what stays.
        if (!options.isShowUserQuta()) {
            spaceTv.setVisibility(View.GONE);
        } else {
            spaceTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A custom left title shows the argument text as it is; otherwise the text is formatted into
     * the user-share string. The view is hidden when both flags are off or the text is empty.
     */
    private void showLeftTitle() {
        if (!options.isShowUserName() && !options.isCustomLeftTitle()) {
            mLeftTitle.setVisibility(View.GONE);
        } else {
            String param = getArguments().getString(ARG_KEY_LEFT_TITLE);
            if (TextUtils.isEmpty(param)) {
                mLeftTitle.setVisibility(View.GONE);
            } else {
                mLeftTitle.setVisibility(View.VISIBLE);
                if (options.isCustomLeftTitle()) {
                    mLeftTitle.setText(param);
                } else {
                    mLeftTitle.setText(getResources().getString(R.string.user_share_file_title, param));
                }

            }
        }
    }

    /**
     * Nothing happens until a quota has arrived. For used 3 GB of 10 GB, the text shows 3 GB used
     * and 7 GB left, each formatted by FileSizeFormatter.
     */
    private void updateRemainSpace() {
        if (quota != null) {
            spaceTv.setText(getString(R.string.remain_space_capital, FileSizeFormatter.formatSpaceSize(quota.used),
                    FileSizeFormatter.formatSpaceSize(quota.total - quota.used)));
        }
    }

    /**
     * Skips the dialog when the activity is gone or going, since touching a dialog on a dead
     * window can throw.
     */
    public void cancelLoading() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * 列表数据改变,目录改变时
     *
     * @param filesNew 显示的目录项
     */
    public void changeData(ArrayList<CloudFile> filesNew) {
        // Clears the old list in place when a different list comes in, so a caller still holding
        // that old list will see it empty.
        if (files != null && files != filesNew) {
            files.clear();
        }
        files = filesNew != null ? filesNew : new ArrayList<CloudFile>();
        // Rebuilds row states and selections for the new listing before the adapter redraws.
        resetItemStatus();
        if (fileList != null && fileList.getAdapter() != null) {
            ((ShareFileListAdapter) fileList.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Handles a click on a row checkbox. The view's tag holds the joined path set in getView, and
     * the checkbox has already flipped when this runs. The row state and all three collections
     * take on the new value.
     */
    public void checkItem(int postion, View v) {
        CheckBox checkBox = (CheckBox) v;
        String filePath = (String) checkBox.getTag();
        checkSelectedMap.put(postion, checkBox.isChecked());
        if (checkBox.isChecked()) {
            chooseItemFileset.add(filePath);
            chooseItemFileFsidset.add(files.get(postion).id + "");
            if (!filesResult.contains(files.get(postion))) {
                filesResult.add(files.get(postion));
            }
        } else {
            chooseItemFileset.remove(filePath);
            chooseItemFileFsidset.remove(files.get(postion).id + "");
            filesResult.remove(files.get(postion));
        }
        // Every row checked makes select-all checked, and setChecked then fires
        // onCheckedChanged(true), which adds every row. One unchecked row unchecks select-all;
        // that fires onCheckedChanged(false), which clears nothing.
        if (checkSelectedMap.indexOfValue(false) != -1) {
            selectAll.setChecked(false);
        } else {
            selectAll.setChecked(true);
        }

        // The quota text and the count are refreshed only when a listener is set.
        if (selectedListener != null) {
            updateRemainSpace();
            selectedListener.onSelectedChange(chooseItemFileset.size());
        }
    }

    /**
     * Returns the live selection list itself, so a caller's changes alter the fragment's
     * selection.
     */
    public ArrayList<CloudFile> getChooseItem() {
        ArrayList<CloudFile> result = filesResult;
        String fileList = "choose file is : [" + result.size() + "]" + result.toString();
        return result;
    }

    /**
     * Copies the id set; the order follows HashSet iteration, not the list order.
     */
    public ArrayList<String> getChooseItemFsids() {
        ArrayList<String> result = new ArrayList<>(chooseItemFileFsidset);
        String fileList = "choose fsid is : [" + result.size() + "]" + result.toString();
        return result;
    }

    public ArrayList<String> getChooseItemPath() {
        ArrayList<String> result = new ArrayList<>(chooseItemFileset);
        String fileList = "choose path is : [" + result.size() + "]" + result.toString();
        return result;
    }

    /**
     * Runs when the delayed message from onScrollStateChanged arrives, turning fast scroll off
     * again.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_UPDATE_FASTSCROLL_ENABLE_STATUS) {
            fileList.setFastScrollEnabled(false);
        }
        return true;
    }

    /**
     * 判断是否为全选
     */
    public boolean isSelectedAll() {
        // Reflects the box state, which checkItem also sets from the row states.
        return selectAll.isChecked();
    }

    /**
     * Fires on any state change of the select-all box, including setChecked calls from code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking adds every row. Unchecking does nothing here; the clearing is done in onClick,
        // which the box calls after this listener.
        if (isChecked) {
            for (int i = 0; i < fileListAdapter.getCount(); i++) {
                checkSelectedMap.put(i, true);
                CloudFile file = files.get(i);
                // When folders can be chosen, a directory row is shown as checked but kept out of
                // the selection collections.
                if (CloudFileContract.isDirectoryType(file.isDir) && options.isFolderChooseAble()) {
                    continue;
                }
                if (!filesResult.contains(file)) {
                    String cloudFilePath = PathUtils.joinPath(file.path, file.filename);
                    filesResult.add(file);
                    chooseItemFileset.add(cloudFilePath);
                    chooseItemFileFsidset.add(file.id + "");
                }
            }
        }
        // Redraws rows; getView also re-syncs the collections from checkSelectedMap while binding.
        fileListAdapter.notifyDataSetChanged();
        if (selectedListener != null) {
            updateRemainSpace();
            selectedListener.onSelectedChange(chooseItemFileset.size());
            selectedListener.onSelectedAllChange(isChecked);
        }
    }

    /**
     * Click listener of the select-all box. A CheckBox toggles before calling it, so isChecked()
     * here is already the new state.
     */
    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // Only a click that unchecks the box acts: every row becomes unchecked and all three
        // collections are emptied.
        if (!checkBox.isChecked()) {
            for (int i = 0; i < fileListAdapter.getCount(); i++) {
                checkSelectedMap.put(i, false);
            }
            chooseItemFileset.clear();
            chooseItemFileFsidset.clear();
            filesResult.clear();
            fileListAdapter.notifyDataSetChanged();
            if (selectedListener != null) {
                updateRemainSpace();
                selectedListener.onSelectedChange(chooseItemFileset.size());
                selectedListener.onSelectedAllChange(checkBox.isChecked());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated with no parent, so the layout's root layout params are not applied
        // against a container.
        mLayoutView = inflater.inflate(R.layout.fragment_mutil_share_file_list, null, false);
        mLeftTitle = (TextView) findViewById(R.id.mutil_share_user_name);
        mRightTitle = (TextView) findViewById(R.id.tv_right_title);
        spaceTv = (TextView) findViewById(R.id.spaceTv);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        fileList = (ListView) findViewById(R.id.mutil_share_file_list);
        fileList.setEmptyView(mEmptyView);

        fileList.setOnScrollListener(this);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        // Clicks go to onClick for clearing, while state changes go to onCheckedChanged, which
        // initView attaches later.
        selectAll.setOnClickListener(this);
        // Order matters: setArgsOfView loads files and options, and initView and reset depend on
        // both.
        setArgsOfView();
        initView();
        return mLayoutView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending fast-scroll message so it cannot reach a destroyed list.
        if (mDatabaseUpgradeHintHandler != null) {
            mDatabaseUpgradeHintHandler.removeCallbacksAndMessages(null);
            mDatabaseUpgradeHintHandler = null;
        }
    }

    /**
     * 列表项点击事件，
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a click listener, taps on rows are ignored.
        if (clickListener != null) {
            CloudFile file = files.get(position);
            if (file == null) {
                return;
            }

            // Opening a directory shows a loading dialog unless zip mode is on; the caller is
            // expected to close it with cancelLoading.
            if (CloudFileContract.isDirectoryType(file.isDir)) {
                clickListener.onDirItemClick(file);
                if (!options.isZip()) {
                    showLoading();
                }
            } else {
                clickListener.onListItemClick(file, position, view);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A touch scroll cancels any pending disable and turns fast scroll on. Idle schedules it
        // off after FADE_TIMEOUT (400 ms). Fling leaves it as it is.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.removeMessages(MSG_UPDATE_FASTSCROLL_ENABLE_STATUS);
                }
                fileList.setFastScrollEnabled(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (mDatabaseUpgradeHintHandler != null) {
                    mDatabaseUpgradeHintHandler.sendEmptyMessageDelayed(MSG_UPDATE_FASTSCROLL_ENABLE_STATUS, FADE_TIMEOUT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Messages sent to this Handler are handled by this fragment's handleMessage.
        mDatabaseUpgradeHintHandler = new Handler(this);
    }

    /**
     * Remembers the current directory before moving into file, so the path back can be rebuilt.
     */
    public void pushHistoryDir(CloudFile file) {
        historyDir.push(this.nowCloudFile);
        this.nowCloudFile = file;
    }

    /**
     * 当进行了目录切换是，选中的状态位会被清空，重新使其按照选中焦点刷新
     * 新刷入的文件数据列表无需重置其相关选中项
     */
    public void reset() {
        // Row states are rebuilt by position for the current files.
        checkSelectedMap = new SparseBooleanArray();
        // In cross-page mode the selection collections survive a directory change, so choices made
        // in other directories are kept.
        if (!options.isCrossPage()) {
            chooseItemFileset = new HashSet<>();
            chooseItemFileFsidset = new HashSet<>();
            filesResult = new ArrayList<>();
        }
        // Stays true only if no row reaches the plain branch; an empty list therefore leaves
        // select-all checked.
        boolean isDefaultSelectAll = true;
        for (int i = 0; i < files.size(); i++) {
            CloudFile file = files.get(i);
            // Example, with folder choosing and video default on and select-all default off:
            // folder A is checked but not added, video B is checked and added, and document C is
            // unchecked, which sets the flag to false.
            if (options.isFolderChooseAble() && CloudFileContract.isDirectoryType(file.isDir)) {
                // 该按钮是否应该被选中
                checkSelectedMap.put(i, true);
            } else if (options.isVideoSelectDefault() && FileType.isVideo(file.path)) {
                checkSelectedMap.put(i, true);
                // 这里将选中的文件加入chooseItem等队列
                addSelectFile(file);
            } else if (options.isAudioSelectDefault() && FileType.isMusic(file.path)) {
                checkSelectedMap.put(i, true);
                // 这里将选中的文件加入chooseItem等队列
                addSelectFile(file);
            } else {
                isDefaultSelectAll = options.isDefaultSelectAll();
                checkSelectedMap.put(i, options.isDefaultSelectAll());
            }
            // With select-all on by default, each file is added, including folders that the first
            // branch only marked.
            if (options.isDefaultSelectAll()) {
                addSelectFile(file);
            }
        }
        // If the value changes, this fires onCheckedChanged, since initView attached the listener
        // before calling reset.
        selectAll.setChecked(isDefaultSelectAll);
        if (selectedListener != null) {
            updateRemainSpace();
            selectedListener.onSelectedChange(chooseItemFileset.size());
        }
    }

    /**
     * 接口预留，重置所有选项
     */
    public void resetItemStatus() {
        // Without options nothing can be rebuilt. reset also needs selectAll, so this must run
        // after onCreateView.
        if (options == null) {
            return;
        }
        if (files != null) {
            reset();
        }
        selectAll.setChecked(options.isDefaultSelectAll());
    }

    public void setDataLoader(DataLoadAble loader) {
    }

    /**
     * 列表项点击监听器的接口设置
     */
    public void setListItemClickListener(ListItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNowCloudFile(CloudFile file) {
        nowCloudFile = file;
    }

    /**
     * 设置自定义参数，先设置参数再进行initView
     */
    public void setOptions(Options options1) {
        this.options = options1;
    }

    public void setRightTitle(String rightTitle) {
        // Applies only when custom right titles are enabled and the text is not empty. The left
        // title is shown with it.
        if (!options.isCustomRightTitle()) {
            return;
        }
        if (TextUtils.isEmpty(rightTitle)) {
            return;
        }
        mRightTitle.setText(rightTitle);
        mRightTitle.setVisibility(View.VISIBLE);
        mLeftTitle.setVisibility(View.VISIBLE);
    }

    public void setSelectedAll() {
        // toggle() does not call the click listener. When unchecking, onClick is called directly
        // so the selection is cleared; when checking, onCheckedChanged alone adds every row.
        if (selectAll.isChecked()) {
            selectAll.toggle();
            onClick(selectAll);
        } else {
            selectAll.toggle();
        }
    }

    /**
     * 设置act的fragment，将act作为选择状态监听返回的监听器
     */
    public void setSelectedListener(OnArticleSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Keeps the dialog so that cancelLoading can close it later.
     */
    public void showLoading() {
        loadingDialog = LoadingDialog.show(getActivity());
    }

    /**
     * 列表项点击事件
     */
    public interface ListItemClickListener {
        // 实现了此接口的对象需要对该共享文件对象进行具体实现的文件操作
        void onDirItemClick(CloudFile file);

        void onListItemClick(CloudFile file, int position, View view);
    }

    public interface OnArticleSelectedListener {
        void onSelectedAllChange(boolean flag);

        /**
         * @param choosecount 用户选择的item数量
         */
        void onSelectedChange(int choosecount);
    }

    /**
     * 文件列表的适配器
     */
    private class ShareFileListAdapter extends BaseAdapter {
        /**
         * Taken from the system service of the context passed in when the adapter is created.
         */
        private LayoutInflater inflater;

        public ShareFileListAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        private String getDisplayName(String path, String filename) {
            return PathUtils.getDisplayName(PathUtils.joinPath(path, filename), filename);
        }

        @Override
        public CloudFile getItem(int position) {
            return files.get(position);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when one is passed in, and inflates a new
            // one only otherwise.
            View layout = convertView;
            ViewHolder holder;
            if (layout == null) {
                // The layout variant follows the full-filename setting, which is true by default.
                if (ConfigManager3.getInstance().getBoolean("setting_full_filename", true)) {
                    layout = inflater.inflate(R.layout.item_share_file_full_filename_list, parent, false);
                } else {
                    layout = inflater.inflate(R.layout.item_share_file_list, parent, false);
                }
                holder = new ViewHolder();
                holder.titleView = layout.findViewById(R.id.item_share_file_list_title);
                holder.timeView = layout.findViewById(R.id.item_share_file_list_time);
                holder.sizeView = layout.findViewById(R.id.item_share_file_list_size);
                holder.iconView = layout.findViewById(R.id.item_share_file_list_icon);
                holder.checkBox = layout.findViewById(R.id.item_share_file_list_choose);
                layout.setTag(holder);
            } else {
                holder = (ViewHolder) layout.getTag();
            }

            // 对项、标题、按钮元素进行修改
            final CloudFile cloudFile = files.get(position);
            // Directories get no size text; the icon is picked from name, type and full path.
            boolean isDir = CloudFileContract.isDirectoryType(cloudFile.isDir);
            String path = cloudFile.path;
            String filename = cloudFile.filename;
            String cloudFilePath = PathUtils.joinPath(path, filename);
            long size = cloudFile.size;
            long fsid = cloudFile.id;
            long serverMTime = cloudFile.serverMTime;

            CloudFileContract.getBitsField(cloudFile.property);
            int drawableId = PathUtils.getFileIconResId(filename, isDir, cloudFilePath);
            holder.iconView.setImageResource(drawableId);
            if (isDir) {
                holder.sizeView.setVisibility(View.GONE);
            } else {
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.sizeView.setText(FileSizeFormatter.formatFileSize(size));
            }
            // A zero or negative time clears the text, so a recycled row does not keep the
            // previous row's date. For example, 60 is shown as 60000 ms since the epoch.
            if (serverMTime > 0) {
                holder.timeView.setText(DATE_FORMAT.format(new Date(
                        serverMTime * 1000)));
            } else {
                holder.timeView.setText(null);
            }
            String showname = getDisplayName(path, filename);
            holder.titleView.setText(showname);
            // A server thumbnail URL wins. Otherwise images and videos load a 48-size thumbnail by
            // path, except in zip mode. Everything else gets the plain icon.
            if (cloudFile.thumbs != null) {
                GlideImageLoader.getInstance().loadImage(cloudFile.thumbs.url1,
                        drawableId, drawableId, drawableId, true, holder.iconView, null);
            } else if (FileType.isImageOrVideo(filename) && !options.isZip()) {
                GlideImageLoader.getInstance().loadThumbnailByUrl(cloudFilePath,
                        drawableId, 0, 0, true,
                        ThumbnailSizeType.THUMBNAIL_SIZE_48, holder.iconView, null);
            } else {
                GlideImageLoader.getInstance().loadResourceImage(drawableId, holder.iconView);
            }

            // Binding also syncs the selection collections with the row state, so rows that become
            // visible reconcile what is chosen.
            if (options.isShowCheckbox()) {
                holder.checkBox.setTag(cloudFilePath);
                holder.checkBox.setVisibility(View.VISIBLE);
                if (checkSelectedMap.get(position)) {
                    chooseItemFileset.add(cloudFilePath);
                    chooseItemFileFsidset.add(fsid + "");
                    if (!filesResult.contains(cloudFile)) {
                        filesResult.add(cloudFile);
                    }
                } else {
                    filesResult.remove(cloudFile);
                    chooseItemFileset.remove(cloudFilePath);
                    chooseItemFileFsidset.remove(fsid + "");
                }
                holder.checkBox.setChecked(checkSelectedMap.get(position));
                // A new listener per bind carries the current position, because recycled rows
                // change position.
                holder.checkBox.setOnClickListener(new CheckClickListener(
                        position));
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            return layout;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Forwards a checkbox click to checkItem along with the row position captured at bind
         * time.
         */
        class CheckClickListener implements View.OnClickListener {
            int position;

            CheckClickListener(int p) {
                position = p;
            }

            @Override
            public void onClick(View v) {
                checkItem(position, v);
            }
        }
    }

    /**
     * Display and selection flags passed through the argument Bundle. Most are stored as 0/1 ints
     * and written to the parcel in a fixed order that the Parcel constructor reads back in the
     * same order.
     */
    public static class Options implements Parcelable {
        private static final int TRUE = 1;
        private static final int FALSE = 0;

        // 0是false，1是true
        private int mIsCrossPage = 0;
        /**
         * Both constructors assign every field, so these initial values are always overwritten.
         */
        private int mDefaultSelectAll = 1;
        private int mIsFolderChooseAble = 0;
        private int mIsShowCheckbox = 1;
        private int mIsShowUserName = 1;
        private int mIsShowUserQuta = 1;
        private int mIsCustomLeftTitle = 0;
        private int mIsCustomRightTitle = 0;
        private int mIsZip = 1;
        private boolean mIsVideoSelectDefault;
        private boolean mIsAudioSelectDefault;

        // 是否支持所选项跨页持久化( 即每一目录页都存在选择框,并且全选会选中所有页所有文件 )
        public boolean isCrossPage() {
            return mIsCrossPage == TRUE;
        }

        // 默认是否全选
        public boolean isDefaultSelectAll() {
            return mDefaultSelectAll == TRUE;
        }

        // 支持文件夹选择
        public boolean isFolderChooseAble() {
            return mIsFolderChooseAble == TRUE;
        }

        public boolean isShowCheckbox() {
            return mIsShowCheckbox == TRUE;
        }

        // 顶部是否展示用户名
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

        public boolean isZip() {
            return mIsZip == TRUE;
        }

        public void setIsZip(boolean zip) {
            mIsZip = zip ? TRUE : FALSE;
        }

        public boolean isVideoSelectDefault() {
            return mIsVideoSelectDefault;
        }

        public boolean isAudioSelectDefault() {
            return mIsAudioSelectDefault;
        }

        /**
         * Copies the builder's values; fields the builder has no setter for keep the builder's
         * defaults.
         */
        public Options(OptionsBuilder builder) {
            mIsCrossPage = builder.crossPage;
            mDefaultSelectAll = builder.defaultSelectAll;
            mIsFolderChooseAble = builder.folderChooseAble;
            mIsShowCheckbox = builder.showCheckbox;
            mIsShowUserName = builder.showUserName;
            mIsShowUserQuta = builder.showUserQuota;
            mIsZip = builder.zip;
            mIsCustomLeftTitle = builder.customLeftTitle;
            mIsCustomRightTitle = builder.customRightTitle;
            mIsVideoSelectDefault = builder.videoSelectDefault;
            mIsAudioSelectDefault = builder.audioSelectDefault;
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
            // The two booleans are written as TRUE when false; the Parcel constructor reads FALSE
            // as true, so each value comes back as it went in.
            dest.writeInt(!mIsVideoSelectDefault ? TRUE : FALSE);
            dest.writeInt(!mIsAudioSelectDefault ? TRUE : FALSE);
        }


        public Options(Parcel source) {
            mIsCrossPage = source.readInt();
            mDefaultSelectAll = source.readInt();
            mIsFolderChooseAble = source.readInt();
            mIsShowCheckbox = source.readInt();
            mIsShowUserName = source.readInt();
            mIsShowUserQuta = source.readInt();
            mIsZip = source.readInt();
            mIsCustomLeftTitle = source.readInt();
            mIsCustomRightTitle = source.readInt();
            // Must mirror writeToParcel: reading FALSE gives true here.
            mIsVideoSelectDefault = source.readInt() == FALSE;
            mIsAudioSelectDefault = source.readInt() == FALSE;
        }


        public static final Creator<Options> CREATOR = new Creator<Options>() {

            @Override
            public Options createFromParcel(Parcel source) {

                return new Options(source);
            }

            @Override
            public Options[] newArray(int size) {

                return new Options[size];
            }
        };

        /**
         * Chained setters turn booleans into the 0/1 ints that Options stores.
         */
        public static class OptionsBuilder {

            private int crossPage = FALSE;
            private int defaultSelectAll = TRUE;
            private int folderChooseAble = FALSE;
            private int showCheckbox = TRUE;
            private int showUserName = TRUE;
            private int showUserQuota = TRUE;
            private int customLeftTitle = FALSE;
            private int customRightTitle = FALSE;
            /**
             * Built Options default to non-zip, since this builder has no setter for zip.
             */
            private int zip = FALSE;
            private boolean videoSelectDefault;
            private boolean audioSelectDefault;

            public OptionsBuilder() {

            }

            public OptionsBuilder setCustomLeftTitle(boolean customLeftTitle) {

                this.customLeftTitle = customLeftTitle ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder setCustomRightTitle(boolean customRightTitle) {

                this.customRightTitle = customRightTitle ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder setDefaultSelectAll(boolean defaultSelectAll) {

                this.defaultSelectAll = defaultSelectAll ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder setFolderChooseAble(boolean folderChooseAble) {

                this.folderChooseAble = folderChooseAble ? TRUE : FALSE;
                return this;
            }

            public OptionsBuilder setAudioSelectDefault(boolean audioSelectDefault) {
                this.audioSelectDefault = audioSelectDefault;
                return this;
            }

            public OptionsBuilder setVideoSelectDefault(boolean videoSelectDefault) {
                this.videoSelectDefault = videoSelectDefault;
                return this;
            }

            public Options build() {

                return new Options(this);
            }
        }

    }

    /**
     * Receives the quota result and applies it to the fragment passed to the base receiver.
     */
    private static class GetQuotaResultReceiver extends BaseResultReceiver<MutilShareFileFragment> {

        GetQuotaResultReceiver(MutilShareFileFragment t, Handler handler, ActivityResultReceiver resultView) {
            super(t, handler, resultView);
        }

        @Override
        protected boolean onInterceptResult(
                @NonNull MutilShareFileFragment t, int resultCode, @Nullable Bundle resultData) {
            // When the fragment is no longer attached, the base class's intercept answer is
            // inverted.
            if (!t.isAdded()) {
                return !super.onInterceptResult(t, resultCode, resultData);
            }
            return super.onInterceptResult(t, resultCode, resultData);
        }

        @Override
        protected void onSuccess(
                @NonNull MutilShareFileFragment t, @Nullable Bundle resultData) {
            super.onSuccess(t, resultData);

            Quota quota = null;
            if (resultData != null) {
                // Sets the class loader first so the Quota parcelable can be unmarshalled from the
                // result bundle.
                resultData.setClassLoader(Quota.class.getClassLoader());
                quota = resultData.getParcelable("com.jaldevel.drive.RESULT");
            }

            // A missing quota still shows the view, and updateRemainSpace then leaves the text as
            // it was.
            t.spaceTv.setVisibility(View.VISIBLE);
            t.quota = quota;
            t.updateRemainSpace();
        }

        @Override
        protected boolean onFailed(
                @NonNull MutilShareFileFragment t,
                @NonNull ErrorType errorType,
                int errorCode,
                @NonNull Bundle resultData) {
            // Shows the failure text before the base class handles the error.
            t.spaceTv.setText(t.getText(R.string.account_quota_failed));
            return super.onFailed(t, errorType, errorCode, resultData);
        }
    }

    /**
     * Result view for the quota request. An empty result does nothing, and a network error gets a
     * quota-specific message instead of the base text.
     */
    private class QuotaResultView extends ActivityResultReceiver {
        QuotaResultView(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        protected void onResultEmpty() {
        }

        @Override
        protected String getErrorMessage(ErrorType errorType, int errorCode,
                                         @NonNull Bundle resultData, @NonNull Activity activity) {
            if (errorType == ErrorType.NETWORK_ERROR) {
                return activity.getString(R.string.get_account_quota_network_error);
            }
            return super.getErrorMessage(errorType, errorCode, resultData, activity);
        }
    }

}
