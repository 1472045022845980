/*
 * Binds album cursor rows to list items showing a cover, name, media count and checkbox, and
 * tracks the checked albums in a SparseArray keyed by cursor position. Until the last row has been
 * bound, each isSelected call pre-selects a row whose path equals, or lies under, a saved photo or
 * video backup path. Checkbox taps toggle the stored selection and refuse to uncheck the last
 * selected album unless the mode is select-none. They notify the listener only in normal mode.
 * Every selection method locks the array, and getSelectedItems hands out a clone.
 */
package com.jaldevel.drive.backup.ui;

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

import com.jaldevel.drive.R;
import com.jaldevel.drive.backup.BucketDataLoader;
import com.jaldevel.drive.backup.album.BackupDirSource;
import com.jaldevel.drive.backup.album.VideoAlbumSource;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.kernel.android.util.file.FileUtils;
import com.jaldevel.drive.kernel.util.CollectionUtils;
import com.jaldevel.drive.kernel.util.ToastUtils;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 图片等的相册列表，采用 CursorAdapter
 */
public class BucketsListAdapter extends CursorAdapter {
    /**
     * In normal mode (-1) each user toggle is forwarded to the listener. Select-all (1) and
     * select-none (0) update the selection silently, and select-none also allows unchecking the
     * last album.
     */
    public static int CHOICE_MODE_SELECT_NORMAL = -1;
    public static int CHOICE_MODE_SELECT_ALL = 1;
    public static int CHOICE_MODE_SELECT_NONE = 0;
    protected LayoutInflater mInflater;
    /**
     * Checked albums keyed by cursor position; every read and write synchronizes on this array.
     */
    private final SparseArray<BucketItem> mSelectedItems;
    private IOnCheckBoxListener mIOnCheckBoxListener;
    // 是否全选
    private int mChoiceMode = CHOICE_MODE_SELECT_NORMAL;
    // 是否默认选择
    private boolean mInitSelectedItems = false;
    private String mCurrentType;

    public BucketsListAdapter(Context context, String type) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // supplied.
        super(context, null, false);
        mCurrentType = type;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedItems = new SparseArray<>();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_bucket_view, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.coverImage = (RoundedImageView) view
                .findViewById(R.id.roundedImageView);
        holder.nameText = (TextView) view.findViewById(R.id.tv_album_name);
        holder.countText = (TextView) view.findViewById(R.id.tv_media_count);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_choose);

        // The tag is the adapter's shared cursor, which moves from row to row, so it does not pin
        // this row's position.
        holder.checkBox.setTag(cursor);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Captured for the listener; selection follows positions, so a reordered or replaced
        // cursor would shift which albums count as selected.
        final int position = cursor.getPosition();

        final ViewHolder holder = (ViewHolder) view.getTag();

        final String bucketId = cursor.getString(cursor
                .getColumnIndex("BUCKET_ID"));
        String coverPath = cursor.getString(cursor
                .getColumnIndex("COVER_PHOTO_PATH_0"));

        GlideImageLoader.getInstance().displayImage(coverPath, holder.coverImage, R.drawable.cloudp_image_default_small, null);
        String displayName = cursor.getString(cursor
                .getColumnIndex("NAME"));
        holder.nameText.setText(displayName);

        int mediaCount = cursor.getInt(cursor.getColumnIndex("_count"));
        String media_count = context.getString(R.string.backup_dir_item_media_count, mediaCount);
        holder.countText.setText(media_count);
        final BucketItem bucketItem = new BucketItem(mediaCount, displayName, bucketId, coverPath);
        // The listener is detached before restoring the check state, so a recycled view does not
        // fire the previous row's listener.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isSelected(position, bucketItem));
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("album_choose_open");
                        } else {
                            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("album_choose_close");
                        }

                        // Unchecking with one or fewer albums selected is reverted: the box is
                        // re-checked with the listener detached to avoid re-entry, and a toast is
                        // shown. Example: only "Camera" selected, user unchecks it, count is 1,
                        // box returns to checked.
                        if (!isChecked
                                && getSelectedCount() <= 1
                                && mChoiceMode != CHOICE_MODE_SELECT_NONE) {
                            // 弹出提示
                            holder.checkBox.setOnCheckedChangeListener(null);
                            holder.checkBox.setChecked(true);
                            holder.checkBox.setOnCheckedChangeListener(this);
                            ToastUtils.showToast(R.string.choose_backuping);
                            return;
                        }

                        // With no listener set, a tap changes only the checkbox, not the stored
                        // selection.
                        if (mIOnCheckBoxListener == null) {
                            return;
                        }

                        buttonView.setChecked(isChecked);
                        // Toggles from the stored state rather than isChecked, so the stored set
                        // stays consistent with itself.
                        if (isSelected(position, bucketItem)) {
                            removeSelectedPosition(position);
                        } else {
                            addSelectedPosition(position, bucketItem);
                        }

                        // In bulk modes the selection is still updated, but the listener is not
                        // called for each row.
                        if (mChoiceMode == CHOICE_MODE_SELECT_ALL
                                || mChoiceMode == CHOICE_MODE_SELECT_NONE) {
                            return;
                        }
                        mIOnCheckBoxListener.onCheckBoxListener();
                    }
                });

        // Binding the last row ends pre-selection. Example: with 5 rows, binding position 4 sets
        // the flag, and later isSelected calls only read the stored set.
        if (position == (getCount() - 1)) {
            mInitSelectedItems = true;
        }
    }

    public void setChoiceMode(int choiceMode) {
        this.mChoiceMode = choiceMode;
    }

    /**
     * 按已保存的路径默认勾选相册
     */
    private void initSelectedItems(int position, BucketItem item) {
        // Saved photo and video backup paths are reloaded on each call.
        BucketDataLoader photoBucketDataLoader = new BucketDataLoader(
                new BackupDirSource());
        List<String> photoPaths = photoBucketDataLoader.loadPaths();
        BucketDataLoader videoBucketDataLoader = new BucketDataLoader(
                new VideoAlbumSource());
        List<String> videoPaths = videoBucketDataLoader.loadPaths();

        if (CollectionUtils.isEmpty(photoPaths) && CollectionUtils.isEmpty(videoPaths)) {
            return;
        }
        for (String eleme : photoPaths) {

            // The comparison ignores case. Example: a saved "/sdcard/DCIM" selects the album
            // "/sdcard/dcim/Camera".
            eleme = eleme.toLowerCase();
            String itemPathLowerCase = item.getPath().toLowerCase();
            // 是否是同一个目录，或者是其父目录
            if (isParentPath(eleme, itemPathLowerCase)
                    || itemPathLowerCase.equals(eleme)) {
                addSelectedPosition(position, item);
                return;
            }
        }

        for (String eleme : videoPaths) {
            eleme = eleme.toLowerCase();
            String itemPathLowerCase = item.getPath().toLowerCase();
            if (isParentPath(eleme, itemPathLowerCase)
                    || itemPathLowerCase.equals(eleme)) {
                addSelectedPosition(position, item);
                break;
            }
        }
    }

    /**
     * SparseArray.append acts like put when the key is not the largest, so a duplicate position
     * replaces its item.
     */
    public void addSelectedPosition(int position, BucketItem item) {
        synchronized (mSelectedItems) {
            mSelectedItems.append(position, item);
        }
    }

    public void removeSelectedPosition(int position) {
        synchronized (mSelectedItems) {
            mSelectedItems.remove(position);
        }
    }

    /**
     * While pre-selection is active, this query may add the item as a side effect.
     */
    public boolean isSelected(int position, BucketItem item) {
        if (!mInitSelectedItems) {
            initSelectedItems(position, item);
        }
        synchronized (mSelectedItems) {
            return mSelectedItems.indexOfKey(position) >= 0;
        }
    }

    public int getSelectedCount() {
        synchronized (mSelectedItems) {
            return mSelectedItems.size();
        }
    }

    /**
     * The clone is a shallow copy, so callers can iterate it without holding the lock while
     * sharing the BucketItem objects.
     */
    public SparseArray<BucketItem> getSelectedItems() {
        synchronized (mSelectedItems) {
            return mSelectedItems.clone();
        }
    }

    public void clearSelectItem() {
        synchronized (mSelectedItems) {
            mSelectedItems.clear();
        }
    }

    /**
     * The separator is appended so "/a/b" is not taken as the parent of "/a/bc". Equal paths
     * return false here, so callers check equality separately.
     */
    public boolean isParentPath(String parentPath, String childPath) {
        if (!parentPath.endsWith(FileUtils.FILE_NAME_SEPARATOR)) {
            parentPath += FileUtils.FILE_NAME_SEPARATOR;
        }

        return childPath.startsWith(parentPath);
    }

    public void setOnCheckBoxListener(IOnCheckBoxListener iOnCheckBoxListener) {
        this.mIOnCheckBoxListener = iOnCheckBoxListener;
    }

    /**
     * Called after a user toggle updates the selection, and only in normal mode.
     */
    public interface IOnCheckBoxListener {
        void onCheckBoxListener();
    }

    /**
     * Cached in the view's tag, so bindView skips findViewById on recycled views.
     */
    class ViewHolder {
        public RoundedImageView coverImage;
        public TextView nameText;
        public TextView countText;
        public CheckBox checkBox;
    }
}
