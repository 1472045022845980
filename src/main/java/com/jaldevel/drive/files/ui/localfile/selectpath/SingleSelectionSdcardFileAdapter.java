/*
 * Cursor adapter for the local directory picker list. The constructor reads the added paths, the
 * current directory and the source type from the bundle, and resolves the default and second
 * storage roots once. bindView reads FILE_PATH and FILE_NAME, plus IS_DIR through isDir, by column
 * name, and sets each row's selected indicator, its "already added" label, its click target and
 * its icon. A click on a selectable row reports its position to the listener set with
 * setSelectChangeListener, and getFileAtPosition turns a row into a FileItem.
 */
package com.jaldevel.drive.files.ui.localfile.selectpath;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.files.ui.localfile.baseui.ICurrentPositionSelectedListener;
import com.jaldevel.drive.files.ui.localfile.baseui.SingleSelectionBaseCursorAdapter;
import com.jaldevel.drive.kernel.android.util.StorageUtils.StoragePaths;
import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.localfile.model.FileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 提供SingleSelectionSdcardFileFragment 所需的适配器。
 * 
 */
public class SingleSelectionSdcardFileAdapter extends SingleSelectionBaseCursorAdapter {

    private static final String TAG = "SingleSelectionSdcardFileAdapter";

    private final String defaultStorageFilePath;
    private final String secondStorageFilePath;
    private String mCurrentDirectory;
    private ArrayList<String> mAddedPaths;
    private ICurrentPositionSelectedListener mCurrentPositionSelectedListener;
    private int mFromType;

    /**
     * A null bundle leaves mAddedPaths and mCurrentDirectory null and mFromType at 0, so no row is
     * pre-marked and none shows as already added.
     */
    public SingleSelectionSdcardFileAdapter(Context context, Bundle bundle) {
        super(context);
        if (bundle != null) {
            mAddedPaths = bundle.getStringArrayList(ADDED_PATHS);
            mCurrentDirectory = bundle.getString("current_directory");
            mFromType = bundle.getInt("com.jaldevel.drive.ui.localfile.test.SingleSelectionSdcardFileFragment.EXTRA_TYPE_FROM");
            DebugLog.d(TAG, "mCurrentDirectory: " + mCurrentDirectory + " mFromType: " + mFromType);
        }

        final StoragePaths instance = StoragePaths.getInstance(context);
        final File defaultStorageFile = instance.getDefaultStorageFile();
        // Kept as absolute paths, or null when a volume is missing; bindView compares rows to them
        // with path.equals, which is false for null.
        defaultStorageFilePath = (defaultStorageFile == null) ? null : defaultStorageFile.getAbsolutePath();

        final File secondStorageFile = instance.getSecondStorageFile();
        secondStorageFilePath = (secondStorageFile == null) ? null : secondStorageFile.getAbsolutePath();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so layout params from the XML root are not applied.
        return LayoutInflater.from(context).inflate(R.layout.file_checkable_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Captured as a final value so the click listener below reports the position this row was
        // bound at.
        final int position = cursor.getPosition();
        String path = cursor.getString(cursor.getColumnIndex("FILE_PATH"));

        final TextView tv = view.findViewById(R.id.tv_already_added);
        final View selectIndicator = view.findViewById(R.id.select_indicator);

        // The selected position wins; with no selection and source type 1, the row whose path
        // equals mCurrentDirectory is pre-marked; every other row is cleared. For example, if
        // current_directory names a listed folder, that folder looks checked until another row is
        // picked.
        if (isCurrentSelectedPosition(position)) {
            selectIndicator.setSelected(true);
        } else if (getCurrentSelectedPosition() < 0 && path.equals(mCurrentDirectory) && mFromType == 1) {
            selectIndicator.setSelected(true);
        } else {
            selectIndicator.setSelected(false);
        }
        // Already added rows hide the indicator and get a click listener that does nothing, which
        // replaces any listener left on a recycled view.
        if (mAddedPaths != null && mAddedPaths.contains(path)) {
            tv.setVisibility(View.VISIBLE);
            selectIndicator.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.select_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            tv.setVisibility(View.GONE);
            selectIndicator.setVisibility(View.VISIBLE);
            view.findViewById(R.id.select_area).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mCurrentPositionSelectedListener != null) {
                        mCurrentPositionSelectedListener.onCurrentPositionSelectedListener(position);
                    }
                }

            });
        }

        String fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
        // These checks look at the FILE_NAME column, whereas AbstractFileNetListAdapter checks the
        // real path.
        if ("/apps".equals(fileName)) {
            fileName = mContext.getResources().getString(R.string.common_app_name);
        } else if ("/apps/album".equals(fileName)) {
            fileName = mContext.getResources().getString(R.string.common_album_name);
        }

        TextView fileNameTextView = view.findViewById(R.id.file_name);
        fileNameTextView.setText(fileName);

        ImageView imageView = view.findViewById(R.id.list_item_icon);
        ImageView imageViewBadge = view.findViewById(R.id.list_item_icon_badge);
        // SD卡图标
        if (path.equals(defaultStorageFilePath) || path.equals(secondStorageFilePath)) {
            GlideImageLoader.getInstance().displayImageResource(R.drawable.list_phone_icon_new, imageView);
            imageViewBadge.setVisibility(View.VISIBLE);
            selectIndicator.setVisibility(View.GONE);
        } else {
            // 文件图标
            int id = FileType.getListDrawableId(fileName, isDir(position));
            GlideImageLoader.getInstance().displayImageResource(id, imageView);

            imageViewBadge.setVisibility(View.GONE);

        }
    }

    @Override
    public FileItem getFileAtPosition(int position) {
        // getItem moves the shared cursor to that row; for a position outside the cursor, reading
        // the column throws CursorIndexOutOfBoundsException, which DownloadPathPickActivity
        // catches.
        Cursor cursor = (Cursor) getItem(position);
        final String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
        return new FileItem(filePath);
    }

    public boolean isDir(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Only a stored 1 counts as a directory.
        return cursor.getInt(cursor.getColumnIndex("IS_DIR")) == 1;
    }

    public void setSelectChangeListener(ICurrentPositionSelectedListener listener) {
        mCurrentPositionSelectedListener = listener;
    }

    /**
     * Bundle key for the list of paths shown as already added.
     */
    public static final String ADDED_PATHS = "added_paths";
}
