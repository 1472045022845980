/*
 * Shows transfer tasks as an expandable list, grouped by status. Each group is a Pair whose first
 * value is a group id and whose second is a title string resource. Its rows come from one Cursor,
 * stored under that group id. Callers push cursors through setChildrenCursor, which adds the group
 * to mGroups or removes it (via initGroup and addGroups, in a fixed slot order) and then refreshes
 * the list. getChildView inflates or reuses a row, and bindChildView picks a row type from the
 * group id and the cursor's "state" column before handing off to subclass bind methods. In check
 * mode, selected task ids are kept per group position in mCheckedMap and the count is reported to
 * ITransferListView. mIsTasksAllPause is built up over the rows bound since the last cursor change
 * and switches the processing header's button between start-all and pause-all.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.base.imageloader.GlideLoadingListener;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.ui.widget.EllipsizeTextView;
import com.cyviren.compass.ui.widget.RotateProgress;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.torsavio.united.core.os.cursor.CursorExtKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses fill in the failed, finished, running and paused rows, the icons, thumbnails and
 * status text. Because it is abstract and defines no onClick, the click handling that
 * bindPendingView registers on each pending row's button box lives in a subclass.
 */
abstract class TransferTaskAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    private static final String TAG = "TransferTaskAdapter";
    /**
     * Row view types returned by getChildType. They must stay within 0..5, because
     * getChildTypeCount reports 6 and the list uses the type to choose which recycled views a row
     * may receive.
     */
    private static final int TYPE_BACKUP = 5;
    private static final int TYPE_FAILED = 0;
    static final int TYPE_FINISHED = 1;
    private static final int TYPE_PAUSE = 3;
    private static final int TYPE_PENDING = 4;
    static final int TYPE_RUNNING = 2;
    protected final Activity mActivity;
    /**
     * Same object as mActivity; it is used for string lookups and dp conversions.
     */
    protected final Activity mContext;
    /**
     * Keyed by group id (Pair.first), not by group position, so a cursor stays attached to its
     * group when groups are added or removed around it.
     */
    protected final SparseArray<Cursor> mChildrenCursors;
    private final boolean mIsSmallScreen;
    protected final LayoutInflater mInflater;
    /**
     * Visible groups in display order. A group is present only while its latest cursor is non-null
     * and non-empty.
     */
    protected final List<Pair<Integer, Integer>> mGroups;
    protected Pair<Integer, Integer> mFailedGroupItem;
    protected Pair<Integer, Integer> mProcessingGroupItem;
    protected Pair<Integer, Integer> mFinishedGroupItem;
    /**
     * Header views cached by bindGroupView so the onShow... methods can update their right-hand
     * button later. Each stays null until its header has been bound once.
     */
    protected View mProcessingGroupView;
    protected View mFailGroupView;
    protected View mFinishedGroupView;
    protected ITransferListView mView;
    /**
     * Overwritten by setChildrenCursor whenever group 200 receives a cursor, including with -1
     * when the two-argument overload is used.
     */
    protected int mBackUpType = 201;
    /**
     * Emptied whenever the processing group's cursor is replaced.
     */
    HashSet<Integer> mRunningTasks;
    private boolean mIsCheckMode;
    private boolean mShowFileFullName;
    /**
     * Reset to true on every setChildrenCursor call. Running and pending rows clear it during
     * binding, paused rows leave it as is.
     */
    private boolean mIsTasksAllPause;
    boolean mIsPurchased;
    boolean mIsFullSpeed = false;
    protected Pair<Integer, Integer> mBackUpGroupItem;

    // group position -> checked task ids
    protected final Map<Integer, ArrayList<Integer>> mCheckedMap = new ConcurrentHashMap<>();

    /**
     * groupIds must hold at least three title resources, in the order failed, processing,
     * finished. A fourth entry adds the backup group. For example, {a, b, c} creates pairs
     * (106,a), (109,b), (110,c) and leaves mBackUpGroupItem null.
     */
    TransferTaskAdapter(final Activity activity, int[] groupIds, ITransferListView view) {
        super();
        mActivity = activity;
        mContext = activity;
        mChildrenCursors = new SparseArray<>();
        mInflater = LayoutInflater.from(activity);
        mGroups = new ArrayList<>();

        mFailedGroupItem = new Pair<>(106, groupIds[0]);
        mProcessingGroupItem = new Pair<>(109, groupIds[1]);
        mFinishedGroupItem = new Pair<>(110, groupIds[2]);
        if (groupIds.length > 3) {
            mBackUpGroupItem = new Pair<>(200, groupIds[3]);
        }
        // Hook that runs once the group pairs exist; it does nothing in this class.
        adjustOrder(groupIds);

        mIsCheckMode = false;
        mIsTasksAllPause = true;
        mRunningTasks = new HashSet<>(2);

        // The full-filename row layout is used unless this setting has been turned off; a missing
        // setting counts as on.
        mShowFileFullName = ConfigManager3.getInstance().getBoolean("setting_full_filename", true);
        setPurchasePrivilege(false);

        final DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // A screen counts as small at DENSITY_DEFAULT (160 dpi) or below. For example, 160 dpi
        // gives true and 240 dpi gives false; small screens get a blank speed-up label in
        // createViewHolder.
        mIsSmallScreen = (DisplayMetrics.DENSITY_DEFAULT >= dm.densityDpi);

        mView = view;
    }

    protected void adjustOrder(int[] groupIds) {

    }

    /**
     * Appends the task id to the list kept under this key, creating the list the first time the
     * key is used.
     */
    private void addTask(int groupId, int id) {
        if (mCheckedMap.containsKey(groupId)) {
            mCheckedMap.get(groupId).add(id);
        } else {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(id);
            mCheckedMap.put(groupId, list);
        }
    }

    /**
     * Places a known group id into its fixed slot. With a backup group the slots are 0 backup, 1
     * failed, 2 processing, 3 finished. Without one they are 0 failed, 1 processing, 2 finished.
     * An id that matches none of these leaves the array unchanged.
     */
    protected void addGroups(Pair<Integer, Integer>[] groups, int groupId) {
        if (null != mBackUpGroupItem) {
            if (groupId == mBackUpGroupItem.first) {
                groups[0] = mBackUpGroupItem;
            } else if (groupId == mFailedGroupItem.first) {
                groups[1] = mFailedGroupItem;
            } else if (groupId == mProcessingGroupItem.first) {
                groups[2] = mProcessingGroupItem;
            } else if (groupId == mFinishedGroupItem.first) {
                groups[3] = mFinishedGroupItem;
            }
        } else {
            if (groupId == mFailedGroupItem.first) {
                groups[0] = mFailedGroupItem;
            } else if (groupId == mProcessingGroupItem.first) {
                groups[1] = mProcessingGroupItem;
            } else if (groupId == mFinishedGroupItem.first) {
                groups[2] = mFinishedGroupItem;
            }
        }
    }

    /**
     * Backup rows (group 200) get their own set of views and skip taskStatus, checkbox, btnBox and
     * the rest. That is why initViewHolder must not touch a backup holder. Other rows leave
     * progressBarBg, iconBackground, iconDefault and descRate null.
     */
    private TransferTaskViewHolder createViewHolder(final View convertView, final int groupId) {
        final TransferTaskViewHolder holder = new TransferTaskViewHolder();
        if (200 == groupId) {
            holder.icon = convertView.findViewById(androidx.media.R.id.icon);
            holder.title = convertView.findViewById(androidx.media.R.id.title);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.btnSrc = convertView.findViewById(R.id.btn_src);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            holder.progressBarBg = convertView.findViewById(R.id.progress_bar_bg);
            holder.iconBackground = convertView.findViewById(R.id.icon_bg);
            holder.iconDefault = convertView.findViewById(R.id.icon_default);
            holder.descRate = convertView.findViewById(R.id.desc_rate);
            ViewGroup.LayoutParams layoutParams = holder.iconBackground.getLayoutParams();
            ViewGroup.LayoutParams layoutParams1 = holder.iconDefault.getLayoutParams();
            // The icon background is sized to 45x39 dp and the fallback icon to 38x38 dp, both
            // converted to pixels for this context.
            layoutParams.height = DeviceInfoUtils.dip2px(mContext, 39.0F);
            layoutParams.width = DeviceInfoUtils.dip2px(mContext, 45.0F);
            layoutParams1.height = DeviceInfoUtils.dip2px(mContext, 38.0F);
            layoutParams1.width = DeviceInfoUtils.dip2px(mContext, 38.0F);
            holder.iconBackground.setLayoutParams(layoutParams);
            holder.iconDefault.setLayoutParams(layoutParams1);

            holder.iconBackground.setCornerRadius(DeviceInfoUtils.dip2px(mContext, 10.0F));
            holder.iconDefault.setCornerRadius(DeviceInfoUtils.dip2px(mContext, 4.0F));
        } else {
            holder.icon = convertView.findViewById(androidx.media.R.id.icon);
            holder.title = convertView.findViewById(androidx.media.R.id.title);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.taskStatus = convertView.findViewById(R.id.task_status);
            holder.speedUpText = convertView.findViewById(R.id.speed_up_tv);
            // Small screens drop the speed-up label text to save width.
            if (mIsSmallScreen) {
                holder.speedUpText.setText("");
            }
            holder.btnBox = convertView.findViewById(R.id.btn_box);
            holder.btnSrc = convertView.findViewById(R.id.btn_src);
            holder.checkbox = convertView.findViewById(R.id.checkbox);
            holder.progressBar = convertView.findViewById(R.id.progress_bar);
            holder.videoType = convertView.findViewById(R.id.video_type);
            holder.itemBox = convertView.findViewById(R.id.item_box);
            holder.contentLayout = convertView;
        }

        return holder;
    }

    protected abstract void bindFailedView(final Context context, final Cursor cursor,
                                           final TransferTaskViewHolder holder);

    protected abstract void bindFinishedView(final Context context, final Cursor cursor,
                                             final TransferTaskViewHolder holder);

    protected abstract void bindRunningView(final Context context, final Cursor cursor,
                                            final TransferTaskViewHolder holder);

    protected void bindBackupView(final Context context, final Cursor cursor, final TransferTaskViewHolder holder) {

    }

    /**
     * Sets the header title by formatting the group's string resource with the row count as its
     * only argument. For group 109 it caches the view and shows the right button. For 106 it
     * caches the view and lets onShowFailGroupView configure the button. Every other header hides
     * the button.
     */
    protected void bindGroupView(final View convertView, final int groupPosition) {
        final int titleResId = getGroup(groupPosition).second;
        final String title = mContext.getString(titleResId, getChildrenCount(groupPosition));
        ((TextView) convertView.findViewById(R.id.left_text)).setText(title);

        final TextView button = convertView.findViewById(R.id.transfer_right_btn);
        if (109 == (int) getGroupId(groupPosition)) {
            this.mProcessingGroupView = convertView;
            button.setVisibility(View.VISIBLE);
        } else if (106 == (int) getGroupId(groupPosition)) {
            this.mFailGroupView = convertView;
            onShowFailGroupView();
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to a name taken from the remote URL when the cursor's file_name is null or empty.
     */
    private String getTaskName(String remoteUrl, String name) {
        return TextUtils.isEmpty(name) ? AppStartupHelper.getFileName(remoteUrl) : name;
    }

    /**
     * An empty or null cursor removes the first pair with this group id. A non-empty cursor
     * changes nothing if the group is already listed. Otherwise the list is rebuilt in slot order.
     * For example, with no backup group, [finished] plus processing fills slots [null, processing,
     * finished, null] and becomes [processing, finished].
     */
    private void initGroup(final List<Pair<Integer, Integer>> list, final int groupId, final Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            Iterator<Pair<Integer, Integer>> iterator = list.iterator();
            while (iterator.hasNext()) {
                Pair<Integer, Integer> pair = iterator.next();
                int currentId = pair.first;
                if (groupId == currentId) {
                    iterator.remove();
                    break;
                }
            }

            return;
        }

        for (Pair<Integer, Integer> pair : list) {
            int currentId = pair.first;
            if (groupId == currentId) return;
        }

        // Four slots cover the largest case, where the backup group is present.
        @SuppressWarnings("unchecked") Pair<Integer, Integer>[] groups = new Pair[4];
        for (Pair<Integer, Integer> pair : list) {
            addGroups(groups, pair.first);
        }
        addGroups(groups, groupId);
        list.clear();
        for (int i = 0; i < 4; ++i) {
            if (groups[i] != null) {
                list.add(groups[i]);
            }
        }
    }

    /**
     * The layout depends on the group: backup rows have their own layout; other rows use the
     * full-filename layout when mShowFileFullName is set. bindChildView casts the title to
     * EllipsizeTextView only under that same flag, so the two choices must stay in step.
     */
    private View newChildView(final ViewGroup parent, final int groupPosition) {
        final int groupId = (int) getGroupId(groupPosition);
        View view;
        if (200 == groupId) {
            view = mInflater.inflate(R.layout.backup_full_filename_task, parent, false);
        } else if (mShowFileFullName) {
            view = mInflater.inflate(R.layout.item_full_filename_task, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_task, parent, false);
        }
        view.setTag(createViewHolder(view, groupId));

        return view;
    }

    private View newGroupView() {
        // Inflated without a parent, so the root layout's own layout parameters are not applied
        // against a container.
        return mInflater.inflate(R.layout.transfer_list_groupbar, null);
    }

    private void removeTask(int groupId, int id) {
        // Integer.valueOf makes the list remove the matching id rather than treat the int as an
        // index.
        mCheckedMap.get(groupId).remove(Integer.valueOf(id));
    }

    /**
     * Only the first row in the cursor shows a network-dependent status: offline or disconnected,
     * Wi-Fi required but not on Wi-Fi, or the normal waiting text. Later rows always show the
     * waiting text.
     */
    protected void bindPendingView(final Context context, final Cursor cursor, final TransferTaskViewHolder holder) {
        if (cursor.isFirst()) {
            if (NetworkMonitor.isOffline()) {
                holder.taskStatus.setText(2132283107);
            } else if (!NetworkUtils.isConnected(JaldevelApplication.getJaldevelInstance())) {
                holder.taskStatus.setText(2132283107);
            } else if (WifiOnlySetting.isWifiOnly() && !NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())) {
                holder.taskStatus.setText(2132283108);
            } else {
                holder.taskStatus.setText(2132283106);
            }
        } else {
            holder.taskStatus.setText(2132283106);
        }

        final long offsetSize = cursor.getLong(cursor.getColumnIndex("offset_size"));
        final long size = cursor.getLong(cursor.getColumnIndex("size"));
        // Percent done, with a zero size giving 0 instead of dividing by zero. For example, 512 of
        // 2048 gives 51200/2048 = 25.
        final int progress = size == 0 ? 0 : (int) (offsetSize * 100 / size);

        holder.taskStatus.setVisibility(View.VISIBLE);
        holder.desc.setVisibility(View.VISIBLE);

        holder.desc.setText(formatDesc(context, offsetSize, size));

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress, false);
        holder.btnSrc.setImageResource(R.drawable.transfer_icon_wait);
        holder.btnBox.setVisibility(View.VISIBLE);
        holder.btnBox.setTag(R.id.TAG_ID, cursor.getInt(cursor.getColumnIndex("_id")));
        // 100 is the same state value that getChildType maps to TYPE_PENDING, so click handling
        // can tell which state the button was in.
        holder.btnBox.setTag(R.id.TAG_STATE, 100);
        holder.btnBox.setOnClickListener(this);
    }

    protected abstract void bindPauseView(final Context context, final Cursor cursor,
                                          final TransferTaskViewHolder holder);

    void clearCheckedList() {
        mCheckedMap.clear();
    }

    /**
     * Both sizes are formatted with the same second argument and passed together into one string
     * resource.
     */
    protected String formatDesc(final Context context, final long offsetSize, final long fileSize) {
        return context.getString(2132282679, FileSizeFormatter.format(offsetSize, 1),
                FileSizeFormatter.format(fileSize, 1));
    }

    /**
     * Counts rows in every group except the backup group 200. Those rows have no usable id in
     * getChildId and can never be checked.
     */
    protected int getAllItemSize() {
        int size = 0;
        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            if (getGroup(i) != null && 200 != (int) (getGroup(i).first)) {
                size += getChildrenCount(i);
            }
        }
        return size;
    }

    ArrayList<Integer> getCheckedFailList() {
        return null;
    }

    boolean getCheckMode() {
        return this.mIsCheckMode;
    }

    /**
     * Flattens every group's selection into a new list, built fresh on each call. Its order
     * follows the map's iteration order, not the display order.
     */
    ArrayList<Integer> getCheckedList() {
        ArrayList<Integer> checkedList = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Integer>> entry : mCheckedMap.entrySet()) {
            if (entry.getValue() == null) continue;
            for (Integer num : entry.getValue()) {
                checkedList.add(num);
            }
        }

        String message = "checkedList all size " + checkedList.size();

        return checkedList;
    }

    /**
     * Rebuilds the whole flattened list just to count it.
     */
    int getCheckedListSize() {
        return getCheckedList().size();
    }

    ArrayList<Integer> getCheckedSuccessList() {
        return null;
    }

    /**
     * Returns -1 when the cursor is missing or closed, for any backup row, or when positioning or
     * reading fails. The checking methods skip negative ids, so those rows stay unselectable.
     */
    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        Cursor cursor = getChild(groupPosition, childPosition);
        if (cursor == null || cursor.isClosed()) {
            return -1;
        }
        if (getGroupId(groupPosition) == 200) {
            return -1;
        }
        try {
            if (cursor.moveToPosition(childPosition)) {

                return cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return -1;
    }

    /**
     * Every child of a group shares one cursor; this moves it to childPosition and returns it. A
     * caller must read its row before anything else calls getChild on the same group. An
     * out-of-range position leaves the cursor where it was, and the result may be null or closed.
     */
    @Override
    public Cursor getChild(final int groupPosition, final int childPosition) {
        final Cursor cursor = mChildrenCursors.get((int) getGroupId(groupPosition));

        if (null != cursor && !cursor.isClosed()) {
            if (childPosition < cursor.getCount()) {
                try {
                    cursor.moveToPosition(childPosition);
                } catch (IllegalStateException e) {
                    String message = "getChild when cursor is not initialized correctly:" + e.getMessage();
                }
            }
        }
        return cursor;
    }

    /**
     * A group with no stored cursor reports 0 rows.
     */
    @Override
    public int getChildrenCount(final int groupPosition) {
        final Cursor cursor = mChildrenCursors.get((int) getGroupId(groupPosition));
        return null == cursor ? 0 : cursor.getCount();
    }

    /**
     * Failed, finished and backup groups map directly to one type. Any other group reads the row's
     * "state" column, defaulting to 2: 105 gives TYPE_PAUSE, 100 gives TYPE_PENDING, and anything
     * else gives TYPE_RUNNING. A closed or empty cursor also gives TYPE_RUNNING.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        switch ((int) getGroupId(groupPosition)) {
            case 106:
                return TYPE_FAILED;

            case 110:
                return TYPE_FINISHED;

            case 200:
                return TYPE_BACKUP;

            default:
                Cursor cursor = getChild(groupPosition, childPosition);
                if (cursor.isClosed() || cursor.getCount() == 0) {
                    return TYPE_RUNNING;
                } else {
                    final int state = CursorExtKt.getIntOrDefault(cursor, "state", 2);
                    switch (state) {
                        case 105:
                            return TYPE_PAUSE;

                        case 100:
                            return TYPE_PENDING;

                        default:
                            return TYPE_RUNNING;
                    }
                }
        }
    }

    @Override
    public int getChildTypeCount() {
        return 6;
    }

    /**
     * A reused convertView comes from the list's recycler for the same child type. So a backup row
     * is only ever recycled into another backup row and keeps a matching holder in its tag.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             final View convertView, final ViewGroup parent) {
        final Cursor cursor = getChild(groupPosition, childPosition);
        View view;
        if (convertView == null) {
            view = newChildView(parent, groupPosition);
        } else {
            view = convertView;
        }

        bindChildView(view, groupPosition, cursor);
        return view;
    }

    /**
     * Resets the holder before the empty-cursor check, so a recycled row never shows stale
     * widgets, even when nothing else gets bound and null is returned. The child position is taken
     * from the cursor, which getChild has just moved to that row.
     */
    protected TransferTaskViewHolder bindChildView(final View view, final int groupPosition, final Cursor cursor) {
        final TransferTaskViewHolder holder = (TransferTaskViewHolder) view.getTag();
        initViewHolder(holder, groupPosition);
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            return null;
        }
        int position = cursor.getPosition();
        view.setTag(R.id.TAG_GROUPPOS, groupPosition);
        view.setTag(R.id.TAG_CHILDPOS, position);
        String sourceId = CursorExtKt.getStringOrDefault(cursor, "remote_url", "");
        String localId = CursorExtKt.getStringOrDefault(cursor, "local_url", "");
        String name = CursorExtKt.getStringOrDefault(cursor, "file_name", "");
        int type = getChildType(groupPosition, position);
        switch (type) {
            case TYPE_FAILED:
                onShowFailGroupView();
                bindFailedView(mContext, cursor, holder);
                break;

            case TYPE_FINISHED:
                bindFinishedView(mContext, cursor, holder);
                break;

            case TYPE_RUNNING:
                bindRunningView(mContext, cursor, holder);
                // Same as setting false: any running row means not all tasks are paused.
                mIsTasksAllPause &= false;
                break;

            case TYPE_PAUSE:
                bindPauseView(mContext, cursor, holder);
                // Leaves the flag unchanged, so it stays true only if no running or pending row
                // has been bound since the last setChildrenCursor.
                mIsTasksAllPause = true & mIsTasksAllPause;
                break;

            case TYPE_PENDING:
                bindPendingView(mContext, cursor, holder);
                mIsTasksAllPause &= false;
                break;

            case TYPE_BACKUP:
                String backupMessage = " remoteUrl = " + sourceId + " cursor count " + cursor.getCount();

                bindBackupView(mContext, cursor, holder);
                // Loads the local file into the icon. On failure the fallback icon replaces the
                // background frame; on success the background frame is shown instead. The null
                // checks cover holders built for non-backup rows.
                GlideImageLoader.getInstance().loadImage(localId, holder.icon, -1, -1, -1,
                        new GlideLoadingListener() {
                            @Override
                            public void onLoadStarted(@NonNull View view, @Nullable Drawable drawable) {
                            }

                            @Override
                            public void onLoadFailed(@NonNull View view, @Nullable Drawable drawable) {
                                if (holder.iconBackground != null) {
                                    holder.iconBackground.setVisibility(View.GONE);
                                    holder.iconDefault.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadSuccess(@NonNull View view, @NonNull Object o) {
                                if (holder.iconBackground != null) {
                                    holder.iconBackground.setVisibility(View.VISIBLE);
                                    holder.iconDefault.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onLoadCleared(@NonNull View view, @Nullable Drawable drawable) {
                            }
                        });
                break;

            default:
                break;
        }

        // Runs after the flag has been updated for this row, so the processing header reflects
        // every row bound so far.
        onShowProcessingGroupView();

        if (type != TYPE_BACKUP) {
            String contentType = CursorExtKt.getStringOrNull(cursor, "transmitter_type");
            String taskName = getTaskName(sourceId, name);

            // The cast holds because newChildView picked the full-filename layout under this same
            // flag.
            if (mShowFileFullName) {
                ((EllipsizeTextView) holder.title).setAndEllipsizeText(taskName);
            } else {
                holder.title.setText(taskName);
            }

            initThumbnail(type, holder.icon, taskName, localId, sourceId, contentType);
            int id = CursorExtKt.getIntOrDefault(cursor, "_id", -1);
            holder.btnBox.setTag(R.id.tag_first, id);

            // Outside check mode the checkbox stays hidden from initViewHolder. In check mode the
            // button box is hidden and the box is ticked if this id is selected in any group.
            if (mIsCheckMode) {
                holder.btnBox.setVisibility(View.INVISIBLE);
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.checkbox.setTag(id);
                holder.checkbox.setChecked(getCheckedList().contains(id));
            }
        }

        return holder;
    }

    /**
     * Hides per-row widgets before each bind so reused rows start blank and the bind methods show
     * only what they need. Backup holders are skipped because these fields are null for them.
     */
    private void initViewHolder(final TransferTaskViewHolder holder, final int group) {
        int groupId = (int) getGroupId(group);
        if (200 != groupId) {
            holder.btnBox.setVisibility(View.INVISIBLE);
            holder.taskStatus.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * When getIcon returns the generic image icon, the thumbnail is resized to 38x38 dp with
     * rounded corners and centered, and displayImage is asked to load an actual preview. Any other
     * icon is a small 17x20 dp static resource with square corners, fitted to the view.
     */
    private void initThumbnail(final int type, final View thumbnail, final String title, final String url,
                               final String sourceId, final String contentType) {
        int iconImg = getIcon(sourceId, url, contentType, title);
        boolean isDefaultIcon = iconImg == R.drawable.icon_list_image_n;
        ViewGroup.LayoutParams layoutParams = thumbnail.getLayoutParams();
        if (isDefaultIcon) {
            layoutParams.height = DeviceInfoUtils.dip2px(mContext, 38.0F);
            layoutParams.width = DeviceInfoUtils.dip2px(mContext, 38.0F);
            thumbnail.setLayoutParams(layoutParams);
            ((RoundedImageView) thumbnail).setCornerRadius(DeviceInfoUtils.dip2px(mContext, 4.0F));
            ((RoundedImageView) thumbnail).setScaleType(ImageView.ScaleType.CENTER);

            displayImage(type, (RoundedImageView) thumbnail, title, url, sourceId, contentType);
        } else {
            layoutParams.height = DeviceInfoUtils.dip2px(mContext, 20.0F);
            layoutParams.width = DeviceInfoUtils.dip2px(mContext, 17.0F);
            thumbnail.setLayoutParams(layoutParams);
            ((RoundedImageView) thumbnail).setCornerRadius(0f);
            ((RoundedImageView) thumbnail).setScaleType(ImageView.ScaleType.FIT_CENTER);

            ((RoundedImageView) thumbnail).setImageResource(iconImg);
        }
    }

    protected abstract void displayImage(final int type, final RoundedImageView thumbnail,
                                         final String title, final String url, final String sourceId, final String contentType);

    protected abstract int getIcon(final String sourceId, final String url, final String contentType, String title);

    protected abstract int getStatusTextRes();

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    /**
     * Returns the pair's group id, or 0 when the position has no group, which matches none of the
     * known ids.
     */
    @Override
    public long getGroupId(final int groupPosition) {
        final Pair<Integer, Integer> item = getGroup(groupPosition);
        return null == item ? 0 : item.first;
    }

    /**
     * Returns null for positions past the end, so callers such as getGroupId and getAllItemSize
     * handle a shrinking group list.
     */
    @Override
    public Pair<Integer, Integer> getGroup(final int groupPosition) {
        if (mGroups.isEmpty()) {
            return null;
        }

        if (groupPosition >= mGroups.size()) {
            return null;
        }

        return mGroups.get(groupPosition);
    }

    /**
     * The header variant is chosen only when a new view is inflated, but binding runs every time,
     * so cached header references always point at the latest view for that group.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final int id = (int) getGroupId(groupPosition);
            if (106 == id) {
                view = newFailedGroupView(parent);
            } else if (109 == id) {
                view = newProcessingGroupView(parent);
            } else {
                view = newGroupView();
            }
        }

        bindGroupView(view, groupPosition);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Adds the id under the group position without toggling. Negative ids from closed cursors or
     * backup rows are ignored.
     */
    void insertCheckedItem(int groupPosition, long pos) {
        int id = (int) getChildId(groupPosition, (int) pos);
        if (id < 0) return;
        addTask(groupPosition, id);

        if (this.mView != null) {
            this.mView.onSelectCountChange(getCheckedListSize());
        }
    }

    /**
     * Compares the selection count with the count of selectable rows; with no rows at all, 0 >= 0
     * reports everything as checked.
     */
    boolean isAllChecked() {
        int size = getCheckedListSize();
        int allItemsSize = getAllItemSize();
        return size >= allItemsSize;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    boolean isTasksAllPause() {
        return mIsTasksAllPause;
    }

    protected View newFailedGroupView(final ViewGroup parent) {
        return newGroupView();
    }

    protected View newProcessingGroupView(final ViewGroup parent) {
        return newGroupView();
    }

    /**
     * Does nothing until the failed header has been bound. Each call shows the right button with a
     * fixed label and replaces its listener with one that asks mView to reload.
     */
    protected void onShowFailGroupView() {
        if (null == mFailGroupView) {
            return;
        }

        final TextView right = mFailGroupView.findViewById(R.id.transfer_right_btn);
        right.setVisibility(View.VISIBLE);
        right.setText(2132279492);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mView.onReloadBtnClick();
            }
        });
    }

    /**
     * The label reflects the flag when the header is refreshed. The click listener reads the flag
     * again at click time, so it acts on the latest state even if the label is behind.
     */
    protected void onShowProcessingGroupView() {
        if (null == mProcessingGroupView) {
            return;
        }

        final TextView right = mProcessingGroupView.findViewById(R.id.transfer_right_btn);
        if (isTasksAllPause()) {
            right.setText(2132279493);
        } else {
            right.setText(2132279490);
        }

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isTasksAllPause()) {
                    mView.onStartAllBtnClick();
                } else {
                    mView.onPauseAllBtnClick();
                }
            }
        });
    }

    /**
     * Toggles the row's id in its group's selection, reports the new total, then refreshes so the
     * checkbox redraws.
     */
    void performCheckedItemClick(int groupPosition, int childPosition) {
        int id = (int) getChildId(groupPosition, childPosition);
        if (id < 0) return;

        if (mCheckedMap.get(groupPosition) != null && mCheckedMap.get(groupPosition).contains(id)) {
            removeTask(groupPosition, id);
        } else {
            addTask(groupPosition, id);
        }

        if (this.mView != null) {
            this.mView.onSelectCountChange(getCheckedListSize());
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from scratch so stale ids from removed rows do not linger. Rows with
     * negative ids, including every backup row, stay out.
     */
    void setAllItemChecked() {
        mCheckedMap.clear();

        int groupCount = getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            int childrenCount = getChildrenCount(i);
            for (int j = 0; j < childrenCount; j++) {
                int childId = (int) getChildId(i, j);
                if (childId >= 0) {
                    addTask(i, childId);
                }
            }
        }

        notifyDataSetChanged();

        if (this.mView != null) {
            this.mView.onSelectCountChange(getCheckedListSize());
        }
    }

    void setAllItemUnchecked() {
        mCheckedMap.clear();

        notifyDataSetChanged();

        if (this.mView != null) {
            this.mView.onSelectCountChange(getCheckedListSize());
        }
    }

    /**
     * Leaving check mode drops the selection; entering keeps any earlier one. The new mode is also
     * sent through MessageDispatcher under "message_extra_data".
     */
    void setCheckMode(final boolean enable) {
        mIsCheckMode = enable;

        if (!mIsCheckMode) {
            mCheckedMap.clear();
        }

        notifyDataSetChanged();

        final Bundle data = new Bundle();
        data.putBoolean("message_extra_data", enable);
        MessageDispatcher.ActionTracker.sendMessage(5017, 0, 0, data);

    }

    void setChildrenCursor(final int groupId, final Cursor cursor) {
        // Passes -1 as the type, which becomes mBackUpType if this is the backup group.
        setChildrenCursor(groupId, cursor, -1);
    }

    public void setFullSpeed(boolean isFullSpeed) {
        mIsFullSpeed = isFullSpeed;
    }

    /**
     * The order matters: the pause flag is reset before the refresh so rebinding can work it out
     * again from the new rows. initGroup runs before the cursor is stored, so an empty cursor
     * hides the group. Replacing a cursor does not close the old one here.
     */
    void setChildrenCursor(final int groupId, final Cursor cursor, final int type) {
        if (200 == groupId) {
            mBackUpType = type;
        }
        mIsTasksAllPause = true;
        if (mProcessingGroupItem.first == groupId) {
            mRunningTasks.clear();
        }

        initGroup(mGroups, groupId, cursor);

        if (cursor == null) {
            notifyDataSetChanged();
        } else {
            mChildrenCursors.put(groupId, cursor);
            notifyDataSetChanged();
        }

    }

    /**
     * The constructor starts every adapter as not purchased.
     */
    void setPurchasePrivilege(final boolean privilege) {
        mIsPurchased = privilege;
    }

    // Views of one task row; the backup row fills only part of them.
    static final class TransferTaskViewHolder {
        RoundedImageView icon;
        /**
         * Only backup rows fill these two; the image-load callbacks toggle between them.
         */
        RoundedImageView iconBackground;
        RoundedImageView iconDefault;
        TextView title;
        /**
         * Filled only for non-backup rows; initViewHolder hides them before each bind.
         */
        TextView taskStatus;
        TextView speedUpText;
        TextView desc;
        RelativeLayout btnBox;
        ImageView btnSrc;
        CheckBox checkbox;
        RotateProgress progressBar;
        RotateProgress progressBarBg;
        TextView videoType;
        RelativeLayout itemBox;
        TextView descRate;
        // The whole row.
        View contentLayout;
    }
}
