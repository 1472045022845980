/*
 * Binds a cursor of media buckets to check-box list rows, one row per album with its id, cover
 * path, name and item count, and tracks selected rows keyed by cursor position. Until the last row
 * has been bound once, isSelected seeds the selection by checking each bucket's folder against the
 * photo and video backup directories. A toggle flips the row's selection, and outside select-none
 * mode it refuses to uncheck the last selected row. The listener is notified only in normal mode.
 * Access to the selection is synchronized on the SparseArray, and getSelectedItems returns a
 * clone.
 */
package com.cyviren.compass.backup.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.system.util.file.PathUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.cyviren.compass.backup.album.PhotoBackupPathProcessor;
import com.cyviren.compass.backup.album.VideoBackupPathProcessor;
import com.cyviren.compass.backup.BackupPathManager;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class BucketsListAdapter extends CursorAdapter {
    /**
     * Set through setChoiceMode. In select-all and select-none modes, toggles still change the
     * selection but do not call the listener; only select-none allows clearing the last selected
     * item.
     */
    public static final int CHOICE_MODE_SELECT_ALL = 1;
    public static final int CHOICE_MODE_SELECT_NONE = 0;
    public static final int CHOICE_MODE_SELECT_NORMAL = -1;

    //当前选中bucket
    private final SparseArray<SelectedBucket> mSelectedItems;

    protected LayoutInflater mInflater;

    private int mChoiceMode = CHOICE_MODE_SELECT_NORMAL;
    private String mCurrentType;
    private IOnCheckBoxListener mIOnCheckBoxListener;
    /**
     * Becomes true once the last row is bound; from then on isSelected no longer seeds selections
     * from the backup directories.
     */
    private boolean mInitSelectedItems = false;

    public BucketsListAdapter(Context context, String type) {
        super(context, null, false);
        this.mCurrentType = type;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedItems = new SparseArray<>();
    }

    /**
     * 初始化选中项目：bucket路径等于或位于照片、视频备份目录下时选中
     */
    private void initSelectedItems(int position, SelectedBucket bucket) {
        // Both directory lists are rebuilt on every call, which means once for each row bound
        // while seeding is still active.
        List<String> photoBackupDirs = new BackupPathManager(
                new PhotoBackupPathProcessor()).getBackupDirs();

        List<String> videoBackupDirs = new BackupPathManager(
                new VideoBackupPathProcessor()).getBackupDirs();
        if (CollectionUtils.isEmpty(photoBackupDirs) &&
                CollectionUtils.isEmpty(videoBackupDirs)) {
            return;
        }
        for (String dirs : photoBackupDirs) {
            String backupDirs = dirs.toLowerCase();
            String bucketPath = bucket.getPath().toLowerCase();
            // Both sides are lowercased, so differences in case are ignored. Example: backup dir
            // /DCIM/Camera matches the bucket path /dcim/camera/sub through isParentPath, and
            // matches /dcim/camera through equality.
            if (isParentPath(backupDirs, bucketPath) || bucketPath.equals(backupDirs)) {
                addSelectedPosition(position, bucket);
                return;
            }
        }

        for (String dirs : videoBackupDirs) {
            String backupDirs = dirs.toLowerCase();
            String bucketPath = bucket.getPath().toLowerCase();
            if (isParentPath(backupDirs, bucketPath) || bucketPath.equals(backupDirs)) {
                addSelectedPosition(position, bucket);
                return;
            }
        }
    }

    public void addSelectedPosition(int position, SelectedBucket bucket) {
        synchronized (mSelectedItems) {
            // SparseArray.append is fastest for increasing keys, but it falls back to an ordinary
            // insert otherwise, so positions may arrive in any order.
            mSelectedItems.append(position, bucket);
        }
    }

    @Override
    public void bindView(View convertview, Context content, Cursor cursor) {
        // Captured as finals so the listener created below keeps this row's position and bucket
        // after the cursor moves on.
        final int position = cursor.getPosition();
        final ViewHolder holder = (ViewHolder)convertview.getTag();

        final String bucketId = cursor.getString(cursor.getColumnIndex("BUCKET_ID"));
        final String coverPath = cursor.getString(cursor.getColumnIndex("COVER_PHOTO_PATH_0"));
        GlideImageLoader.getInstance().displayImage(coverPath, holder.coverPhoto,
                R.drawable.local_file_bucket_cover_empty_icon, null);

        final String name = cursor.getString(cursor.getColumnIndex("NAME"));
        holder.titleText.setText(name);

        final int count = cursor.getInt(cursor.getColumnIndex("_count"));
        final String formatItemsCount = content.getString(R.string.jaldevel_format_items_count, count);
        holder.titleCount.setText(formatItemsCount);
        final SelectedBucket bucket = new SelectedBucket(count, name, bucketId, coverPath);
        // The old listener is detached before setChecked, so restoring a recycled view's state
        // does not fire a toggle meant for the previous row.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isSelected(position, bucket));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    StatisticsLogForMutilFields.getInstance().logEvent("album_choose_open");
                } else {
                    StatisticsLogForMutilFields.getInstance().logEvent("album_choose_close");
                }
                // If unchecking would leave at most zero selections outside select-none mode, the
                // box is re-checked with the listener detached, so the revert does not toggle
                // again, and a toast is shown.
                if (!isChecked && getSelectedCount() <= 1 && mChoiceMode != CHOICE_MODE_SELECT_NONE) {
                    holder.checkBox.setOnCheckedChangeListener(null);
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setOnCheckedChangeListener(this);
                    ToastUtils.showToast(R.string.jaldevel_at_least_choose_one);
                } else if (mIOnCheckBoxListener != null) {
                    buttonView.setChecked(isChecked);
                    // The selection is toggled from the map, not from isChecked: a selected
                    // position is removed and an unselected one is added.
                    if (isSelected(position, bucket)) {
                        removeSelectedPosition(position);
                    } else {
                        addSelectedPosition(position, bucket);
                    }
                    if (mChoiceMode != CHOICE_MODE_SELECT_ALL && mChoiceMode != CHOICE_MODE_SELECT_NONE) {
                        mIOnCheckBoxListener.onCheckBoxListener();
                    }
                }
            }
        });
        // Marks seeding as finished once the final cursor row is bound; rows bound earlier were
        // already seeded through isSelected.
        if (position == (getCount() - 1)) {
            mInitSelectedItems = true;
        }
    }

    public void clearSelectItem() {
        synchronized (mSelectedItems) {
            mSelectedItems.clear();
        }
    }

    public int getSelectedCount() {
        synchronized (mSelectedItems) {
            return mSelectedItems.size();
        }
    }

    public SparseArray<SelectedBucket> getSelectedItems() {
        synchronized (mSelectedItems) {
            // Returns a copy, so callers can iterate it without holding the lock and without
            // seeing later changes.
            return mSelectedItems.clone();
        }
    }

    public boolean isParentPath(String parentPath, String childPath) {
        // The trailing separator keeps sibling prefixes from matching. Example: parent /a/b
        // becomes /a/b/, so /a/bc is rejected and /a/b/c is accepted.
        if (!parentPath.endsWith(PathUtils.FILE_SEPARATOR)) {
            parentPath = parentPath + PathUtils.FILE_SEPARATOR;
        }
        return childPath.startsWith(parentPath);
    }

    public boolean isSelected(int position, SelectedBucket bucket) {
        // While seeding is active, this query has a side effect: it may add the position if the
        // bucket's folder lies in a backup directory.
        if (!mInitSelectedItems) {
            initSelectedItems(position, bucket);
        }

        synchronized (mSelectedItems) {
            return mSelectedItems.indexOfKey(position) >= 0;
        }
    }

    /**
     * 创建一个新的listitemview，并且设置需要的相关标志
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View item = mInflater.inflate(R.layout.local_file_bucket_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.coverPhoto = (RoundedImageView)item.findViewById(R.id.cover_photo);
        viewHolder.titleText = (TextView)item.findViewById(R.id.title_text);
        viewHolder.titleCount = (TextView)item.findViewById(R.id.title_count);
        viewHolder.checkBox = (CheckBox)item.findViewById(R.id.item_check_box);
        viewHolder.checkBox.setTag(cursor);
        item.setTag(viewHolder);

        return item;
    }

    public void removeSelectedPosition(int position) {
        synchronized (mSelectedItems) {
            mSelectedItems.remove(position);
        }
    }

    public void setChoiceMode(int type) {
        this.mChoiceMode = type;
    }

    public void setOnCheckBoxListener(IOnCheckBoxListener listener) {
        this.mIOnCheckBoxListener = listener;
    }

    class ViewHolder {
        public RoundedImageView coverPhoto;
        public TextView titleText;
        public TextView titleCount;
        public CheckBox checkBox;
    }

    public interface IOnCheckBoxListener {
        void onCheckBoxListener();
    }

}
