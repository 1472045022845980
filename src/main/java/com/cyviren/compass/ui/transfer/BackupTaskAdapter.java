/*
 * Turns backup tasks held in cursors into an expandable transfer list with three groups: in
 * progress (id 109), failed (106) and finished (110). adjustOrder pairs each group id with its
 * title string resource, and addGroups puts each pair in a fixed slot. The bind methods then fill
 * each row by its state and tag its button box with the task id, a state code and the local path.
 * The in-progress group's cursor is read for a COUNT column instead of one row per task, so
 * counting, child ids and check clicks treat that group apart. register and unregister add and
 * remove this adapter as a compression listener, and unregister also clears the main-thread
 * handler.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.cyviren.compass.backup.CompressManager;
import com.cyviren.compass.backup.ICompressListener;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.ui.preview.OpenFileHelper;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;
import com.cyviren.compass.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Backup flavour of the transfer adapter; it also receives compression callbacks once register has
 * been called.
 */
class BackupTaskAdapter extends TransferTaskAdapter implements ICompressListener {
    /**
     * Holder of the most recently bound running row; each call to bindRunningView that finds an id
     * overwrites it.
     */
    private TransferTaskViewHolder runningHolder;
    private Handler mainHandler;
    private int runningPosition;

    BackupTaskAdapter(Activity activity, ITransferListView listView) {
        // The titles come in processing, failed, finished order, the same index order adjustOrder
        // reads from states[0], states[1] and states[2].
        super(activity, new int[] {
                R.string.operation_in_process_tab_ev_text,
                R.string.operation_failed_text,
                R.string.finished_text
        }, listView);

        runningPosition = -1;
        // Bound to the main looper so anything posted runs on the UI thread; unregister removes
        // pending work and drops this reference.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void register() {
        // Pair each call with unregister, which removes the same listener from the shared
        // CompressManager.
        CompressManager.getInstance().addListener(this);
    }

    @Override
    protected void addGroups(Pair<Integer, Integer> groups[], int groupId) {
        // Slots are fixed by group id, not by arrival order: processing goes to 0, failed to 1,
        // finished to 2, and an unknown id leaves the array untouched.
        if (groupId == mFailedGroupItem.first) {
            groups[1] = mFailedGroupItem;
        } else {
            if (groupId == mProcessingGroupItem.first) {
                groups[0] = mProcessingGroupItem;
            } else {
                if (groupId == mFinishedGroupItem.first) {
                    groups[2] = mFinishedGroupItem;
                }
            }
        }
    }

    @Override
    protected void adjustOrder(int[] states) {
        // group ids: 109 processing, 106 failed, 110 finished
        mProcessingGroupItem = new Pair<>(109, states[0]);
        // Each pair holds the group id first and a title string resource second; bindGroupView
        // formats that resource with the group's item count.
        mFailedGroupItem = new Pair<>(106, states[1]);
        mFinishedGroupItem = new Pair<>(110, states[2]);
    }

    /**
     * Returns 0 for a null or closed cursor. For the processing group, a one-row cursor whose
     * COUNT column holds 5 yields 5, while other groups return their row count.
     */
    public int getGroupItemCount(int groupPosition) {
        Cursor cursor = mChildrenCursors.get((int) getGroupId(groupPosition));
        int itemCount = 0;
        if ((cursor != null) && (!cursor.isClosed())) {
            // A processing cursor with no rows drops to the else branch and gives 0, so COUNT is
            // read only when a first row exists.
            if ((getGroupId(groupPosition) == 109L) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                itemCount = cursor.getInt(cursor.getColumnIndex("COUNT"));
            } else {
                itemCount = cursor.getCount();
            }
        }
        return itemCount;
    }

    @Override
    protected TransferTaskViewHolder bindChildView(View view, int groupPosition, Cursor cursor) {
        // Processing rows lose their button box and checkbox, so they can be neither acted on nor
        // checked; the background is set after the base binding.
        TransferTaskViewHolder holder = super.bindChildView(view, groupPosition, cursor);
        long state = getGroupId(groupPosition);
        if (state == 109L) {
            holder.btnBox.setVisibility(View.GONE);
            holder.checkbox.setVisibility(View.GONE);
        }

        updateItemBackground(state, holder);
        return holder;
    }

    @Override
    protected void bindFailedView(Context context, Cursor cursor, TransferTaskViewHolder viewHolder) {
        viewHolder.desc.setVisibility(View.VISIBLE);
        viewHolder.desc.setTextColor(context.getResources().getColor(R.color.red));
        // extra_info holds the failure code; the switch maps known codes to messages, and any
        // other code, say 42, is shown through common_error_tip with the raw number.
        int extraInfo = cursor.getInt(cursor.getColumnIndex("extra_info"));
        String localPath = cursor.getString(cursor.getColumnIndex("local_url"));
        String remoteUrl = cursor.getString(cursor.getColumnIndex("remote_url"));
        switch (extraInfo) {
            case 9:
                viewHolder.desc.setText(context.getString(R.string.backup_error_no_sdcard));
                break;
            case 10:
                viewHolder.desc.setText(context.getString(R.string.backup_error_no_sdcard_permission));
                break;
            case 11:
                viewHolder.desc.setText(context.getString(R.string.backup_error_sdcard_disconnect));
                break;
            case 7:
                viewHolder.desc.setText(context.getString(R.string.backup_error_file_not_exist));
                break;
            case 8:
                viewHolder.desc.setText(context.getString(R.string.backup_error_no_read_permission));
                break;
            case 6:
                viewHolder.desc.setText(context.getString(R.string.backup_error_file_can_not_read));
                break;
            case 2:
                viewHolder.desc.setText(mContext.getString(R.string.cloud_file_no_network));
                break;
            case 113:
                viewHolder.desc.setText(context.getString(R.string.not_enough_space));
                break;
            // Codes 113 and 114 share the same not-enough-space message.
            case 114:
                viewHolder.desc.setText(context.getString(R.string.not_enough_space));
                break;
            case 116:
                viewHolder.desc.setText(context.getString(R.string.server_error));
                break;
            case 112:
                viewHolder.desc.setText(context.getString(R.string.net_err));
                break;
            case 115:
                viewHolder.desc.setText(context.getString(R.string.paid_error));
                break;
            default:
                viewHolder.desc.setText(context.getString(R.string.common_error_tip, extraInfo));
        }

        viewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
        // These tags let a click handler read the row's id, state 106 and path straight from the
        // view.
        viewHolder.btnBox.setTag(R.id.TAG_ID, cursor.getInt(cursor.getColumnIndex("_id")));
        viewHolder.btnBox.setTag(R.id.TAG_STATE, 106);
        viewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, localPath);
        viewHolder.btnBox.setVisibility(View.GONE);
        viewHolder.btnSrc.setVisibility(View.GONE);
        viewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindFinishedView(Context context, Cursor cursor, TransferTaskViewHolder viewHolder) {
        viewHolder.desc.setVisibility(View.VISIBLE);
        // Finished rows show the formatted size, a space, then the formatted date, with 0 passed
        // as the default for each column.
        viewHolder.desc.setText(FileSizeFormatter.format(CursorExtKt.getLongOrDefault(cursor, "size", 0L))
                + " " + DateFormatFactory.format(CursorExtKt.getLongOrDefault(cursor, "date", 0L)));
    }

    @Override
    protected void bindGroupView(View view, int groupPosition) {
        // The group's second value is a format string resource that takes the item count as its
        // only argument.
        int titleResId = (Integer) getGroup(groupPosition).second;
        String tab = mContext.getString(titleResId, new Object[] {
                getGroupItemCount(groupPosition)
        });
        ((TextView) view.findViewById(R.id.left_text)).setText(tab);
        TextView button = (TextView) view.findViewById(R.id.transfer_right_btn);
        // Each group view is kept in a field so the onShow methods can set up its right button.
        // Processing and unknown groups hide that button.
        if (109 == (int) getGroupId(groupPosition)) {
            mProcessingGroupView = view;
            button.setVisibility(View.GONE);
        } else {
            if (106 == (int) getGroupId(groupPosition)) {
                mFailGroupView = view;
                onShowFailGroupView();
            } else {
                if (110 == (int) getGroupId(groupPosition)) {
                    mFinishedGroupView = view;
                    onShowFinishedGroupView();
                } else {
                    button.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void bindPauseView(Context context, Cursor cursor, TransferTaskViewHolder viewHolder) {
        long offset = cursor.getLong(cursor.getColumnIndex("offset_size"));
        long size = cursor.getLong(cursor.getColumnIndex("size"));
        // Percent done, worked out in long arithmetic: offset 250 of size 1000 gives 25. A size of
        // 0 gives 0 instead of dividing by zero.
        int process = (size == 0L) ? 0 : (int) (offset * 100 / size);
        String path = cursor.getString(cursor.getColumnIndex("local_url"));
        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.progressBar.setProgress(process, false);
        viewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
        viewHolder.desc.setVisibility(View.VISIBLE);
        viewHolder.desc.setText(formatDesc(context, offset, size));
        viewHolder.taskStatus.setVisibility(View.VISIBLE);
        // Paused rows show the text from getStatusTextRes, the paused message.
        viewHolder.taskStatus.setText(getStatusTextRes());
        viewHolder.btnBox.setVisibility(View.GONE);
        viewHolder.btnBox.setTag(R.id.TAG_ID, cursor.getInt(cursor.getColumnIndex("_id")));
        // State code 105 marks a paused row in the button tags, next to 104 for running and 106
        // for failed.
        viewHolder.btnBox.setTag(R.id.TAG_STATE, 105);
        viewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, path);
        viewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindPendingView(Context context, Cursor cursor, TransferTaskViewHolder viewHolder) {
        // The base class does the pending binding; only the path tag is added, so pending rows
        // carry the same path tag as the other states.
        super.bindPendingView(context, cursor, viewHolder);
        String path = cursor.getString(cursor.getColumnIndex("local_url"));
        viewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, path);
    }

    @Override
    protected void bindRunningView(Context context, Cursor cursor, TransferTaskViewHolder viewHolder) {
        Integer runID = CursorExtKt.getIntOrNull(
                cursor,
                cursor.getColumnIndex("_id")
        );
        // A row without an id returns before any field is touched, so the view keeps whatever it
        // showed before.
        if (runID == null) {
            return;
        }
        // The id goes into mRunningTasks, and runningHolder now points at this row.
        mRunningTasks.add(runID);
        runningHolder = viewHolder;
        long speed = cursor.getLong(cursor.getColumnIndex("rate"));
        String path = cursor.getString(cursor.getColumnIndex("local_url"));
        // A negative rate is clamped to 0, so the speed text never shows a negative value and the
        // waiting check below treats it as no speed.
        if (speed < 0L) {
            speed = 0L;
        }

        int compressStatus = cursor.getInt(cursor.getColumnIndex("extra_info"));
        String strLog = "UploadTaskAdapter bindBackupView extraInfo:" + compressStatus + " speed:" + speed;
        // a video still waiting for compression shows a waiting hint instead of progress
        if ((FileType.isVideo(path)) && (compressStatus == 117) && (speed <= 0L)) {
            // All three must hold; a video with extra_info 117 but a speed above 0 takes the
            // progress branch.
            viewHolder.desc.setVisibility(View.VISIBLE);
            viewHolder.desc.setText(R.string.waiting_for_compress);
            viewHolder.taskStatus.setVisibility(View.GONE);
        } else {
            long offset = cursor.getLong(cursor.getColumnIndex("offset_size"));
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            int progress = 0;
            // Progress stays 0 unless both offset and size are positive. A tiny start such as 5 of
            // 1000 rounds down to 0 and is raised to 1, so a started task never shows 0.
            if ((offset > 0L) && (size > 0L)) {
                progress = (int) (offset * 100 / size);
                if (progress <= 0) {
                    progress = 1;
                }
            }
            // The bar is made invisible but still gets its value; the description shows offset and
            // size, and the status shows the speed.
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setProgress(progress, false);
            viewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_pause);
            viewHolder.desc.setVisibility(View.VISIBLE);
            viewHolder.desc.setText(formatDesc(context, offset, size));
            viewHolder.taskStatus.setText(context.getString(R.string.transfer_item_speed_status, new Object[] {
                    FileSizeFormatter.format(speed)
            }));
            viewHolder.taskStatus.setVisibility(View.VISIBLE);
        }

        viewHolder.btnBox.setVisibility(View.GONE);
        // The id read from the cursor is reused here, so the tag matches the entry added to
        // mRunningTasks.
        viewHolder.btnBox.setTag(R.id.TAG_ID, runID);
        viewHolder.btnBox.setTag(R.id.TAG_STATE, 104);
        viewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, path);
        viewHolder.btnBox.setOnClickListener(this);
    }

    /**
     * Does nothing until the finished group view has been bound. The button then becomes the
     * backup file manager link and opens the directory for a CloudFile built from SOURCE_LABEL.
     */
    protected void onShowFinishedGroupView() {
        View groupView = mFinishedGroupView;
        if (groupView == null) {
            return;
        }
        TextView transferBtn = (TextView) groupView.findViewById(R.id.transfer_right_btn);
        transferBtn.setText(R.string.nav_backup_file_manage_title);
        transferBtn.setOnClickListener(v -> {
            CloudFile file = new CloudFile(CloudFileConstants.SOURCE_LABEL);
            new OpenFileHelper().openDir(mActivity, file);
        });
    }

    @Override
    protected void displayImage(int type, RoundedImageView imageView, String path, String serverPath, String
                                        fileName, String category) {
        // Thumbnails are loaded from serverPath, with the same list-image drawable passed for all
        // three drawable slots.
        GlideImageLoader.getInstance().loadImageSized(
                serverPath,
                imageView,
                R.drawable.icon_list_image_n,
                R.drawable.icon_list_image_n,
                R.drawable.icon_list_image_n,
                null
        );
    }

    /**
     * The processing group needs no extra header setup; bindGroupView already hides its button.
     */
    @Override
    protected void onShowProcessingGroupView() {}

    protected void updateItemBackground(long order, TransferTaskViewHolder viewHolder) {
        // Processing rows get a plain white background, and rows in the other groups get the
        // list-item background drawable.
        if (order == 109L) {
            viewHolder.itemBox.setBackgroundResource(R.color.white);
        } else {
            viewHolder.itemBox.setBackgroundResource(R.drawable.list_item_white_gray_background);
        }
    }

    public void unregister() {
        // The listener is removed first, then every pending callback and message on the handler,
        // and the handler reference is cleared.
        CompressManager.getInstance().removeListener(this);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
    }

    /**
     * Sums the children of all non-null groups except processing; failed 2 and finished 5 give 7,
     * whatever the processing group holds.
     */
    @Override
    protected int getAllItemSize() {
        int itemSize = 0;
        int groupSize = getGroupCount();
        for (int i = 0; i < groupSize; i++) {
            if (getGroup(i) == null || (109 == (int) getGroup(i).first)) {
                continue;
            }
            itemSize += getChildrenCount(i);
        }
        return itemSize;
    }

    @Override
    ArrayList<Integer> getCheckedFailList() {
        ArrayList<Integer> checkedList = new ArrayList<>();
        // mCheckedMap is keyed by group position, so each key is turned into a group id, and only
        // the failed group (106) contributes its checked ids.
        for (Map.Entry<Integer, ArrayList<Integer>> entry : mCheckedMap.entrySet()) {
            int groupPos = entry.getKey();
            long groupID = getGroupId(groupPos);

            if ((entry.getValue() != null) && (groupID == 106L)) {
                for (Integer id : entry.getValue()) {
                    checkedList.add(id);
                }
            }
        }

        String strLog = "getCheckedFailList ,checkedList fail size " + checkedList.size();
        return checkedList;
    }

    @Override
    ArrayList<Integer> getCheckedSuccessList() {
        // The same walk as the failed list, keeping only ids checked in the finished group (110).
        ArrayList<Integer> checkedList = new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Integer>> entry : mCheckedMap.entrySet()) {
            int groupPos = entry.getKey();
            long groupID = getGroupId(groupPos);

            if ((entry.getValue() != null) && (groupID == 110L)) {
                for (Integer id : entry.getValue()) {
                    checkedList.add(id);
                }
            }
        }

        String strLog = "getCheckedFailList ,checkedList success size " + checkedList.size();
        return checkedList;
    }

    /**
     * Returns -1 for a null or closed cursor, for any processing row, or when offset is out of
     * range; otherwise it returns the _id of the row at offset.
     */
    @Override
    public long getChildId(int pos, int offset) {
        Cursor cursor = getChild(pos, offset);
        if ((cursor == null) || (cursor.isClosed())) {
            return -1L;
        } else {
            if (getGroupId(pos) == 109L) {
                return -1L;
            } else {
                if (cursor.moveToPosition(offset)) {
                    return cursor.getInt(cursor.getColumnIndex("_id"));
                }
                return -1L;
            }
        }
    }

    @Override
    protected int getIcon(String path, String remoteUrl, String urlAction, String category) {
        int res;
        // A safe-box path always gets the lock icon; other paths get an icon chosen by category.
        if (CloudFileConstants.isSafeBoxPath(path)) {
            res = R.drawable.safe_box_lock_icon;
        } else {
            res = FileType.getListDrawableId(category);
        }
        return res;
    }

    @Override
    void performCheckedItemClick(int groupPosition, int offset) {
        // The base class handles the check first; a negative child id, as for processing rows or
        // unreadable cursors, then shows a toast saying the item can't be checked.
        super.performCheckedItemClick(groupPosition, offset);
        if ((int) getChildId(groupPosition, offset) < 0) {
            SafeToast.makeText(mContext, R.string.backup_item_can_not_check, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getStatusTextRes() {
        return R.string.transfer_msg_paused;
    }

    @Override
    public void onClick(View view) {}
}
